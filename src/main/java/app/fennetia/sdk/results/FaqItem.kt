/*
 * Holds one question with its answer, keyed by an integer id.
 */
package app.fennetia.sdk.results

data class FaqItem(
    val id: Int,
    val answer: String,
    val question: String
)
