package com.synelix.commonlib;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the library, created on first use with the application context.
 */
public final class RequestQueueHolder {
    private static RequestQueue queue;

    /**
     * Synchronized so concurrent first calls create a single queue. Later calls ignore the context
     * they pass.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
