/*
 * Lists participation outcomes, where each constant's value string equals its own name.
 */
package app.fennetia.sdk.results

enum class GiftParticipateStatus(val value: String) {
    SUCCESS("SUCCESS"),
    CLOSED("CLOSED"),
    FAILED("FAILED")
}
