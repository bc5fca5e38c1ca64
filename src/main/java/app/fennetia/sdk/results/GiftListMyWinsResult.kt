/*
 * Holds a status and the list of won gifts read from JSON key "lucky_histories".
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

class GiftListMyWinsResult {
    var status: String? = null

    /**
     * Reading wins before it has been assigned throws UninitializedPropertyAccessException.
     */
    @SerializedName("lucky_histories")
    lateinit var wins: List<WinsItem>

    class WinsItem {
        var id = 0

        @SerializedName("main_picture")
        var mainPicture: String? = null

        var name: String? = null

        var reply: String? = null

        @SerializedName("shipping_status")
        var shippingStatus = 0
    }
}
