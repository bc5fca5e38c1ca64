/*
 * The user's own entries as filled by Gson: a status, and records that each hold an id, a picture
 * and a name.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

class GiftListMyEntriesResult {
    var status: String? = null

    lateinit var records: List<RecordsItem>

    class RecordsItem {
        var id = 0

        @SerializedName("main_picture")
        var mainPicture: String? = null

        var name: String? = null
    }
}
