/*
 * Holds the response to earning an entry. The JSON key is "refilled_period", not "refill_period"
 * as in the login result. Both map to refillPeriod.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class EarnEntryResult(
    val status: String,
    @SerializedName("entry_earned")
    val earnedEntry: Int,
    @SerializedName("free_entry_limit")
    val freeEntryLimit: Int,
    @SerializedName("refilled_period")
    val refillPeriod: Int,
    @SerializedName("entered_times")
    val enteredTimes: Int
)
