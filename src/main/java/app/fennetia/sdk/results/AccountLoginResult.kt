/*
 * Gson reads the login response into this class, and SerializedName maps the snake_case keys. The
 * "remain_refill_time" key lands in the remainFillTime property.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class AccountLoginResult(
    val status: String,
    val uid: Int,
    @SerializedName("entered_times")
    val enteredTimes: Int,
    @SerializedName("free_entry_limit")
    val freeEntryLimit: Int,
    @SerializedName("limited_entry")
    val limitedEntry: Int,
    @SerializedName("refill_period")
    val refillPeriod: Int,
    @SerializedName("remain_refill_time")
    val remainFillTime: Int,
    @SerializedName("validation_check")
    val validationCheck: String
)
