/*
 * Adapts OkHttp's Callback into two overridable hooks, reportSuccess and reportFailure. onResponse
 * and onFailure are final and route to them. onResponse reads the whole body, sends 2xx codes to
 * reportSuccess and every other code to reportFailure. onFailure, where no response exists, goes
 * to reportFailure with code 0. By default the hooks are posted to the main looper through the
 * shared Handler. Failures and retries are logged through TvAnalytics with the request URL and
 * decoded body.
 */
package live.free.tv.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;

import live.free.tv.util.TvAnalytics;

import okio.Buffer;

public class ApiCallback implements Callback {
    /**
     * Incremented on each onRetry2 call on this instance and never reset here.
     */
    protected int retryCount = 0;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When false, the hooks run on whatever thread OkHttp calls back on instead of being posted to
     * the main looper.
     */
    private boolean useMainThread = true;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public ApiCallback (Context context, boolean useMainThread) {
        this.context = context;
        this.useMainThread = useMainThread;
    }

    /**
     * Writes the body into an in-memory okio Buffer, reads it as UTF-8 and URL-decodes it so form
     * fields are readable in logs. A null body or any exception yields an empty string.
     */
    private static String bodyToString(RequestBody body) {
        if (body != null) {
            try {
                Buffer cr = new Buffer();
                body.writeTo(cr);
                return URLDecoder.decode(cr.readUtf8(), "utf-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return "";
    }

    public void reportFailure (Request request, Response response, String responseBody, Throwable e) {
        // With no response (a network failure), the status code is logged as 0. A missing
        // throwable is logged as an empty message.
        int code = response == null ? 0 : response.code();
        String errorMessage = e == null ? "" : e.getMessage();

        new StringBuilder("onFailure(").append(code).append(", ").append(errorMessage).append(") ").append(responseBody);

        Map<String,Object> errorLog = new ArrayMap<>();
        errorLog.put("status", "onFailure");
        errorLog.put("statusCode", code);
        errorLog.put("error", errorMessage);

        // onFailure passes neither response nor body, so these keys are only added when present.
        if (responseBody != null) {
            errorLog.put("responseBody", responseBody);
        }
        if (request != null) {
            errorLog.put("requestUrl", request.url());
            errorLog.put("requestBody", bodyToString(request.body()));
        }

        TvAnalytics.logHttpRequestResponse(context, errorLog);
    }

    public void reportSuccess (Request request, Response response, String responseBody) {
        new StringBuilder("onSuccess(").append(response.code()).append(") ").append(responseBody);
    }

    public final void onRetry2(Request request, Callback call) {
        retryCount++;
        new StringBuilder("onRetry(").append(retryCount).append(")");

        Map<String,Object> errorLog = new ArrayMap<>();
        errorLog.put("status", "onRetry");

        if (request != null) {
            errorLog.put("requestUrl", request.url());
            errorLog.put("requestBody", bodyToString(request.body()));
        }

        TvAnalytics.logHttpRequestResponse(context, errorLog);
        // The same Request is executed again with the given callback, after the retry entry has
        // been logged.
        ApiClient.executeRequest(request, call);
    }

    @Override
    public final void onFailure (Call call, IOException e) {
        if (useMainThread) {
            handler.post(() -> reportFailure(call.request(), null, null, e));
        } else {
            reportFailure(call.request(), null, null, e);
        }
    }

    @Override
    public final void onResponse (Call call, Response response) {
        int code = response.code();
        String responseBody = "";
        try {
            // string() consumes the body. If reading fails, the empty string is passed on and the
            // status code alone still decides the branch.
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only 2xx counts as success: 204 goes to reportSuccess, while 304 or 404 go to
        // reportFailure together with the response and body.
        if (code >= 200 && code < 300) {
            if (useMainThread) {
                String finalResponseBody = responseBody;
                handler.post(() -> reportSuccess(call.request(), response, finalResponseBody));
            } else {
                reportSuccess(call.request(), response, responseBody);
            }
        } else {
            if (useMainThread) {
                String finalResponseBody1 = responseBody;
                handler.post(() -> reportFailure(call.request(), response, finalResponseBody1, null));
            } else {
                reportFailure(call.request(), response, responseBody, null);
            }
        }
    }
}
