// Stand-in for the app.adstream ad SDK's interstitial listener (the SDK is not served): only the
// callbacks the app implements.
package app.adstream;

public interface InterstitialAdListener {
    void onAdFailed(String adUnitId, String reason, String description);

    void onAdRequest(String adUnitId);

    void onAdLoaded(String adUnitId);

    void onAdExpired(String adUnitId);

    void onAdClicked(String adUnitId);

    void onAdShown(String adUnitId);

    void onAdDismissed(String adUnitId);
}
