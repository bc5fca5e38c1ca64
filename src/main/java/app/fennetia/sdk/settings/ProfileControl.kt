/*
 * Posts a nickname, gender and age as form fields to user/set_basic_information and passes the
 * parsed ProfileResult to a callback. getResult launches a coroutine on the main dispatcher that
 * runs preExecute, builds the service from RetrofitWithCookie, suspends on the request and then
 * calls processResult. postExecute runs afterward whether or not the request failed.
 */
package app.fennetia.sdk.settings

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.ProfileResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ProfileControl {

    /**
     * When gender and age are omitted, the request sends -1 for each of them.
     */
    fun getResult(context: Context, nickname: String, gender: Int = -1, age: Int = -1,
                  preExecute: (() -> Unit)? = null, postExecute: (() -> Unit)? = null,
                  processResult: ((ProfileResult) -> Unit)? = null): Job {

        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()

                val service: Service =
                    RetrofitWithCookie(context).retrofit.create(Service::class.java)
                val result: ProfileResult = service.getResultAsync(nickname, gender, age)
                processResult?.invoke(result)
            } catch (e: Exception) {
                // On failure, processResult is skipped and the error is only logged.
                logException(Exception(e))
            } finally {
                postExecute?.invoke()
            }
        }
    }

    private interface Service {
        @POST("user/set_basic_information")
        @FormUrlEncoded
        suspend fun getResultAsync(
            @Field("nickname") nickname: String,
            @Field("gender") gender: Int,
            @Field("age") age: Int
        ): ProfileResult
    }
}
