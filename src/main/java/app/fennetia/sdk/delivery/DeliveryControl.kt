/*
 * Fetches and updates a gift's shipping address through a Retrofit service built anew on each
 * call. Each public method launches a coroutine on the main dispatcher and returns its Job. The
 * optional callbacks run in a fixed order: preExecute, then processResult with the parsed
 * response, then postExecute from a finally block. Any failure inside the try block skips
 * processResult and goes to logException instead, so the caller is told only through postExecute.
 */
package app.fennetia.sdk.delivery

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.DeliveryGetResult
import app.fennetia.sdk.results.DeliveryUpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Suppress("UNUSED")
object DeliveryControl {

    /**
     * Form-encoded POST endpoints whose paths are resolved against the base URL of the Retrofit
     * instance that creates this interface; that instance converts each response body into the
     * declared result type.
     */
    private interface Service {

        @FormUrlEncoded
        @POST("deadline_gift/get_shipping_address")
        suspend fun getResultAsync(
            @Field("d_gift_id") giftId: Int
        ): DeliveryGetResult

        /**
         * Every field is sent. Optional values left at their update defaults go out as empty
         * strings rather than being left out.
         */
        @FormUrlEncoded
        @POST("deadline_gift/update_shipping_address")
        suspend fun getUpdateResultAsync(
            @Field("d_gift_id") giftId: Int,
            @Field("mail") email: String,
            @Field("full_name") fullName: String,
            @Field("street_address") streetAddress: String,
            @Field("street_address_2") streetAddress2: String,
            @Field("city") city: String,
            @Field("region") region: String,
            @Field("zip") zip: String,
            @Field("phone") phone: String,
            @Field("cellphone") cellphone: String
        ): DeliveryUpdateResult
    }

    fun getResult(
        context: Context,
        giftId: Int,
        preExecute: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        processResult: ((DeliveryGetResult) -> Unit)? = null
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                // A new RetrofitWithCookie and a new service proxy are built from the given
                // context on every call; nothing is kept between requests.
                val retrofit = RetrofitWithCookie(context).retrofit
                val service = retrofit.create(Service::class.java)
                // The suspend call suspends this coroutine without blocking the main thread, so
                // processResult runs back on the main thread with the response.
                val result = service.getResultAsync(
                    giftId
                )
                processResult?.invoke(result)
            } catch (exception: Exception) {
                // Exceptions from preExecute or processResult land here too, wrapped in a new
                // Exception. Cancelling the returned Job also arrives as an Exception and is
                // logged the same way.
                this.logException(Exception(exception))
            } finally {
                // Runs on success, failure and cancellation alike, so it pairs with anything
                // started in preExecute.
                postExecute?.invoke()
            }
        }
    }

    /**
     * Only streetAddress2, city, region and cellphone have defaults. Skipping any of them while
     * passing zip or phone requires named arguments.
     */
    @Suppress("LongParameterList")
    fun update(
        context: Context,
        giftId: Int,
        email: String,
        fullName: String,
        streetAddress: String,
        streetAddress2: String = "",
        city: String = "",
        region: String = "",
        zip: String,
        phone: String,
        cellphone: String = "",
        preExecute: (() -> Unit)? = null,
        postExecute: (() -> Unit)? = null,
        processResult: ((DeliveryUpdateResult) -> Unit)? = null
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                preExecute?.invoke()
                val retrofit = RetrofitWithCookie(context).retrofit
                val service = retrofit.create(Service::class.java)
                // Arguments are matched to the Service signature by position, so a swap between
                // two String fields such as phone and cellphone would still compile.
                val result = service.getUpdateResultAsync(
                    giftId,
                    email,
                    fullName,
                    streetAddress,
                    streetAddress2,
                    city,
                    region,
                    zip,
                    phone,
                    cellphone
                )
                processResult?.invoke(result)
            } catch (exception: Exception) {
                this.logException(Exception(exception))
            } finally {
                postExecute?.invoke()
            }
        }
    }
}
