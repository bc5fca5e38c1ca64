/*
 * Sets up the SDK entry point: getFragment picks the server by country, stores the app, country,
 * host and experiment settings, starts the interstitial ad manager, logs in or registers, then
 * loads the gift list and returns a MainFragment. Results go out two ways: as EventBus events and
 * through the single shared GiftsReceiver, which each getFragment call replaces. login must end
 * with SUCCESS before getGiftList runs. earnEntry stores FreeEntryLimit so that getRemainEntryNum
 * can later compute the remaining entries.
 */
package app.fennetia.sdk

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import app.fennetia.sdk.account.AccountControl
import app.fennetia.sdk.account.AccountUtils
import app.fennetia.sdk.ad.AdManager
import app.fennetia.sdk.entry.EntryControl
import app.fennetia.sdk.giftlist.GiftListControl
import app.fennetia.sdk.giftlist.GiftListFragment
import app.fennetia.sdk.main.MainFragment
import app.fennetia.sdk.results.AccountLoginResult
import app.fennetia.sdk.results.AccountRegisterResult
import app.fennetia.sdk.results.GiftListResult
import com.synelix.commonlib.ServerOrigin
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object FenneTiaSdk {

    /**
     * Used by getGiftList and earnEntry for callbacks; when it is null, those results go only to
     * EventBus.
     */
    var mGiftsReceiver: GiftsReceiver? = null

    @JvmStatic
    @JvmOverloads
    fun getFragment(activity: Activity, app: String, country: String, adUnitIds: List<String>, giftsReceiver: GiftsReceiver? = null, hostId: String? = null, experimentParameters: JSONObject? = null): Fragment {
        // set server url by country
        Api.SERVER_URL = ServerOrigin.apply(when (country) {
            "tw" -> { "https://tw.api-server.example/tw/" }
            "jp" -> { "https://jp.api-server.example/jp/" }
            "us" -> { "https://us.api-server.example/dev/" }
            "test" -> { "https://test.api-server.example/test/" }
            else -> throw IllegalStateException("Unknown country: $country")
        })

        // save app & country name in shared preference
        activity.getSharedPref().edit().apply {
            putString("App", app)
            putString("Country", country)
            // commit writes synchronously, so these values are stored before the login below
            // starts.
            commit()
        }

        // init interstitial ad manager
        AdManager.initInterstitialAdManager(activity, adUnitIds)

        // set interstitial ad callbacks receiver
        mGiftsReceiver = giftsReceiver

        // save hostId & experimentParameters in shared preference
        activity.getSharedPref().edit().apply {
            // A null hostId or experimentParameters is passed to putString as null, which removes
            // any value saved by an earlier call.
            putString("HostId", hostId)
            putString("ExperimentParameters", experimentParameters?.toString())
            commit()
        }

        // login, then load the gift list
        login(activity) {
            getGiftList(activity)
        }

        // create fragment
        return MainFragment()
    }

    fun getApp(context: Context) = context.getSharedPref().getString("App")

    fun getCountry(context: Context) = context.getSharedPref().getString("Country")

    fun login(context: Context, onLoginComplete: () -> Unit) {
        if (!AccountUtils.isAccountExists(context)) {
            AccountControl.getRegisterResult(context) { register: AccountRegisterResult ->
                register.apply {
                    // Any status other than SUCCESS saves nothing and never calls onLoginComplete,
                    // so the caller's follow-up step does not run.
                    when (status) {
                        "SUCCESS" -> {
                            AccountUtils.saveRegistrationInfo(context, register)
                            onLoginComplete()
                        }
                    }
                }
            }
        }
        else {
            AccountControl.getLoginResult(context) { login: AccountLoginResult ->
                login.apply {
                    when (status) {
                        "SUCCESS" -> {
                            AccountUtils.saveLoginInfo(context, login)
                            onLoginComplete()
                        }
                    }
                }
            }
        }
    }

    fun getGiftList(context: Context, startFrom: Int = 0, shouldAutoParticipate: Boolean = false, preExecute: (() -> Unit)? = null, postExecute: (() -> Unit)? = null) {
        // Always requests the HOT list and passes startFrom and both hooks through unchanged.
        GiftListControl.getResult(context, GiftListFragment.GiftListType.HOT.value, startFrom, preExecute, postExecute) { list ->
            EventBus.getDefault().post(GiftListLoadedEvent(list.giftList, shouldAutoParticipate))
            mGiftsReceiver?.apply {
                // Gives the receiver a new ArrayList copy, so changes it makes do not alter the
                // list posted on EventBus.
                onGiftsReady(ArrayList(list.giftList))
            }
        }
    }

    @JvmStatic
    fun earnEntry(context: Context, entryType: Int, count: Int = 0, preExecute: (() -> Unit)? = null, postExecute: (() -> Unit)? = null) {
        EntryControl.getEarnEntryResult(context, entryType, count, preExecute, postExecute) { earnEntry ->
            earnEntry.apply {
                when (status) {
                    "SUCCESS" -> {
                        // apply() saves asynchronously, unlike the commit calls in getFragment.
                        context.getSharedPref().edit().apply {
                            putInt("FreeEntryLimit", freeEntryLimit)
                            apply()
                        }
                        // Remaining entries are freeEntryLimit minus enteredTimes; for example, a
                        // limit of 5 with 2 entered gives 3.
                        EventBus.getDefault().post(EntryUpdateEvent(earnedEntry, freeEntryLimit - enteredTimes))
                        mGiftsReceiver?.apply {
                            onEntryEarned(earnedEntry, freeEntryLimit - enteredTimes)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads both counters from shared preferences rather than the server; FreeEntryLimit is the
     * value last saved by earnEntry.
     */
    @JvmStatic
    fun getRemainEntryNum(context: Context) = context.getSharedPref().getInt("FreeEntryLimit") -
                                                    context.getSharedPref().getInt("EnteredTimes")

    interface GiftsReceiver {
        fun onParticipate(position: Int)
        fun onGiftsReady(gifts: ArrayList<GiftListResult.GiftListItem>)
        fun onEntryEarned(earnedEntry: Int, remainEntry: Int)
        fun onAdShown()
        fun onAdDismiss()
        fun onAdClick()
    }

    data class GiftListLoadedEvent(val items: List<GiftListResult.GiftListItem>, val shouldAutoParticipate: Boolean)
    data class EntryUpdateEvent(val earnedEntryNum: Int, val remainEntryNum: Int)
    data class ParticipateAtEvent(val position: Int, val entryNum: Int = 1, val noConsumption: Boolean = false)
}
