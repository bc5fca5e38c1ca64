/*
 * Holds the names of two preference files and the keys stored in them; Extensions.kt opens the
 * file named by DEFAULT_NAME through getSharedPref, and its typed getters return 0 or an empty
 * string for any key not yet written.
 */
package app.fennetia.sdk

class Data {
    companion object {
        const val DEFAULT_NAME = "FORTUNE_BOX_DEFAULT_SHARED_PREFERENCE"
        const val RETROFIT_NAME = "FORTUNE_BOX_RETROFIT_SHARED_PREFERENCE"
        const val KEY_APP = "App"
        const val KEY_COOKIE = "COOKIE"
        const val KEY_HOST_ID = "HostId"
        const val KEY_EXPERIMENT_PARAMETERS = "ExperimentParameters"
        const val KEY_FREE_ENTRY_LIMIT = "FreeEntryLimit"
        const val KEY_REFILL_PERIOD = "RefillPeriod"
        const val KEY_ENTRY_UPPER_BOUND = "EntryUpperBound"
        const val KEY_INTERSTITIAL_IMPRESSION = "InterstitialImpression"
        const val KEY_INTERSTITIAL_AD_UNIT_IDS = "InterstitialAdUnitIds"
        const val KEY_REMAIN_REFILL_TIME = "RemainRefillTime"
        const val KEY_ENTERED_TIMES = "EnteredTimes"
        const val KEY_ID = "Id"
        const val KEY_NICKNAME = "Nickname"
        const val KEY_TIME_STAMP = "TimeStamp"
        const val KEY_VALIDATION_CHECK = "ValidationCheck"

        /**
         * Account credential and profile keys, grouped apart from the session and entry keys
         * above.
         */
        const val KEY_USERNAME = "Username"
        const val KEY_PASSWORD = "Password"
        const val KEY_AVATAR = "Avatar"
        const val KEY_COUNTRY = "Country"
    }
}
