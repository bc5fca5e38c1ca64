/*
 * Reports one participation attempt: status, participate code, entries made, free entry limit and
 * a reset timestamp.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class GiftParticipateResult (
    val status: String,
    val participate: Int,
    @SerializedName("entered_times")
    val enteredTimes: Int,
    @SerializedName("free_entry_limit")
    val freeEntryLimit: Int,
    @SerializedName("reset_timestamp")
    val resetTimestamp: Long
)
