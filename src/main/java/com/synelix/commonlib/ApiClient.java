/*
 * Groups the Volley-facing pieces of the library's network calls. ConfigApi, IaaConfigApi and
 * IaaByIdApi each hold a listener. Their ResponseListener and ErrorListener classes are what a
 * request is given, and they only forward the JSON or the error to that listener, whose methods
 * are package-private. The config listener writes the IAA settings title to preferences, and the
 * two IAA listeners build an ad through IaaManager and show it. RegisterApi builds and queues its
 * own POST on the shared queue.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Volley requests of the library: remote config, install registration and IAA (in-app ad) configs.
 * Each api hands the response or the error to its listener.
 */
public final class ApiClient {

    public static final class ConfigApi {
        final ConfigListener listener;

        public ConfigApi(ConfigListener listener) {
            this.listener = listener;
        }

        /**
         * Stores the IAA settings title sent with the config, then reports the outcome to the
         * callback while the activity is still alive.
         */
        public static class ConfigListener {
            final Activity activity;
            final CommonLibHelper.ConfigCallback callback;

            public ConfigListener(Activity activity, CommonLibHelper.ConfigCallback callback) {
                this.activity = activity;
                this.callback = callback;
            }

            void onResponse(JSONObject response) {
                // Preferences are opened under the library's name from resources, which is the
                // same file IaaManager.getPrefs opens.
                SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
                JSONObject config = response.optJSONObject("config");
                // The title is written only when the key is present, so a config without it leaves
                // the stored title as it was.
                if (config != null && config.has("settingIaaTitle")) {
                    prefs.edit().putString(activity.getString(R.string.pref_key_setting_iaa_title), config.optString("settingIaaTitle")).apply();
                }
                if (callback != null && CommonLibHelper.isActivityAlive(activity)) {
                    // A missing success flag counts as success: {} calls onSuccess and
                    // {"success":false} calls onFailure. The title is saved before this check, so
                    // it is kept even when the activity is gone and nothing is reported.
                    if (response.optBoolean("success", true)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }

            /**
             * The error itself is dropped, and only the failure is reported, under the same null
             * and alive checks as onResponse.
             */
            void onError(VolleyError error) {
                if (callback != null && CommonLibHelper.isActivityAlive(activity)) {
                    callback.onFailure();
                }
            }
        }

        /**
         * Given to Volley as the response listener; it forwards the parsed JSON to the api's
         * listener.
         */
        public static class ResponseListener implements Response.Listener<JSONObject> {
            final ConfigApi api;

            public ResponseListener(ConfigApi api) {
                this.api = api;
            }

            @Override
            public void onResponse(JSONObject response) {
                api.listener.onResponse(response);
            }
        }

        public static class ErrorListener implements Response.ErrorListener {
            final ConfigApi api;

            public ErrorListener(ConfigApi api) {
                this.api = api;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                api.listener.onError(error);
            }
        }
    }

    public static final class RegisterApi {
        /**
         * The address is resolved through ServerOrigin once, when the api is built.
         */
        private final String url = ServerOrigin.apply("https://api.example/prod/client/register");
        final RegisterListener listener;

        public RegisterApi(RegisterListener listener) {
            this.listener = listener;
        }

        public abstract static class RegisterListener {
            public abstract void onResult(JSONObject response);
        }

        /**
         * Posts the registration body; a failed request reports an empty result.
         */
        public void register(Context context, JSONObject body) {
            // The given body is sent as the request's JSON. A Volley error calls onResult with an
            // empty object, so the listener is called once per request either way and sees no keys
            // on failure.
            JsonObjectRequest request = new JsonObjectRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    body,
                    listener::onResult,
                    error -> listener.onResult(new JSONObject())
            );
            // The application context goes to the queue holder, so the shared queue holds no
            // activity.
            RequestQueueHolder.getQueue(context.getApplicationContext()).add(request);
        }
    }

    public static final class IaaConfigApi {
        final IaaConfigListener listener;

        public IaaConfigApi(IaaConfigListener listener) {
            this.listener = listener;
        }

        /**
         * Saves the IAA config of the response as the default one, keeps the built IAA as the cached
         * one and shows it. No IAA in the response, or a failed request, reports a failure.
         */
        public static class IaaConfigListener {
            final CommonLibHelper.LinkWebViewClient callback;
            final Activity activity;
            final SharedPreferences sharedPreferences;

            public IaaConfigListener(CommonLibHelper.LinkWebViewClient callback, Activity activity, SharedPreferences sharedPreferences) {
                this.callback = callback;
                this.activity = activity;
                this.sharedPreferences = sharedPreferences;
            }

            void onResponse(JSONObject response) {
                JSONObject iaaJson = response.optJSONObject("iaa");
                // Saving comes first because buildIaa reads the config back from preferences. A
                // response without iaa clears the saved config and title.
                IaaManager.saveConfig(activity, sharedPreferences, iaaJson);
                IaaManager.Iaa iaa = IaaManager.buildIaa(activity, sharedPreferences);
                if (iaa == null) {
                    // An unusable ad is reported through the same path as a network failure, with
                    // a null error.
                    onError(null);
                    return;
                }
                // Only cachedIaa is replaced here; currentIaa, which IaaByIdListener sets, stays
                // as it was.
                IaaManager.cachedIaa = iaa;
                IaaManager.show(activity, iaa, callback);
            }

            void onError(VolleyError error) {
                // Without a callback a failure is silent.
                if (callback != null) {
                    callback.onReferrerFailed();
                }
            }
        }

        public static class ResponseListener implements Response.Listener<JSONObject> {
            final IaaConfigApi api;

            public ResponseListener(IaaConfigApi api) {
                this.api = api;
            }

            @Override
            public void onResponse(JSONObject response) {
                api.listener.onResponse(response);
            }
        }

        public static class ErrorListener implements Response.ErrorListener {
            final IaaConfigApi api;

            public ErrorListener(IaaConfigApi api) {
                this.api = api;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                api.listener.onError(error);
            }
        }
    }

    public static final class IaaByIdApi {
        final IaaByIdListener listener;

        public IaaByIdApi(IaaByIdListener listener) {
            this.listener = listener;
        }

        /**
         * Shows the one IAA asked for by id; it does not replace the saved default config.
         */
        public static class IaaByIdListener {
            final CommonLibHelper.LinkWebViewClient callback;
            final Activity activity;

            public IaaByIdListener(CommonLibHelper.LinkWebViewClient callback, Activity activity) {
                this.callback = callback;
                this.activity = activity;
            }

            void onResponse(JSONObject response) {
                // The ad is built straight from the response rather than from preferences, so the
                // saved default config and cachedIaa stay untouched.
                IaaManager.Iaa iaa = IaaManager.buildIaa(activity, response.optJSONObject("iaa"));
                if (iaa == null) {
                    onError(null);
                    return;
                }
                IaaManager.currentIaa = iaa;
                IaaManager.show(activity, iaa, callback);
            }

            void onError(VolleyError error) {
                if (callback != null) {
                    callback.onReferrerFailed();
                }
            }
        }

        public static class ResponseListener implements Response.Listener<JSONObject> {
            final IaaByIdApi api;

            public ResponseListener(IaaByIdApi api) {
                this.api = api;
            }

            @Override
            public void onResponse(JSONObject response) {
                api.listener.onResponse(response);
            }
        }

        public static class ErrorListener implements Response.ErrorListener {
            final IaaByIdApi api;

            public ErrorListener(IaaByIdApi api) {
                this.api = api;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                api.listener.onError(error);
            }
        }
    }
}
