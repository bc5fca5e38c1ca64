/*
 * Holds one shared interstitial ad manager, builds it from ad unit ids kept in shared preferences,
 * and routes its events to the SDK gift receiver and the backend logger. initInterstitialAdManager
 * optionally saves a new id list, then reads the stored set back, so a call without a list reuses
 * ids saved earlier. If no ids were ever saved it returns null and leaves the cached manager as it
 * was. getInterstitialAdManager returns the cached instance or builds one, and destroy clears it.
 */
package app.fennetia.sdk.ad

import android.app.Activity
import androidx.core.content.edit
import app.adstream.InterstitialAdListener
import app.adstream.InterstitialAdManager
import app.fennetia.sdk.FenneTiaSdk
import app.fennetia.sdk.getInt
import app.fennetia.sdk.getSharedPref

object AdManager {

    private var mInterstitialAdManager: InterstitialAdManager? = null

    fun initInterstitialAdManager(act: Activity, list: List<String>? = null): InterstitialAdManager? {
        list?.also {
            // commit = true writes synchronously, finishing the save before the set is read back
            // below.
            act.getSharedPref().edit(commit = true) {
                // Saved as a set, so duplicate ids collapse and the list order is not kept.
                putStringSet("InterstitialAdUnitIds", it.toMutableSet())
            }
        }

        return act.getSharedPref().getStringSet("InterstitialAdUnitIds", null)?.toMutableList()?.let {
            val listener = object: InterstitialAdListener {
                override fun onAdFailed(adUnitId: String, reason: String, description: String) {}
                override fun onAdRequest(adUnitId: String) {}
                override fun onAdLoaded(adUnitId: String) {}
                override fun onAdExpired(adUnitId: String) {}

                override fun onAdClicked(adUnitId: String) {
                    FenneTiaSdk.mGiftsReceiver?.onAdClick()
                    // Click flag 1 marks a click, while onAdShown passes 0.
                    AdInterstitialLogControl.getResult(act, 1)
                }

                override fun onAdShown(adUnitId: String) {
                    FenneTiaSdk.mGiftsReceiver?.onAdShown()

                    // Read, increment, write: a stored 4 becomes 5 before the log call, so the
                    // request reports 5.
                    var count = act.getSharedPref().getInt("InterstitialImpression")
                    act.getSharedPref().edit(commit = true) {
                        putInt("InterstitialImpression", ++count)
                    }

                    AdInterstitialLogControl.getResult(act, 0)
                }

                override fun onAdDismissed(adUnitId: String) {
                    FenneTiaSdk.mGiftsReceiver?.onAdDismiss()
                }
            }

            // Replaces any previously cached manager without destroying its ads.
            mInterstitialAdManager = InterstitialAdManager(act, it, listener)
            mInterstitialAdManager
        }
    }

    /**
     * Destroys the ads and drops the manager reference, so getInterstitialAdManager will
     * rebuild it.
     */
    fun destroy() {
        mInterstitialAdManager?.let {
            // Only ads whose interstitial is non-null are destroyed.
            for (ad in it.interstitialAds) {
                ad.interstitial?.destroy()
            }
        }
        mInterstitialAdManager = null
    }

    fun getInterstitialAdManager(act: Activity): InterstitialAdManager? =
            mInterstitialAdManager ?: initInterstitialAdManager(act)
}
