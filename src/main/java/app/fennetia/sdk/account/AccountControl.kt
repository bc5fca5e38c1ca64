/*
 * Sends login and registration requests as form-encoded POSTs through a Retrofit service built by
 * RetrofitWithCookie, reading the account fields and host id from shared preferences. Each call
 * launches a coroutine on the main thread in GlobalScope, which is tied to no lifecycle, and
 * returns its Job. The callbacks run in the order preExecute, request, processResult, postExecute,
 * all on the main thread, while Retrofit's suspend calls do the network work off it.
 */
package app.fennetia.sdk.account

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.getString
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.AccountLoginResult
import app.fennetia.sdk.results.AccountRegisterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object AccountControl {

    fun getLoginResult(
        context: Context,
        preExecute: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        processResult: ((result: AccountLoginResult) -> Unit)? = null
    ) =
        GlobalScope.launch(Dispatchers.Main) {
            // preExecute sits inside the try, so if it or the request throws, the exception is
            // logged, processResult is skipped, and postExecute still runs from finally.
            try {
                preExecute?.invoke()
                // Username and Password are the values stored by
                // AccountUtils.saveRegistrationInfo. The version and nolog fields are sent as
                // fixed values.
                val result: AccountLoginResult =
                    RetrofitWithCookie(context).retrofit.create(Service::class.java).getLoginResultAsync(
                        context.getSharedPref().getString("Username"),
                        context.getSharedPref().getString("Password"),
                        context.getSharedPref().getString("HostId"),
                        context.packageName,
                        16000,
                        0
                    )
                processResult?.invoke(result)
            } catch (e: Exception) {
                this.logException(e)
            } finally {
                postExecute?.invoke()
            }
        }

    fun getRegisterResult(
        context: Context,
        category: Int = 0,
        preExecute: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        processResult: ((result: AccountRegisterResult) -> Unit)? = null
    ) =
        GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                val result: AccountRegisterResult =
                    RetrofitWithCookie(context).retrofit.create(Service::class.java).getRegisterResultAsync(
                        category,
                        context.getSharedPref().getString("HostId"),
                        context.packageName,
                        16000,
                        0
                    )
                processResult?.invoke(result)
            } catch (e: Exception) {
                this.logException(e)
            } finally {
                postExecute?.invoke()
            }
        }

    /**
     * Each suspend function posts its parameters as the named form fields to a path relative to
     * the Retrofit base URL, and returns the parsed response object.
     */
    private interface Service {
        @FormUrlEncoded
        @POST("user/login_v4")
        suspend fun getLoginResultAsync(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("host_id") host_id: String,
            @Field("package_name") packageName: String,
            @Field("version") version: Int,
            @Field("nolog") nolog: Int
        ): AccountLoginResult

        @FormUrlEncoded
        @POST("user/register_v4")
        suspend fun getRegisterResultAsync(
            @Field("category") category: Int,
            @Field("host_id") host_id: String,
            @Field("package_name") packageName: String,
            @Field("version") version: Int,
            @Field("nolog") nolog: Int
        ): AccountRegisterResult
    }
}
