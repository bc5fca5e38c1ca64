/*
 * Pairs a status string with the FaqItem list read from JSON key "qa_list".
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class FaqResult(
    val status: String,
    @SerializedName("qa_list")
    val faqItems: List<FaqItem>
)
