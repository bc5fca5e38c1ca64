/*
 * Sends one entry-earning request to the server and hands the parsed result to caller callbacks.
 * The public method starts a coroutine on the main dispatcher and builds a cookie-aware Retrofit
 * service for each call. The calls go in this order: preExecute, the request, processResult on
 * success, then postExecute.
 */
package app.fennetia.sdk.entry

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.Utils
import app.fennetia.sdk.getInt
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.EarnEntryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object EntryControl {
    private interface Service {
        @FormUrlEncoded
        @POST("tv_gift/earn_entry")
        suspend fun getEarnEntryResultAsync(@Field("uid") uid: Int, @Field("entry_num") entryNum: Int, @Field("special_event") specialEvent: Int, @Field("validation_hash") validationHash:String): EarnEntryResult
    }

    /**
     * Returns the launched Job so the caller can cancel it. All three callbacks run on the main
     * thread.
     */
    fun getEarnEntryResult(context: Context, entryNum: Int, specialEvent: Int = 0, preExecute: (()->Unit)? = null, postExecute: (()->Unit)? = null, processResult: ((EarnEntryResult)->Unit)? = null): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                val service = RetrofitWithCookie(context).retrofit.create(Service::class.java)
                // The uid comes from the shared preference key "Id". A fresh validation hash is
                // computed for every request.
                val result = service.getEarnEntryResultAsync(context.getSharedPref().getInt("Id"), entryNum, specialEvent, Utils.createValidationHash(context))
                processResult?.invoke(result)
            } catch(e: Exception) {
                // Any exception is logged and not rethrown, so the caller gets no result and no
                // error. This includes network failures, failures inside processResult and
                // cancellation.
                this@launch.logException(e)
            } finally {
                // postExecute runs on success, failure and cancellation alike, which suits hiding
                // a progress indicator.
                postExecute?.invoke()
            }
        }
    }
}
