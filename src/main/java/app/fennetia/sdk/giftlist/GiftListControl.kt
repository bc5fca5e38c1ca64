/*
 * Fetches gift-list data from three POST endpoints and passes each parsed result to callbacks
 * supplied by the caller. Each public function starts a coroutine in GlobalScope on the main
 * dispatcher, builds a new RetrofitWithCookie, creates the private Service proxy and awaits one
 * suspend call. The callbacks run in a fixed order: preExecute, then processResult on success,
 * then postExecute whether or not the request failed.
 */
package app.fennetia.sdk.giftlist

import android.content.Context
import app.fennetia.sdk.RetrofitWithCookie
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.GiftListMyEntriesResult
import app.fennetia.sdk.results.GiftListMyWinsResult
import app.fennetia.sdk.results.GiftListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object GiftListControl{

    /**
     * Retrofit suspend methods run their call asynchronously, so awaiting them from the main
     * dispatcher does not block it.
     */
    private interface Service{
        /**
         * Only this endpoint sends form fields: list_type carries the caller's type string and
         * start carries startFrom.
         */
        @FormUrlEncoded
        @POST("deadline_gift/get_list")
        suspend fun getResultAsync(@Field("list_type") type:String, @Field("start") startFrom:Int):
                GiftListResult

        /**
         * Neither history endpoint sends any request parameters.
         */
        @POST("deadline_gift/get_lucky_histories")
        suspend fun getMyWinsResultAsync():GiftListMyWinsResult

        @POST("deadline_gift/get_entry_records")
        suspend fun getMyEntriesResultAsync():GiftListMyEntriesResult
    }

    /**
     * Returns the launched Job, which a caller can keep to cancel the request. All three callbacks
     * are optional and run on the main thread.
     */
    fun getResult(context:Context, type:String, startFrom:Int,
                  preExecute:(()->Unit)? = null,
                  postExecute:(()->Unit)? = null,
                  processResult:((GiftListResult)->Unit)? = null
    ) = GlobalScope.launch(Dispatchers.Main) {
        try{
            // preExecute sits inside the try, so if it throws, the request and processResult are
            // skipped, the exception is logged and postExecute still runs.
            preExecute?.invoke()
            // A new RetrofitWithCookie and Service proxy are built on every call, and this object
            // caches neither.
            val retrofit = RetrofitWithCookie(context).retrofit
            val service = retrofit.create(Service::class.java)
            val result = service.getResultAsync(type, startFrom)
            processResult?.invoke(result)
        } catch(e:Exception){
            // Failures are only logged, wrapped in a new Exception. processResult is skipped, so
            // callers can tell an error only because postExecute arrives without a result.
            logException(Exception(e))
        } finally{
            // Runs after both success and failure, so it is the place to undo whatever preExecute
            // set up.
            postExecute?.invoke()
        }
    }

    /**
     * Uses the same callback order and error handling as getResult, with no request parameters.
     */
    fun getMyWins(context:Context,
                  preExecute:(()->Unit)? = null,
                  postExecute:(()->Unit)? = null,
                  processResult:((GiftListMyWinsResult)->Unit)? = null
    ) = GlobalScope.launch(Dispatchers.Main){
        try{
            preExecute?.invoke()
            val retrofit = RetrofitWithCookie(context).retrofit
            val service = retrofit.create(Service::class.java)
            val result = service.getMyWinsResultAsync()
            processResult?.invoke(result)
        } catch(e:Exception){
            logException(Exception(e))
        } finally{
            postExecute?.invoke()
        }
    }

    fun getMyEntries(context:Context,
                  preExecute:(()->Unit)? = null,
                  postExecute:(()->Unit)? = null,
                  processResult:((GiftListMyEntriesResult)->Unit)? = null
    ) = GlobalScope.launch(Dispatchers.Main){
        try{
            preExecute?.invoke()
            val retrofit = RetrofitWithCookie(context).retrofit
            val service = retrofit.create(Service::class.java)
            val result = service.getMyEntriesResultAsync()
            processResult?.invoke(result)
        } catch(e:Exception){
            logException(Exception(e))
        } finally{
            postExecute?.invoke()
        }
    }
}
