package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

/**
 * One page of gifts for the requested list type; entryCount is var because a successful entry adds
 * to it in place.
 */
data class GiftListResult(
    val status: String,
    @SerializedName("gift_list")
    val giftList: List<GiftListItem>
) {
    /**
     * A missing "entry_count" leaves 0. luckyUsers has no element type, so Gson fills it with its
     * default types (maps for JSON objects).
     */
    data class GiftListItem(
        val id: Int,
        val status: Int,
        val name: String?,
        @SerializedName("main_picture")
        val mainPicture: String?,
        @SerializedName("end_time")
        val endTime: String,
        @SerializedName("entry_count")
        var entryCount: Int = 0,
        @SerializedName("lucky_users")
        val luckyUsers: List<*>?
    )
}
