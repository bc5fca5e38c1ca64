/*
 * Holds the registration response. It has the same entry-counter fields as the login result, plus
 * the account's username, password, nickname and avatar picture. SerializedName maps the
 * snake_case keys to these properties.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class AccountRegisterResult(
    val status: String,
    val uid: Int,
    val username: String,
    val password: String,
    val nickname: String,
    @SerializedName("avatar_picture")
    val avatarPicture: String,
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
