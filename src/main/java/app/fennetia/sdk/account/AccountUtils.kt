/*
 * Writes registration and login results into shared preferences. AccountControl reads the
 * credentials back from there, and Utils.createValidationHash reads "ValidationCheck".
 * Registration stores the full account, credentials included, while login refreshes only the id,
 * the entry counters and the validation data.
 */
package app.fennetia.sdk.account

import android.content.Context
import androidx.core.content.edit
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.results.AccountLoginResult
import app.fennetia.sdk.results.AccountRegisterResult
import java.util.Date

object AccountUtils {
    private val date = Date()

    /**
     * An account counts as existing once saveRegistrationInfo has stored a Username, and
     * saveLoginInfo never writes that key.
     */
    fun isAccountExists(context: Context): Boolean = context.getSharedPref().getString("Username", null) != null

    fun saveRegistrationInfo(
        context: Context,
        result: AccountRegisterResult
    ) = context.getSharedPref().edit {
        putInt("Id", result.uid)
        putString("Username", result.username)
        putString("Password", result.password)
        putString("Nickname", result.nickname)
        putString("Avatar", result.avatarPicture)
        putInt("EnteredTimes", result.enteredTimes)
        putInt("FreeEntryLimit", result.freeEntryLimit)
        putInt("RefillPeriod", result.refillPeriod)
        putInt("RemainRefillTime", result.remainFillTime)
        putInt("EntryUpperBound", result.limitedEntry)
        putLong("TimeStamp", date.time)
        putString("ValidationCheck", result.validationCheck)
    }

    fun saveLoginInfo(
        context: Context,
        result: AccountLoginResult
    ) = context.getSharedPref().edit {
        putInt("Id", result.uid)
        putInt("EnteredTimes", result.enteredTimes)
        putInt("FreeEntryLimit", result.freeEntryLimit)
        putInt("RefillPeriod", result.refillPeriod)
        putInt("RemainRefillTime", result.remainFillTime)
        putInt("EntryUpperBound", result.limitedEntry)
        putLong("TimeStamp", date.time)
        putString("ValidationCheck", result.validationCheck)
    }
}
