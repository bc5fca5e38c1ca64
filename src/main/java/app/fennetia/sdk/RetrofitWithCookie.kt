package app.fennetia.sdk

import android.content.Context
import android.content.Context.MODE_PRIVATE
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL defaults to Api.SERVER_URL at construction time, so getFragment must set it before
 * this class is created.
 */
class RetrofitWithCookie(private val mContext: Context, baseUrl: String = Api.SERVER_URL, timeoutSeconds: Long = 25) {

    private val mOkHttpClient: OkHttpClient = OkHttpClient.Builder().apply {
        // Add runs before Received, so a cookie saved from a response is attached to the next
        // request, not the current one.
        addInterceptor(AddCookiesInterceptor())
        addInterceptor(ReceivedCookiesInterceptor())
        // The same timeoutSeconds applies to both connect and read.
        connectTimeout(timeoutSeconds, TimeUnit.SECONDS) // connect timeout
        readTimeout(timeoutSeconds, TimeUnit.SECONDS) // socket timeout
    }.build()

    private val mRetrofit: Retrofit = Retrofit.Builder().apply {
        addConverterFactory(GsonConverterFactory.create())
        client(mOkHttpClient)
        baseUrl(baseUrl)
    }.build()

    private var userCookie: String?
        get() = mContext.getSharedPreferences("FORTUNE_BOX_RETROFIT_SHARED_PREFERENCE", MODE_PRIVATE).getString("COOKIE", "")
        private set(value) {
            mContext.getSharedPreferences("FORTUNE_BOX_RETROFIT_SHARED_PREFERENCE", MODE_PRIVATE).edit().apply {
                putString("COOKIE", value)
                commit()
            }
        }

    val retrofit: Retrofit get() = mRetrofit

    inner class AddCookiesInterceptor: Interceptor {
        // Web API request Cookie header modification
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()

            // Obtain the saved cookies and set them in the header
            with (userCookie) {
                if (this != null) { // Shared Preferences has Cookie -> Request header Cookie Set
                    builder.addHeader("Cookie", this)
                }
                else { // No Cookie is preserved.
                    this@AddCookiesInterceptor.logException(Exception("Cookie is null"))
                }
            }

            val response = chain.proceed(builder.build())

            return response
        }

    }

    inner class ReceivedCookiesInterceptor: Interceptor {
        // Web API Response Cookie header modification
        override fun intercept(chain: Interceptor.Chain): Response {

            val originalResponse = chain.proceed(chain.request())

            // Keep cookies from Response header Set-Cookie
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                // Keeps only the first space-separated token of each header, so "sid=abc; Path=/"
                // becomes "sid=abc", and joins all Set-Cookie values into one Cookie string.
                userCookie = originalResponse.headers("Set-Cookie").joinToString("; ") {
                    it.split(" ")[0].trimEnd(';')
                }
            }

            return originalResponse
        }

    }


}
