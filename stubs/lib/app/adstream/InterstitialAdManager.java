// Stand-in for the app.adstream ad SDK's interstitial manager (the SDK is not served): only the
// members the app calls. Every request is answered "no ad" through the listener, so nothing is
// ever loaded or shown.
package app.adstream;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager {
    private final InterstitialAdListener listener;
    private final List<InterstitialAd> interstitialAds = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAdManager(Activity activity, List<String> adUnitIds, InterstitialAdListener listener) {
        this.listener = listener;
        for (String adUnitId : adUnitIds) {
            interstitialAds.add(new InterstitialAd(adUnitId));
        }
        load();
    }

    public List<InterstitialAd> getInterstitialAds() {
        return interstitialAds;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Requests an ad for every unit; each one fails with "no fill". */
    public void load() {
        for (final InterstitialAd ad : interstitialAds) {
            listener.onAdRequest(ad.adUnitId);
            handler.post(() -> listener.onAdFailed(ad.adUnitId, "NO_FILL", "No ad available"));
        }
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }

    /** One ad unit. Its interstitial stays null because no ad is ever loaded. */
    public static class InterstitialAd {
        private final String adUnitId;
        private Interstitial interstitial;

        InterstitialAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Interstitial getInterstitial() {
            return interstitial;
        }
    }

    /** A loaded interstitial ad. */
    public static class Interstitial {
        public void destroy() {
        }
    }
}
