package live.free.tv.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.z;

import live.free.tv.util.TvAnalytics;

/**
 * OkHttp callback that logs failures and retries to analytics and can hand results to the main
 * thread.
 */
public class ApiCallback implements okhttp3.f {
    protected int retryCount = 0;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True by default, so results are posted to the main looper unless a caller opts out.
     */
    private boolean useMainThread = true;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public ApiCallback (Context context, boolean useMainThread) {
        this.context = context;
        this.useMainThread = useMainThread;
    }

    private static String bodyToString(aa body) {
        if (body != null) {
            try {
                // Writes the request body into a buffer so it can be logged as URL-decoded text.
                // Any error or a null body gives "".
                b.c cr = new b.c();
                body.a(cr);
                return URLDecoder.decode(cr.o(), "utf-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return "";
    }

    public void reportFailure (z request, ab response, String responseBody, Throwable e) {
        // Code 0 marks a network failure that came with no response.
        int code = response == null ? 0 : response.c;
        String errorMessage = e == null ? "" : e.getMessage();

        new StringBuilder("onFailure(").append(code).append(", ").append(errorMessage).append(") ").append(responseBody);

        Map<String,Object> errorLog = new ArrayMap<>();
        errorLog.put("status", "onFailure");
        errorLog.put("statusCode", code);
        errorLog.put("error", errorMessage);

        if (responseBody != null) {
            errorLog.put("responseBody", responseBody);
        }
        if (request != null) {
            errorLog.put("requestUrl", request.a);
            errorLog.put("requestBody", bodyToString(request.d_4));
        }

        TvAnalytics.logHttpRequestResponse(context, errorLog);
    }

    public void reportSuccess (z request, ab response, String responseBody) {
        new StringBuilder("onSuccess(").append(response.c).append(") ").append(responseBody);
    }

    public final void onRetry2(z request, okhttp3.f call) {
        // The counter is kept on this callback, so each retry through the same instance adds to
        // it.
        retryCount++;
        new StringBuilder("onRetry(").append(retryCount).append(")");

        Map<String,Object> errorLog = new ArrayMap<>();
        errorLog.put("status", "onRetry");

        if (request != null) {
            errorLog.put("requestUrl", request.a);
            errorLog.put("requestBody", bodyToString(request.d_4));
        }

        TvAnalytics.logHttpRequestResponse(context, errorLog);
        // Runs the same request again, passing this retry's call argument.
        ApiClient.executeRequest(request, call);
    }

    @Override
    public final void a (okhttp3.e call, IOException e) {
        if (useMainThread) {
            handler.post(() -> reportFailure(call.a(), null, null, e));
        } else {
            reportFailure(call.a(), null, null, e);
        }
    }

    @Override
    public final void a (okhttp3.e call, ab response) {
        // Only 2xx counts as success; other codes go to reportFailure together with the body.
        int code = response.c;
        String responseBody = "";
        try {
            // The body is read here on the calling thread before any hand-off, since it cannot be
            // read later from the posted task. A read error leaves it as "".
            responseBody = response.g.d();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (code >= 200 && code < 300) {
            if (useMainThread) {
                String finalResponseBody = responseBody;
                handler.post(() -> reportSuccess(call.a(), response, finalResponseBody));
            } else {
                reportSuccess(call.a(), response, responseBody);
            }
        } else {
            if (useMainThread) {
                String finalResponseBody1 = responseBody;
                handler.post(() -> reportFailure(call.a(), response, finalResponseBody1, null));
            } else {
                reportFailure(call.a(), response, responseBody, null);
            }
        }
    }
}
