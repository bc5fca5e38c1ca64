/*
 * Holds only a status string from an interstitial ad log call.
 */
package app.fennetia.sdk.results

class AdInterstitialLogResult {
    lateinit var status: String
}
