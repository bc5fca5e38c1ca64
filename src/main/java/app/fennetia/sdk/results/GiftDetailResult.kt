/*
 * Bundles a status and one GiftItem with nullable restriction, description, pictures, winners and
 * entries, where entries are read from JSON key "hunt_histories".
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class GiftDetailResult (
    val status: String,
    val restriction: String?,
    val description: String?,
    val gift: GiftItem,
    val pictures: List<String>?,
    @SerializedName("hunt_histories")
    val entries: List<EntryItem>?,
    val winners: List<WinnerItem>?
)
