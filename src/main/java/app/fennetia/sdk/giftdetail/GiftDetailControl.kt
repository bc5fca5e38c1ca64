/*
 * Fetches one gift's details by posting its id to a form-encoded endpoint and passes the parsed
 * result to optional caller callbacks on the main dispatcher. Each call runs preExecute, builds a
 * cookie-aware service, awaits the request, then runs processResult; postExecute always runs last.
 */
package app.fennetia.sdk.giftdetail

import android.content.Context

import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.GiftDetailResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object GiftDetailControl {

    private interface Service {
        @FormUrlEncoded
        @POST("deadline_gift/get_info")
        suspend fun getResult(@Field("d_gift_id") giftId: Int): GiftDetailResult
    }

    fun getResult(
        context: Context,
        giftId: Int,
        preExecute: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        processResult: ((GiftDetailResult) -> Unit)? = null
    ): Job {
        // The returned Job lets callers cancel, since GlobalScope ties the coroutine to no
        // lifecycle.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                val service = RetrofitWithCookie(context)
                    .retrofit.create(Service::class.java)
                val result = service.getResult(giftId)
                processResult?.invoke(result)
            } catch (e: Exception) {
                // Failures from any step, including the callbacks, are wrapped and logged rather
                // than rethrown, so processResult is skipped when the request fails.
                this.logException(Exception(e))
            } finally {
                postExecute?.invoke()
            }
        }
    }
}
