/*
 * Gson-mapped review list response: a status string plus review entries read from the JSON key
 * comment_list.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

class ReviewListResult {
    lateinit var status: String
    /**
     * Stays uninitialized if the key is absent, and reading it then throws.
     */
    @SerializedName("comment_list") lateinit var reviewList: List<ReviewListItem>

    class ReviewListItem {
        var id: Int = 0
        var order: Int = 0
        lateinit var name: String
        lateinit var comment: String
        var star: Int = 0
        var image: String? = null
        var avatar: String? = null
        lateinit var date: String
    }
}
