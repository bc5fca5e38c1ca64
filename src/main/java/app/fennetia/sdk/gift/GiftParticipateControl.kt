/*
 * Posts a participation request for one deadline gift and delivers the parsed result through
 * optional callbacks. The coroutine is launched globally on the main dispatcher. It calls
 * preExecute, sends the request, passes the result to processResult and always finishes with
 * postExecute.
 */
package app.fennetia.sdk.gift

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.GiftParticipateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object GiftParticipateControl {
    private interface Service {
        @FormUrlEncoded
        @POST("deadline_gift/participate_v2")
        suspend fun getResultAsync(@Field("d_gift_id") dGiftId: Int, @Field("version") version: String, @Field("enter_entry_num") enterEntryNum: Int, @Field("no_consumption") noConsumption: Boolean): GiftParticipateResult
    }

    /**
     * Returns the Job for cancellation. giftId, enterNum and noConsumption are forwarded unchanged
     * as form fields.
     */
    fun getResult(context: Context, giftId: Int, enterNum: Int, noConsumption: Boolean, preExecute: (()->Unit)? = null, postExecute: (()->Unit)? = null, processResult: ((GiftParticipateResult)->Unit)? = null): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                val service = RetrofitWithCookie(context).retrofit.create(Service::class.java)
                // The version field is always the fixed string "16000", whatever the caller
                // passes.
                val result = service.getResultAsync(giftId, "16000", enterNum, noConsumption)
                processResult?.invoke(result)
            } catch(e: Exception) {
                // Errors, including ones thrown by processResult, are logged and swallowed rather
                // than reported to the caller.
                this@launch.logException(e)
            } finally {
                postExecute?.invoke()
            }
        }
    }
}
