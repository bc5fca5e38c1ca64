/*
 * Sends an interstitial ad event to a backend endpoint on a background coroutine and hands the
 * parsed result to optional callbacks. getResult builds a Retrofit service through
 * RetrofitWithCookie, reads the stored "InterstitialImpression" counter, and posts it with the
 * click flag and fixed zero or empty values for the other fields. preExecute, processResult and
 * postExecute all run on the IO dispatcher, not the main thread. postExecute runs in the finally
 * block, so it also runs after a failed request.
 */
package app.fennetia.sdk.ad

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.getInt
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.AdInterstitialLogResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object AdInterstitialLogControl {

    /**
     * Launches on Dispatchers.IO and returns the Job; callers may ignore it, since
     * results arrive only through the callbacks.
     */
    fun getResult(context: Context, click: Int, preExecute: (() -> Unit)? = null, postExecute: (() -> Unit)? = null,
                  processResult: ((AdInterstitialLogResult) -> Unit)? = null) = GlobalScope.launch(Dispatchers.IO) {
        try {
            preExecute?.invoke()

            val service: Service = RetrofitWithCookie(context).retrofit.create(Service::class.java)
            // AdManager's onAdShown increments this counter before logging, so a shown event
            // reports the count including itself.
            val impression = context.getSharedPref().getInt("InterstitialImpression")

            service.getResultAsync(position = 0, click = click, version = 0, adunitId = "", price = 0f,
                    impression = impression).apply {
                processResult?.invoke(this)
            }
        } catch (ex: Exception) {
            // Network and parse errors are only logged, so processResult is skipped and the caller
            // gets no error signal beyond postExecute.
            logException(ex)
        } finally {
            postExecute?.invoke()
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("rewarded_video/back_interstitial_log")
        suspend fun getResultAsync(@Field("position") position: Int,
                                   @Field("click") click: Int,
                                   @Field("version") version: Int,
                                   @Field("adunitid") adunitId: String,
                                   @Field("price_sum") price: Float,
                                   @Field("impression") impression: Int): AdInterstitialLogResult
    }
}
