/*
 * Sends the app's HTTP calls, either to the app's service endpoint or to Bing's suggestion
 * endpoint, and every send is enqueued asynchronously on one shared OkHttpClient. Most methods
 * start from buildBaseUrl, which carries device and user fields in the query string, then append a
 * "&funcs=" name and send through getWithParams (values in the query string) or postForm (values
 * in a form body). Screen loads pair the request with createVectorCallback. That callback parses
 * the response in the background and hands the resulting sections to a VectorFragment on the UI
 * thread. Other methods upload local favorites, history, reminders, metadata and usage stats, or
 * save parts of the reply into AppPrefs from ApiCallback subclasses. A null callback is replaced
 * by a no-op one, so that reply is discarded.
 */
package live.free.tv.classes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import androidx.fragment.app.Fragment;

import com.synelix.commonlib.ServerOrigin;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import live.free.tv.GlobalApplication;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.fragments.InterestFragment;
import live.free.tv.fragments.PersonalFragment;
import live.free.tv.fragments.PointCenterFragment;
import live.free.tv.fragments.SearchFragment;
import live.free.tv.fragments.VectorFragment;
import live.free.tv.items.FeedItem;
import live.free.tv.push.PushManager;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端请求调用封装类
 */
public class ApiClient {
    private static final String LOG_TAG = "r";

    // Shared HTTP client
    private static final OkHttpClient client;

    static {
        // Runs when the class loads, so the client exists before any static send method here can
        // run.
        client = createClient();
    }

    /**
     * Limits the dispatcher to 32 requests running at once across all hosts and gives connect,
     * read and write 20 seconds each. A call that exceeds any of these limits fails through its
     * callback's onFailure. The per-host limit keeps OkHttp's default.
     */
    private static OkHttpClient createClient() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(32);
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.dispatcher(dispatcher);
        return builder.build();
    }

    /**
     * Both methods ignore their arguments. The send methods substitute this object for a null
     * callback, because enqueue needs a callback; the outcome of such a call is simply dropped.
     */
    private static Callback createNoopCallback() {
        return new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
            }

            @Override
            public final void onResponse(Call call, Response response) {
            }
        };
    }


    
    /**
     * Sends a Request the caller built, exactly as given, without the "android" User-Agent header
     * that the other send methods add.
     */
    public static void executeRequest(Request request, Callback callback) {
        if (callback == null) {
            callback = createNoopCallback();
        }
        client.newCall(request).enqueue(callback);
    }


    
    /**
     * Each non-null map value becomes "&key=value", with the key and the value URL-encoded as
     * UTF-8. The url is therefore expected to already contain a query string. For example, url
     * "…?mobile=2…&funcs=getChannel" with {channelId: "a b"} becomes
     * "…&funcs=getChannel&channelId=a+b". Entries come out in the map's iteration order. A null
     * map sends the url unchanged.
     */
    public static void getWithParams(String url, Map<String, Object> params, Callback callback) {
        if (callback == null) {
            callback = createNoopCallback();
        }
        if (params != null) {
            StringBuilder sb = new StringBuilder(url);
            Iterator i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> item = (Map.Entry) i.next();
                if (item.getValue() != null) {
                    String key = item.getKey();
                    String val = String.valueOf(item.getValue());
                    // Every Java platform is required to support UTF-8, so the catch exists only
                    // to satisfy the checked exception that URLEncoder declares.
                    try {
                        key = URLEncoder.encode(key, "utf-8");
                        val = URLEncoder.encode(val, "utf-8");
                        sb.append("&").append(key).append("=").append(val);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            url = sb.toString();
        }
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "android")
                .build();
        client.newCall(request).enqueue(callback);
    }

    
    /**
     * Sends a form-encoded POST. Each value goes through String.valueOf, so an Integer becomes
     * decimal text, a Boolean becomes "true" or "false", and a JSONObject or JSONArray becomes its
     * JSON text.
     */
    public static void postForm(String url, Map<String, Object> params, Callback callback) {
        if (callback == null) {
            callback = createNoopCallback();
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            Iterator i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> item = (Map.Entry) i.next();
                // An entry is skipped when its key or its value is null. For example, a null token
                // or a null filter put by a caller never reaches the form.
                if (item.getKey() != null && item.getValue() != null) {
                    formBuilder.add((String) item.getKey(), String.valueOf(item.getValue()));
                }
            }
        }
        new StringBuilder("post/params = ").append(String.valueOf(params));
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "android")
                .method("POST", formBuilder.build())
                .build();
        client.newCall(request).enqueue(callback);
    }

    
    /**
     * params must not be null, because toString is called on it. The body is that JSON text, sent
     * with the type "application/json; charset=utf-8".
     */
    public static void postJson(String url, JSONObject params, Callback callback) {
        if (callback == null) {
            callback = createNoopCallback();
        }
        new StringBuilder("post/params = ").append(params.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        Request request = new Request.Builder()
            .url(url)
            .header("User-Agent", "android")
            .method("POST", body)
            .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Returns the service endpoint followed by "?" and the fixed fields, so every caller can
     * append "&funcs=…" and more fields directly. The values are inserted exactly as the AppPrefs
     * and AppUtils getters return them; they do not pass through URLEncoder the way getWithParams
     * map entries do.
     */
    public static String buildBaseUrl(Context context) {
        String baseApiUrl = ServerOrigin.apply("https://api.videoapp.example/service");
        String param = "mobile=2"
                + "&appId=live.free.tv"
                + "&appVer=" + AppUtils.getMinAppVersion()
                + "&uuid=" + AppPrefs.getUniqueUuid(context)
                + "&deviceId=" + AppUtils.getDeviceId(context)
                + "&locale=" + AppPrefs.getLocale(context)
                + "&firstLaunch=" + AppPrefs.getFirstLaunchTime(context)
                + "&numAppOpened=" + AppPrefs.getOpenTimeCount(context)
                + "&timezone=" + TimeZone.getDefault().getID()
                + "&userMode=" + AppUtils.getAbTestGroup(context)
                + "&userGender=" + AppPrefs.getUserGender(context)
                + "&userBirthYear=" + AppPrefs.getUserBirthYear(context);
        return baseApiUrl + "?" + param;
    }

    /**
     * Sends a GET with no extra fields; the caller's callback receives the reply.
     */
    public static void getClientSettings(Context context, Callback callback) {
        String url = buildBaseUrl(context) + "&funcs=getClientSettings";
        getWithParams(url, null, callback);
    }

    /**
     * Builds the callback used by the vector, category, section, interest and search loads.
     * funcName serves twice: it names the server function, and it is the key of the reply object
     * read here. vectorId is used only when the reply has no usable _id. context is cast to
     * Activity to reach runOnUiThread, so it must be an Activity.
     */
    private static Callback createVectorCallback(
            final Context context,
            final VectorFragment fragment,
            final String vectorId,
            final String funcName
    ) {
        return new ApiCallback(context) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                // Moves the JSON parsing and section building off the callback thread. The values
                // the lambda needs are captured as they are.
                GlobalApplication.runInBackground(() -> parseVectorResponse(result, funcName, vectorId, fragment, context));
            }

            // Reads reply[funcName]. _id may be either an object or a string. With
            // {"_id":{"vectorId":"v1"}} the id is "v1". With {"_id":"v2"} it is "v2". A missing or
            // empty _id falls back to the requested vectorId. Any exception, such as a body that
            // is not JSON, a missing key or a missing items array, results in an empty list.
            private static void parseVectorResponse(
                    String result,
                    String funcName,
                    String vectorId,
                    VectorFragment fragment,
                    Context context
            ) {
                new StringBuilder("@Thread(").append(Thread.currentThread().getId()).append(", ")
                        .append(Thread.currentThread().getName()).append(") load vector items from response ...");
                try {
                    JSONObject vectorResult = new JSONObject(result).getJSONObject(funcName);
                    String resVectorId;
                    // optJSONObject returns null when _id is a string or is absent, so only the
                    // object form takes this branch.
                    if (vectorResult.optJSONObject("_id") != null) {
                        resVectorId = vectorResult.optJSONObject("_id").optString("vectorId");
                    } else {
                        resVectorId = vectorResult.optString("_id");
                    }
                    // optString returns "" when _id is absent, and that is the case that triggers
                    // the fallback.
                    if (resVectorId.equals("")) {
                        resVectorId = vectorId;
                    }
                    // set pageToken
                    fragment.setPageTag(vectorResult.optString("nextPageToken"));
                    ArrayList<FeedItem> sections;
                    // getJSONArray throws when "items" is absent. In that case the catch below
                    // runs, the page token is reset and the fragment receives an empty list.
                    JSONArray items = AppUtils.filterAndPrepareItems(vectorResult.getJSONArray("items"), resVectorId, context);
                    sections = AppUtils.parseSections(context, items);
                    ((Activity) context).runOnUiThread(() -> applyVectorResult(fragment, vectorResult, sections, funcName));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Replaces any token already set above by the failed parse, so no next-page
                    // token remains after an error.
                    fragment.setPageTag("");
                    ((Activity) context).runOnUiThread(() -> showEmptyState(fragment, funcName));
                }
                new StringBuilder("@Thread(").append(Thread.currentThread().getId()).append(", ")
                        .append(Thread.currentThread().getName()).append(") load vector items from response done.");
            }

            // Runs on the UI thread. For a SearchFragment, a usable redirect takes the place of
            // the result list. Every other fragment receives the sections through onItemsLoaded.
            private static void applyVectorResult(
                    VectorFragment fragment,
                    JSONObject vectorResult,
                    ArrayList<FeedItem> sections,
                    String funcName
            ) {
                new StringBuilder("@Thread(").append(Thread.currentThread().getId()).append(", ")
                        .append(Thread.currentThread().getName()).append(") set vector item ...");
                // Hide list refresh spinner
                fragment.setRefreshing(false);
                // A redirect counts only when isRedirectUsable finds the ids its type needs.
                // Otherwise the sections are shown as normal search results.
                if (fragment instanceof SearchFragment) {
                    JSONObject searchRedirect = vectorResult.optJSONObject("redirect");
                    if (isRedirectUsable(searchRedirect)) {
                        ((SearchFragment) fragment).handleSuggestion(searchRedirect);
                    } else {
                        ((SearchFragment) fragment).onResults(sections, funcName);
                    }
                } else {
                    fragment.onItemsLoaded(sections);
                }
                new StringBuilder("@Thread(").append(Thread.currentThread().getId()).append(", ")
                        .append(Thread.currentThread().getName()).append(") set vector item done.");
            }

            // Stops the spinner and delivers an empty list through the same method a successful
            // load would use. The fragment therefore treats the error like a page with no items.
            private static void showEmptyState(
                    VectorFragment fragment,
                    String funcName
            ) {
                fragment.setRefreshing(false);
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).onResults(new ArrayList<>(), funcName);
                } else {
                    fragment.onItemsLoaded(new ArrayList<>());
                }
            }

            // When retryCount is 0, the request is passed to onRetry2 and the error view is held
            // back. When retryCount is not 0, the spinner stops and an error or no-connection
            // message is shown on the UI thread.
            @Override
            public void reportFailure(
                    Request request,
                    Response response,
                    String result,
                    Throwable e
            ) {
                super.reportFailure(request, response, result, e);
                if (retryCount == 0) {
                    onRetry2(request, this);
                    return;
                }
                ((Activity) context).runOnUiThread(() -> showErrorState(fragment));
            }

            // AppUtils.isNetworkConnected() selects between the error state and the no-connection
            // state.
            private static void showErrorState(VectorFragment fragment) {
                fragment.setRefreshing(false);
                if (AppUtils.isNetworkConnected()) {
                    fragment.showMessage(VectorFragment.stateError);
                } else {
                    fragment.showMessage(VectorFragment.stateNoConnection);
                }
            }
        };
    }

    /**
     * Requests a vector with only a limit. Unlike loadVector, it sends no skip and no preferences,
     * and the caller's callback receives the raw reply.
     */
    public static void fetchVector(Context context, String vectorId, int limit, Callback callback) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "vector");
        params.put("vectorId", vectorId);
        params.put("limit", limit);
        String url = buildBaseUrl(context) + "&funcs=getVector";
        postForm(url, params, callback);
    }

    /**
     * Loads one page of a vector into the fragment. The spinner is shown only for offset 0, the
     * first page. preferences is built once. In the second-session region cases, the stored
     * geolocation is checked first. If the region value is missing, a geolocation lookup runs and
     * the vector request is posted from its callback. The request is posted whether the lookup
     * succeeds, returns JSON it cannot read, or fails.
     */
    public static void loadVector(
            final Context context,
            final VectorFragment fragment,
            final String vectorId,
            int limit,
            int offset
    ) {
        // Show list refresh spinner
        fragment.setRefreshing(offset == 0);
        // params and preferences are final because the geolocation callbacks below add to them
        // after this method has returned.
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "vector");
        params.put("vectorId", vectorId);
        params.put("skip", offset);
        params.put("limit", limit);
        // Init preferences
        final JSONArray preferences = UserPrefs.buildUserProfile(context);
        String url = buildBaseUrl(context) + "&funcs=getVector";
        // This branch is taken only when the session count equals 2 exactly and the package string
        // contains "us". The next branch does the same for "jp". Every other case posts the
        // request at once.
        if (AppPrefs.getSessionCount(context) == 2 && "live.free.tv".contains("us")) {
            JSONObject geolocation = AppPrefs.getGeolocation(context);
            // optString gives "" for a missing key, so a stored geolocation that lacks region_code
            // counts as unknown and triggers a lookup.
            if (geolocation.optString("region_code").isEmpty()) {
                // Fetch the geolocation first to add the region state preference
                Callback userGeolocationCallback = new ApiCallback(context) {
                    // Adds a regionState preference taken from the returned region_code, saves the
                    // geolocation, then posts the request. If getString throws because region_code
                    // is absent, neither the preference nor the geolocation is saved, and the
                    // catch posts with the preferences as they were.
                    @Override
                    public void reportSuccess(Request request, Response response, String result) {
                        super.reportSuccess(request, response, result);
                        try {
                            JSONObject geolocation = new JSONObject(result).getJSONObject("getUserGeolocation").getJSONObject("geolocation");
                            JSONObject preference = new JSONObject();
                            preference.put("type", "regionState");
                            preference.put("value", geolocation.getString("region_code"));
                            preferences.put(preference);
                            // Save geolocation
                            AppPrefs.setGeolocation(context, geolocation);
                            params.put("preferences", preferences.toString());
                            postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            params.put("preferences", preferences.toString());
                            postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                        }
                    }

                    @Override
                    public void reportFailure(
                            Request request,
                            Response response,
                            String result,
                            Throwable e
                    ) {
                        super.reportFailure(request, response, result, e);
                        params.put("preferences", preferences.toString());
                        postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                    }
                };
                // The lookup uses its own function name on the base URL and sends no extra fields.
                getWithParams(buildUserGeolocationUrl(context), null, userGeolocationCallback);
            } else {
                // Send request immediately if geolocation information exists
                params.put("preferences", preferences.toString());
                postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
            }
        } else if (AppPrefs.getSessionCount(context) == 2 && "live.free.tv".contains("jp")) {
            // Same flow as the region branch above, but the key is jpPrefectureCode and the
            // preference type is regionPrefectureCode.
            JSONObject geolocation = AppPrefs.getGeolocation(context);
            if (geolocation.optString("jpPrefectureCode").isEmpty()) {
                // Fetch the geolocation first to add the prefecture preference
                Callback userGeolocationCallback = new ApiCallback(context) {
                    @Override
                    public void reportSuccess(Request request, Response response, String result) {
                        super.reportSuccess(request, response, result);
                        try {
                            JSONObject geolocation = new JSONObject(result).getJSONObject("getUserGeolocation").getJSONObject("geolocation");
                            String userGeolocation = geolocation.optString("jpPrefectureCode");
                            // Only codes that start with "JP-" are considered. For example,
                            // "JP-13" is added as a preference unless the user's stored prefecture
                            // list already contains "JP-13". The geolocation is still saved when
                            // the code lacks the prefix.
                            if (userGeolocation.startsWith("JP-")) {
                                // Check user prefecture preference
                                List<String> userPrefectureCodes = AppPrefs.getUserPrefectureCodes(context);
                                boolean isFound = false;
                                // A null or empty stored list leaves isFound false, so the located
                                // prefecture is added.
                                if (userPrefectureCodes != null && userPrefectureCodes.size() != 0) {
                                    for (String userPreference : userPrefectureCodes) {
                                        if (userPreference.equals(userGeolocation)) {
                                            isFound = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isFound) {
                                    JSONObject preference = new JSONObject();
                                    preference.put("type", "regionPrefectureCode");
                                    preference.put("value", userGeolocation);
                                    preferences.put(preference);
                                }
                            }
                            // Save geolocation
                            AppPrefs.setGeolocation(context, geolocation);
                            // params gets the preferences as JSON text only after the optional
                            // extra entry has been added.
                            params.put("preferences", preferences.toString());
                            postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            params.put("preferences", preferences.toString());
                            postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                        }
                    }

                    @Override
                    public void reportFailure(
                            Request request,
                            Response response,
                            String result,
                            Throwable e
                    ) {
                        super.reportFailure(request, response, result, e);
                        params.put("preferences", preferences.toString());
                        postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
                    }
                };
                getWithParams(buildUserGeolocationUrl(context), null, userGeolocationCallback);
            } else {
                // Send request immediately if geolocation information exists
                params.put("preferences", preferences.toString());
                postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
            }
        } else {
            // No geolocation step applies here, so the request goes out with the preferences
            // exactly as UserPrefs built them.
            params.put("preferences", preferences.toString());
            postForm(url, params, createVectorCallback(context, fragment, vectorId, "getVector"));
        }
    }

    /**
     * Sends a GET for a channel-type vector, with the timestamp as ref and limit 0 sent as it is.
     * The caller's callback receives the raw reply.
     */
    public static void fetchChannelVector(Context context, String channelId, String timestamp, Callback callback) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "channel");
        params.put("vectorId", channelId);
        params.put("ref", timestamp);
        params.put("limit", 0);
        String url = buildBaseUrl(context) + "&funcs=getVector";
        getWithParams(url, params, callback);
    }

    /**
     * Works like loadVector but with no geolocation step. The reply is read under "getCategory",
     * and categoryId is the fallback id. currId is sent as ref.
     */
    public static void loadCategory(
            final Context context,
            final VectorFragment fragment,
            final String currId,
            final String categoryId,
            int limit,
            int offset
    ) {
        // Show list refresh spinner
        fragment.setRefreshing(offset == 0);
        final Map<String, Object> params = new ArrayMap<>();
        params.put("vectorId", categoryId);
        params.put("ref", currId);
        params.put("limit", limit);
        params.put("skip", offset);
        // UserPrefs.buildUserProfile returns a JSONArray; its text is stored here, so postForm
        // sends the same JSON.
        params.put("preferences", UserPrefs.buildUserProfile(context).toString());
        String url = buildBaseUrl(context) + "&funcs=getCategory";
        postForm(url, params, createVectorCallback(context, fragment, categoryId, "getCategory"));
    }

    /**
     * Same as loadCategory, except that it calls getSection and reads the reply under
     * "getSection".
     */
    public static void loadSection(
            final Context context,
            final VectorFragment fragment,
            final String currId,
            final String sectionId,
            int limit,
            int offset
    ) {
        // Show list refresh spinner
        fragment.setRefreshing(offset == 0);
        final Map<String, Object> params = new ArrayMap<>();
        params.put("vectorId", sectionId);
        params.put("ref", currId);
        params.put("limit", limit);
        params.put("skip", offset);
        params.put("preferences", UserPrefs.buildUserProfile(context).toString());
        String url = buildBaseUrl(context) + "&funcs=getSection";
        postForm(url, params, createVectorCallback(context, fragment, sectionId, "getSection"));
    }

    /**
     * Sends the section request with only the id and ref, with no paging or preferences, to the
     * caller's callback.
     */
    public static void fetchSection(Context context, String currId, String sectionId, Callback callback) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("vectorId", sectionId);
        params.put("ref", currId);
        String url = buildBaseUrl(context) + "&funcs=getSection";
        postForm(url, params, callback);
    }

    /**
     * The spinner is always shown because this load has no offset. The reply is read under
     * "getInterest", with interestId as the fallback id.
     */
    public static void loadInterest(Context context, InterestFragment fragment, String interestId) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "interest");
        params.put("interestId", interestId);
        String url = buildBaseUrl(context) + "&funcs=getInterest";
        fragment.setRefreshing(true);
        postForm(url, params, createVectorCallback(context, fragment, interestId, "getInterest"));
    }

    /**
     * Shows the spinner, then posts the interests page request. The reply is read under
     * "getInterestsPage", and "freetv_app_interests" is the fallback id.
     */
    public static void loadInterestsPage(Context context, InterestFragment fragment, JSONArray preferences) {
        fragment.setRefreshing(true);
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "interestsPage");
        // A stored channel country of "test" is sent as "us". getChannelCountry must not return
        // null, since equals is called on its result.
        String country = AppPrefs.getChannelCountry(context).equals("test") ?
                "us" : AppPrefs.getChannelCountry(context);
        params.put("country", country);
        // The JSONArray itself is stored here. postForm turns it into JSON text through
        // String.valueOf.
        params.put("preferences", preferences);
        String url = buildBaseUrl(context) + "&funcs=getInterestsPage";
        postForm(url, params, createVectorCallback(context, fragment, "freetv_app_interests", "getInterestsPage"));
    }

    /**
     * Sends a GET with the channel id; the caller's callback reads the reply.
     */
    public static void fetchChannel(Context context, String channelId, Callback callback) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("channelId", channelId);
        String url = buildBaseUrl(context) + "&funcs=getChannel";
        getWithParams(url, params, callback);
    }

    /**
     * Shows the spinner and posts a search. The reply is read under "searchVideo", so
     * applyVectorResult takes its SearchFragment path. filter and pageToken are sent only when
     * they are non-null and non-empty.
     */
    public static void searchVideo(
            final Context context,
            final VectorFragment fragment,
            String keyword,
            String filter,
            String pageToken
    ) {
        fragment.setRefreshing(true);
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "vector");
        params.put("q", keyword);
        if (filter != null && !filter.isEmpty()) {
            params.put("category", filter);
        }
        if (pageToken != null && !pageToken.isEmpty()) {
            params.put("pageToken", pageToken);
        }
        String url = buildBaseUrl(context) + "&funcs=searchVideo";
        postForm(url, params, createVectorCallback(context, fragment, "freetv_app_search", "searchVideo"));
    }

    /**
     * A page-number form of searchVideo, sent with the same function name and reply key.
     */
    public static void searchVideoPage(
            final Context context,
            final VectorFragment fragment,
            String keyword,
            String filter,
            int page
    ) {
        fragment.setRefreshing(true);
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", "vector");
        params.put("q", keyword);
        // The filter is stored without a check. postForm drops a null value, so a null filter
        // sends no category field, while "" sends an empty one.
        params.put("category", filter);
        params.put("pageIndex", page);
        String url = buildBaseUrl(context) + "&funcs=searchVideo";
        postForm(url, params, createVectorCallback(context, fragment, "freetv_app_search", "searchVideo"));
    }

    /**
     * Sends a GET that passes the given url as ref together with a page index. The caller's
     * callback handles the reply.
     */
    public static void fetchMore(Context context, String url, int pageIndex, Callback callback) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("ref", url);
        params.put("pageIndex", pageIndex);
        String apiUrl = buildBaseUrl(context) + "&funcs=more";
        getWithParams(apiUrl, params, callback);
    }

    /**
     * Sends the new push settings. The old settings act as a snapshot and are restored locally if
     * the call fails. On success, the pushRefGroups returned by the server replace the ones that
     * were sent, while breakingNewsTopics is kept as sent. "enabled" is sent as the text "true" or
     * "false".
     */
    public static void updatePushSettings(
            Context context,
            JSONObject oldPushRefGroups,
            JSONObject oldBreakingNewsTopics,
            JSONObject pushRefGroups,
            JSONObject breakingNewsTopics,
            String update
    ) {
        final Map<String, Object> params = new ArrayMap<>();
        // The enabled flag is read when the request is built, not taken from the arguments.
        params.put("enabled", PushManager.getInstance().isNotificationEnabled(context));
        params.put("pushRefGroups", pushRefGroups);
        params.put("breakingNewsTopics", breakingNewsTopics);
        String url = buildBaseUrl(context) + "&funcs=updateUserPushSettings";
        postForm(url, params, new ApiCallback(context) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                // Starts as an empty object, so a reply the code cannot parse falls through to the
                // emptiness check with length 0 instead of failing.
                JSONObject updatedPushRefGroups = new JSONObject();
                try {
                    JSONObject metadata = (new JSONObject(result)).getJSONObject("updateUserPushSettings");
                    JSONObject savedSettings = metadata.getJSONObject("pushSettings");
                    updatedPushRefGroups = savedSettings.getJSONObject("pushRefGroups");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing to store when there are neither push groups nor breaking news topics
                if ((updatedPushRefGroups == null || updatedPushRefGroups.length() == 0)
                        && (breakingNewsTopics == null || breakingNewsTopics.length() == 0)) {
                    return;
                }
                // The code reaches this point when at least one of the two objects is non-empty.
                // For example, if the reply lacks pushSettings but breakingNewsTopics holds one
                // topic, the settings are saved with an empty pushRefGroups, and subscribeTopics
                // receives the empty object.
                try {
                    JSONObject settings = new JSONObject();
                    settings.put("breakingNewsTopics", breakingNewsTopics);
                    settings.put("pushRefGroups", updatedPushRefGroups);
                    PushManager.getInstance().setUserSettings(context, settings);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Subscribe to the returned push groups
                PushManager.getInstance().subscribeTopics(context, updatedPushRefGroups);
                // Analytics update user push settings
                TvAnalytics.logPushSettingsUpdate(context, PushManager.getInstance().isNotificationEnabled(context),
                updatedPushRefGroups, breakingNewsTopics, update);
            }

            // No retry happens here. The local settings are only put back.
            @Override
            public void reportFailure(
                    Request request,
                    Response response,
                    String result,
                    Throwable e
            ) {
                super.reportFailure(request, response, result, e);
                // Restore the previous settings
                if (oldPushRefGroups != null && oldBreakingNewsTopics != null) {
                    // The restore runs only when both snapshots were supplied. If either one is
                    // null, this callback leaves the local settings unchanged.
                    try {
                        JSONObject settings = new JSONObject();
                        settings.put("breakingNewsTopics", oldBreakingNewsTopics);
                        settings.put("pushRefGroups", oldPushRefGroups);
                        PushManager.getInstance().setUserSettings(context, settings);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills params with device and user fields. Booleans are sent as 1 or 0. The profile strings
     * are added only when they are non-empty, which means these getters must not return null.
     * fcmToken is always put, and postForm drops it when it is null.
     */
    private static void putUserMetadata(Context c, Map<String, Object> params) {
        params.put("vip", AppPrefs.isUnlock(c) ? 1 : 0);
        params.put("notificationEnabled", AppPrefs.getNotificationEnable(c) ? 1 : 0);
        params.put("notificationEnabledBySystem", androidx.core.app.NotificationManagerCompat.from(c).areNotificationsEnabled() ? 1 : 0);
        params.put("channelCountry", AppPrefs.getChannelCountry(c));
        // device metadata
        params.put("deviceAndroidVersion", Build.VERSION.SDK_INT);
        // The device fields come straight from android.os.Build; the SDK level above is sent as an
        // integer.
        params.put("deviceBrand", Build.BRAND);
        params.put("deviceManufacturer", Build.MANUFACTURER);
        params.put("deviceModel", Build.MODEL);
        // push token
        params.put("fcmToken", AppPrefs.getFirebaseMessagingToken(c));
        // A player id cached in AppPrefs is sent as it is. When none is cached, one is requested
        // from OneSignal and cached only if it is non-empty. Nothing is sent when isPushAllowed is
        // false.
        String pushToken = AppPrefs.getOnesignalPlayerId(c);
        if (PushManager.getInstance().isPushAllowed(c)) {
            if (pushToken.isEmpty()) {
                pushToken = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                if (pushToken != null && !pushToken.isEmpty()) {
                    AppPrefs.setOnesignalPlayerId(c, pushToken);
                    params.put("onesignalPlayerId", pushToken);
                }
            } else {
                params.put("onesignalPlayerId", pushToken);
            }
        }
        // put segmentation & personalization
        String userGender = AppPrefs.getUserGender(c);
        if (!userGender.equals("")) {
            params.put("userGender", userGender);
        }
        String userBirthYear = AppPrefs.getUserBirthYear(c);
        if (!userBirthYear.equals("")) {
            params.put("userBirthYear", userBirthYear);
        }
        String userNickname = AppPrefs.getUserNickname(c);
        if (!userNickname.equals("")) {
            params.put("userNickname", userNickname);
        }
        String userZipCode = AppPrefs.getUserZipCode(c);
        if (!userZipCode.equals("")) {
            params.put("userZipCode", userZipCode);
        }
        String userPrefectureCode = AppPrefs.getUserPrefectureCode(c);
        if (!userPrefectureCode.equals("")) {
            params.put("userPrefectureCode", userPrefectureCode);
        }
        // A non-null list is sent as Gson JSON array text, for example ["JP-13","JP-27"]. An empty
        // list is sent as "[]".
        List<String> userPrefectureCodes = AppPrefs.getUserPrefectureCodes(c);
        if (userPrefectureCodes != null) {
            params.put("userPrefectureCodes", new com.google.gson.Gson().toJson(userPrefectureCodes));
        }
        String userEmail = AppPrefs.getUserEmail(c);
        if (!userEmail.equals("")) {
            params.put("userEmail", userEmail);
        }
    }

    /**
     * Fire-and-forget: the null callback becomes the no-op callback, so the reply is ignored.
     */
    public static void updateUserMetadata(Context context) {
        final Map<String, Object> params = new ArrayMap<>();
        putUserMetadata(context, params);
        String url = buildBaseUrl(context) + "&funcs=updateUserMetadata";
        postForm(url, params, null);
    }

    /**
     * Adds favorites, recentPlays and liveReminders, each reduced to its channel-type records with
     * ref, vectorId and _id. Favorites also carry updatePushDisabled, and favorites and recent
     * plays carry lastUpdateTime when it is present. It also copies the interests. As a side
     * effect, it unwraps each channel vectorId that was stored as JSON text and writes the three
     * local stores back. A JSON error part-way through a list keeps the entries collected so far
     * and skips that save.
     */
    public static void putUserLibrary(Context c, Map<String, Object> params) {
        // favorite items
        JSONArray favorites = new JSONArray();
        try {
            JSONArray localFavorites = LocalDataStore.getFavorites(c);
            JSONArray oldFavorites = new JSONArray();
            for (int i = 0; i < localFavorites.length(); i++) {
                JSONObject favorite = localFavorites.getJSONObject(i);
                if (AppUtils.isChannelType(favorite.optString("type"))) {
                    // Unwrap a vectorId stored as a JSON string
                    String vectorId = favorite.optString("vectorId");
                    // A vectorId of {"vectorId":"abc"} becomes "abc". JSON text without that key
                    // becomes "". Plain text such as "abc" makes the JSONObject constructor throw,
                    // so the value is kept.
                    try {
                        vectorId = (new JSONObject(vectorId)).optString("vectorId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    favorite.put("vectorId", vectorId);

                    JSONObject savedFavorite = new JSONObject();
                    savedFavorite.put("ref", favorite.optString("ref"));
                    savedFavorite.put("vectorId", favorite.optString("vectorId"));
                    savedFavorite.put("_id", favorite.optString("_id"));
                    savedFavorite.put("updatePushDisabled", favorite.optBoolean("updatePushDisabled"));
                    if (favorite.has("lastUpdateTime")) {
                        savedFavorite.put("lastUpdateTime", favorite.optLong("lastUpdateTime"));
                    }
                    favorites.put(savedFavorite);
                }
                // Every favorite is kept, in its original order, including those that are not
                // channel type; the channel-type ones were changed in place above.
                oldFavorites.put(favorite);
            }
            // Every local favorite is saved back, the channel-type ones with their vectorId
            // unwrapped above.
            LocalDataStore.saveFavorites(c, oldFavorites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("favorites", favorites);
        // recent played items
        JSONArray recentPlays = new JSONArray();
        try {
            JSONObject history = LocalDataStore.getHistory(c);
            // getJSONArray throws when the history has no recentPlayedChannels. recentPlays is
            // then sent empty and the history is not saved.
            JSONArray recentPlayedChannels = history.getJSONArray("recentPlayedChannels");
            for (int i = 0; i < recentPlayedChannels.length(); i++) {
                JSONObject record = recentPlayedChannels.getJSONObject(i);
                if (AppUtils.isChannelType(record.optString("type"))) {
                    // Unwrap a vectorId stored as a JSON string
                    String vectorId = record.optString("vectorId");
                    try {
                        vectorId = (new JSONObject(vectorId)).optString("vectorId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    record.put("vectorId", vectorId);
                    
                    JSONObject savedRecord = new JSONObject();
                    savedRecord.put("ref", record.optString("ref"));
                    savedRecord.put("vectorId", record.optString("vectorId"));
                    savedRecord.put("_id", record.optString("_id"));
                    if (record.has("lastUpdateTime")) {
                        savedRecord.put("lastUpdateTime", record.optLong("lastUpdateTime"));
                    }
                    recentPlays.put(savedRecord);
                }
            }
            // The save is posted to LocalDataStore's own thread with the whole history object,
            // which includes the entries changed in place above.
            LocalDataStore.postToLocalThread(new Runnable() {
                @Override
                public void run() {
                    LocalDataStore.saveHistory(c, history);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("recentPlays", recentPlays);
        // live reminders
        JSONArray liveReminders = new JSONArray();
        try {
            // Reminders follow the favorites pattern but send no lastUpdateTime.
            JSONArray localReminders = LocalDataStore.getReminders(c);
            for (int i = 0; i < localReminders.length(); i++) {
                JSONObject reminder = localReminders.getJSONObject(i);
                if (AppUtils.isChannelType(reminder.optString("type"))) {
                    // Unwrap a vectorId stored as a JSON string
                    String vectorId = reminder.optString("vectorId");
                    try {
                        vectorId = (new JSONObject(vectorId)).optString("vectorId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reminder.put("vectorId", vectorId);

                    JSONObject savedReminder = new JSONObject();
                    savedReminder.put("ref", reminder.optString("ref"));
                    savedReminder.put("vectorId", reminder.optString("vectorId"));
                    savedReminder.put("_id", reminder.optString("_id"));
                    liveReminders.put(savedReminder);
                }
            }
            // As with favorites, the whole reminder list is saved back, not only the channel
            // entries.
            LocalDataStore.saveReminders(c, localReminders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("liveReminders", liveReminders);
        // user interests
        JSONArray interests = new JSONArray();
        JSONArray localInterests = UserPrefs.getInterests(c);
        for (int i = 0; i < localInterests.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so those entries are
            // skipped.
            JSONObject interest = localInterests.optJSONObject(i);
            if (interest != null) {
                interests.put(interest);
            }
        }
        params.put("interests", interests);
    }

    /**
     * Adds the seconds spent in four standby buckets over the last 24 hours, then logs the whole
     * params map to TvAnalytics. Inside launchSync, that map already holds the metadata and
     * library fields. Nothing is added or logged below API 28, the level that introduced
     * STANDBY_BUCKET_CHANGED and queryEventsForSelf, or when less than a day has passed since the
     * last log.
     */
    private static void putUsageStats(Context context, final Map<String, Object> params) {
        long nowTimeMillis = System.currentTimeMillis();
        long lastLogTimeMillis = AppPrefs.getLastAppBucketLogTime(context);
        // Log daily once
        if (Build.VERSION.SDK_INT >= 28
                && nowTimeMillis - lastLogTimeMillis > AlarmManager.INTERVAL_DAY) {
            // The time is stored before the query, so a failure later in this method still waits a
            // day before the next attempt.
            AppPrefs.setLastAppBucketLogTime(context, nowTimeMillis);
        } else {
            return;
        }
        // Number of used time by app bucket
        long activeTime = 0;
        long frequentTime = 0;
        long rareTime = 0;
        long workingTime = 0;
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(
                Context.USAGE_STATS_SERVICE);
        UsageEvents usageEvents = usageStatsManager.queryEventsForSelf(
                nowTimeMillis - AlarmManager.INTERVAL_DAY, nowTimeMillis);
        UsageEvents.Event nextUsageEvent = new UsageEvents.Event();
        // 0 means no earlier bucket event has been seen, so the first event credits nothing.
        long prevTimeStamp = 0;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(nextUsageEvent);
            if (nextUsageEvent.getEventType() == UsageEvents.Event.STANDBY_BUCKET_CHANGED) {
                int standbyBucket = nextUsageEvent.getAppStandbyBucket();
                long timeRange = 0;
                // Each event credits the time since the previous event to the bucket named by the
                // current event. For example, ACTIVE at 0 ms, FREQUENT at 3,600,000 ms and ACTIVE
                // at 5,400,000 ms give frequentTime 3,600,000 and activeTime 1,800,000. The time
                // before the first event and after the last one is not counted.
                if (prevTimeStamp != 0) {
                    timeRange = nextUsageEvent.getTimeStamp() - prevTimeStamp;
                }
                prevTimeStamp = nextUsageEvent.getTimeStamp();
                // Buckets other than these four, such as restricted, are ignored.
                switch (standbyBucket) {
                    case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                        activeTime += timeRange;
                        break;
                    case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                        frequentTime += timeRange;
                        break;
                    case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                        workingTime += timeRange;
                        break;
                    case UsageStatsManager.STANDBY_BUCKET_RARE:
                        rareTime += timeRange;
                        break;
                }
            }
        }
        // Integer division to whole seconds. In the example above, active becomes 1800 and
        // frequent becomes 3600.
        params.put("activeTime", activeTime / 1000);
        params.put("frequentTime", frequentTime / 1000);
        params.put("rareTime", rareTime / 1000);
        params.put("workingTime", workingTime / 1000);
        TvAnalytics.logUserEvents(context, params);
    }

    /**
     * Also rewrites the local favorites, history and reminders through putUserLibrary. The reply
     * is ignored.
     */
    public static void updateUserLibrary(Context context) {
        final Map<String, Object> params = new ArrayMap<>();
        putUserLibrary(context, params);
        String url = buildBaseUrl(context) + "&funcs=updateUserLibrary";
        postForm(url, params, null);
    }

    /**
     * Sends metadata, the library and usage stats in one request. Their order matters, because
     * putUsageStats logs everything already in params. The reply's launchSync object provides
     * favorites, recentPlays and liveReminders arrays for LocalDataStore. optJSONArray hands over
     * null for any array that is missing.
     */
    public static void launchSync(Context c) {
        final Map<String, Object> params = new ArrayMap<>();
        putUserMetadata(c, params);
        putUserLibrary(c, params);
        putUsageStats(c, params);
        String url = buildBaseUrl(c) + "&funcs=launchSync";
        postForm(url, params, new ApiCallback(c, false) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject syncResult = payload.getJSONObject("launchSync");
                    LocalDataStore.pruneFavorites(c, syncResult.optJSONArray("favorites"));
                    LocalDataStore.mergeRecentPlayed(c, syncResult.optJSONArray("recentPlays"));
                    LocalDataStore.syncReminders(c, syncResult.optJSONArray("liveReminders"));
                    // This has its own try, so a reply without geolocation still applies the three
                    // list updates above.
                    try {
                        JSONObject geolocation = syncResult.getJSONObject("geolocation");
                        AppPrefs.setGeolocation(c, geolocation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores reply.getPointsInfo in AppPrefs. optJSONObject passes null when that key is missing.
     */
    public static void loadPointsInfo(Context c) {
        String url = buildBaseUrl(c) + "&funcs=getPointsInfo";
        getWithParams(url, null, new ApiCallback(c) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject pointsInfo = payload.optJSONObject("getPointsInfo");
                    AppPrefs.setPointsInfo(c, pointsInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same request as loadPointsInfo, but leaves the reply to the caller.
     */
    public static void fetchPointsInfo(Context context, Callback callback) {
        String url = buildBaseUrl(context) + "&funcs=getPointsInfo";
        getWithParams(url, null, callback);
    }

    /**
     * Sends a GET with the type and name; the caller's callback reads the reply.
     */
    public static void consumePoints(Context context, String type, String name, Callback callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        params.put("name", name);
        String url = buildBaseUrl(context) + "&funcs=consumePoints";
        getWithParams(url, params, callback);
    }

    // Invite Friend
    public static void loadInvitationInfo(Context c) {
        // Stores the invitation info on every success. The code field is copied only when no code
        // is stored yet, so an existing code is never replaced.
        String url = buildBaseUrl(c) + "&funcs=getInvitationInfo";
        getWithParams(url, null, new ApiCallback(c) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject info = payload.getJSONObject("getInvitationInfo");
                    AppPrefs.setUserInvitationInfo(c, info);
                    if (AppPrefs.getUserInvitationCode(c).equals("")) {
                        String invitationCode = info.optString("code");
                        AppPrefs.setUserInvitationCode(c, invitationCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the given code as a GET field; the caller handles the reply.
     */
    public static void inviteFriend(Context context, String invitationCode, Callback callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("invitationCode", invitationCode);
        String url = buildBaseUrl(context) + "&funcs=inviteFriend";
        getWithParams(url, params, callback);
    }

    // Daily Login Reward
    public static void claimDailyLogin(
            final Context context,
            final PointCenterFragment pointCenterFragment,
            final PersonalFragment personalFragment
    ) {
        // The offset sent to the server depends on the package string: 9 if it contains "_jp", -8
        // if it contains "_us", and 8 otherwise.
        int timeZoneOffset;
        if ("live.free.tv".contains("_jp")) {
            timeZoneOffset = 9;
        } else if ("live.free.tv".contains("_us")) {
            timeZoneOffset = -8;
        } else {
            timeZoneOffset = 8;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("target", AppPrefs.getUniqueUuid(context));
        params.put("timeZoneOffset", timeZoneOffset);
        String url = buildBaseUrl(context) + "&funcs=rewardPoints&action=dailyLogin";
        // On a reply with result.success true, the day count is read from onDay (0 when absent)
        // and stored. Both fragments are then updated on the UI thread, so both must be non-null
        // and context must be an Activity. The analytics event is logged from the callback thread.
        getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject rewardResult = payload.getJSONObject("rewardPoints").optJSONObject("result");
                    if (rewardResult != null && rewardResult.optBoolean("success", false)) {
                        int continuousDays = rewardResult.optInt("onDay");
                        AppPrefs.setUserContinueLoginDay(context, continuousDays);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pointCenterFragment.showDailyLoginCalendar(continuousDays);
                                pointCenterFragment.refreshPoints();
                                personalFragment.showDailyLoginNotification(context, continuousDays);
                                personalFragment.refreshPointsFromServer();
                            }
                        });
                        // Analytics: user login chain record
                        TvAnalytics.logDailyLogin(context, continuousDays);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * type is sent as the action. An earn-points analytics event is logged only when
     * result.success is true; optBoolean defaults to false when the flag is absent.
     */
    public static void rewardPoints(final Context context, final String type) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("target", AppPrefs.getUniqueUuid(context));
        params.put("action", type);
        String url = buildBaseUrl(context) + "&funcs=rewardPoints";
        getWithParams(url, params, new ApiCallback(context, false) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject rewardResult = payload.getJSONObject("rewardPoints").optJSONObject("result");
                    if (rewardResult != null && rewardResult.optBoolean("success", false)) {
                        TvAnalytics.logEventEarnPoints(context, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the video id only when radio is "video". Any other type posts at channel level. radio
     * must not be null, since equals is called on it.
     */
    public static void postComment(
            Context context,
            String radio,
            String channelId,
            String videoId,
            String body,
            Callback callback
    ) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", radio);
        params.put("channel", channelId);
        if (radio.equals("video")) {
            params.put("video", videoId);
        }
        params.put("content", body);
        String url = buildBaseUrl(context) + "&funcs=postComment";
        postForm(url, params, callback);
    }

    /**
     * Same fields as postComment, plus replyTo for the parent comment and atUuid for the user
     * being answered.
     */
    public static void postCommentReply(
            Context context,
            String radio,
            String channelId,
            String videoId,
            String content,
            String replyId,
            String toUuid,
            Callback callback
    ) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", radio);
        params.put("channel", channelId);
        if (radio.equals("video")) {
            params.put("video", videoId);
        }
        params.put("replyTo", replyId);
        params.put("content", content);
        params.put("atUuid", toUuid);
        String url = buildBaseUrl(context) + "&funcs=postCommentReply";
        postForm(url, params, callback);
    }

    /**
     * Posts the thread request with the same type, channel and video rules as postComment.
     */
    public static void fetchCommentThread(
            Context context,
            String radio,
            String channelId,
            String videoId,
            Callback callback
    ) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", radio);
        params.put("channel", channelId);
        if (radio.equals("video")) {
            params.put("video", videoId);
        }
        String url = buildBaseUrl(context) + "&funcs=getCommentThread";
        postForm(url, params, callback);
    }

    /**
     * Same as fetchCommentThread, plus replyTo to pick the parent comment.
     */
    public static void fetchCommentReplies(
            Context context,
            String radio,
            String channelId,
            String videoId,
            String replyId,
            Callback callback
    ) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("type", radio);
        params.put("channel", channelId);
        if (radio.equals("video")) {
            params.put("video", videoId);
        }
        params.put("replyTo", replyId);
        String url = buildBaseUrl(context) + "&funcs=getCommentReplies";
        postForm(url, params, callback);
    }

    /**
     * Sends cancel=1 only when isCancel is true; a plain like sends no cancel field. The reply is
     * not read here.
     */
    public static void likeComment(
            Context context,
            String radio,
            String channelId,
            String videoId,
            String commentId,
            boolean isCancel
    ) {
        final Map<String, Object> params = new ArrayMap<>();
        params.put("type", radio);
        params.put("channel", channelId);
        if (radio.equals("video")) {
            params.put("video", videoId);
        }
        params.put("messageId", commentId);
        if (isCancel) {
            params.put("cancel", 1);
        }
        String url = buildBaseUrl(context) + "&funcs=likeComment";
        getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportFailure(
                    Request request,
                    Response response,
                    String result,
                    Throwable e
            ) {
                super.reportFailure(request, response, result, e);
                // Passes the request to onRetry2 while retryCount is below 2, and stops passing it
                // on after that.
                if (retryCount < 2) {
                    onRetry2(request, this);
                }
            }
        });
    }

    /**
     * Sends the report as a GET. Failures go to onRetry2 while retryCount is below 2, the same as
     * likeComment.
     */
    public static void reportComment(Context context, String commentId, String extra) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("messageId", commentId);
        params.put("reason", extra);
        String url = buildBaseUrl(context) + "&funcs=reportComment";
        getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportFailure(
                    Request request,
                    Response response,
                    String result,
                    Throwable e
            ) {
                super.reportFailure(request, response, result, e);
                if (retryCount < 2) {
                    onRetry2(request, this);
                }
            }
        });
    }

    // Search suggestion
    private static String buildSearchSuggestUrl(Context c) {
        String baseUrl = buildBaseUrl(c);
        return baseUrl + "&funcs=getSearchSuggestion";
    }

    /**
     * Queries of length 0 to 2 ask only Bing, using BingSuggestShortCallback. A query of exactly 2
     * characters also calls the service, but that callback only reports, so nothing is shown from
     * it. Longer queries ask both sources, and each reply reaches the fragment separately with its
     * own source tag. fragment must be a SearchFragment, and query must be non-null.
     */
    public static void loadSearchSuggestions(Context context, Fragment fragment, String query, int pageIndex) {
        // Both requests read this map when they are sent, so they carry the same fields. mkt=zh-TW
        // is added only when the package string contains "_us" and the query contains CJK text.
        Map<String, Object> params = new ArrayMap<>();
        if ("live.free.tv".contains("_us")) {
            if (AppUtils.containsCjk(query)) {
                params.put("mkt", "zh-TW");
            }
        }
        params.put("q", query);
        if (query.length() <= 2) {
            // Short queries: Bing suggestions

            Callback bingSuggestShortCallback = new BingSuggestShortCallback(context, fragment, pageIndex);
            getWithParams(ServerOrigin.apply("https://api.bing.com/qsonhs.aspx?"), params, bingSuggestShortCallback);
            // 2 characters => api as well
            if (query.length() == 2) {

                // Only the base ApiCallback handling runs here; the reply is not passed on to the
                // fragment.
                Callback searchApiSuggestCallback = new ApiCallback(context) {
                    @Override
                    public void reportSuccess(Request request, Response response, String result) {
                        super.reportSuccess(request, response, result);
                    }
                };
                getWithParams(buildSearchSuggestUrl(context), params, searchApiSuggestCallback);
            }
        } else {
            // Longer queries: suggestions from both the api and Bing
            Callback searchApiSuggestCallback = new SearchApiSuggestCallback(context, fragment, pageIndex);
            getWithParams(buildSearchSuggestUrl(context), params, searchApiSuggestCallback);

            Callback bingSuggestFullCallback = new BingSuggestFullCallback(context, fragment, pageIndex);
            getWithParams(ServerOrigin.apply("https://api.bing.com/qsonhs.aspx?"), params, bingSuggestFullCallback);
        }
    }

    // Dynamic Related Videos
    public static void fetchRelatedVideos(Context c, JSONObject item, String to, Callback callback) {
        // A null item sends nothing, so the callback is never invoked.
        if (item == null) {
            return;
        }
        // If item has no action.instantPlay object, this empty object stays, and source and ref
        // are sent as "" because optString returns "" for missing keys.
        JSONObject action = new JSONObject();
        try {
            action = item.getJSONObject("action").getJSONObject("instantPlay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Map<String, Object> params = new ArrayMap<>();
        params.put("source", action.optString("source"));
        params.put("ref", action.optString("ref"));
        params.put("format", to);
        String url = buildBaseUrl(c) + "&funcs=getRelatedVideos";

        getWithParams(url, params, callback);
    }

    /**
     * Only builds the URL; the caller sends the request.
     */
    public static String buildCastVoteUrl(Context c) {
        String baseUrl = buildBaseUrl(c);
        return baseUrl + "&funcs=castVote";
    }

    /**
     * Only builds the URL; the caller sends the request.
     */
    public static String buildScoreboardUrl(Context c) {
        String baseUrl = buildBaseUrl(c);
        return baseUrl + "&funcs=getScoreboard";
    }

    // In App Messaging center
    public static void fetchPushMessages(Context c, Callback callback) {
        // Posts the user profile as JSON text to the push message request; the caller's callback
        // reads the reply.
        Map<String, Object> params = new ArrayMap<>();
        params.put("preferences", UserPrefs.buildUserProfile(c).toString());
        String url = buildBaseUrl(c) + "&funcs=getPushMessages";
        postForm(url, params, callback);
    }

    /**
     * Used by loadVector's geolocation lookup, which sends a GET to it with no extra fields.
     */
    private static String buildUserGeolocationUrl(Context c) {
        String baseUrl = buildBaseUrl(c);
        return baseUrl + "&funcs=getUserGeolocation";
    }

    // Whether a search redirect carries the ids needed to open it
    private static boolean isRedirectUsable(JSONObject redirect) {
        // A null redirect is rejected here before optString is called on it.
        if (redirect == null) {
            return false;
        }
        // For example, {"type":"vector","ref":"r1"} is usable, but {"type":"section","ref":"r1"}
        // is not, because it lacks vectorId. Unknown types return false.
        String type = redirect.optString("type");
        if (type.equals("vector")) {
            return !redirect.optString("ref").isEmpty();
        } else if (type.equals("section") || type.equals("category")) {
            String ref = redirect.optString("ref");
            String vectorId = redirect.optString("vectorId");
            return !ref.isEmpty() && !vectorId.isEmpty();
        } else if (type.equals("interest")) {
            return !redirect.optString("interestId").isEmpty();
        }
        return false;
    }

    // Shorten url
    public static void shortenUrl(Context c, String originalUrl, Callback callback) {
        // Posts the url to the service; the caller's callback receives the reply.
        Map<String, Object> params = new ArrayMap<>();
        params.put("url", originalUrl);
        String apiUrl = buildBaseUrl(c) + "&funcs=shortenUrl";
        postForm(apiUrl, params, callback);
    }

    // External link hosts
    public static void loadExternalLinkHosts(Context c) {
        // type=text is part of the URL itself, not a map entry. The reply's items array is stored
        // in AppPrefs, and a missing array is caught and nothing is stored.
        String url = buildBaseUrl(c) + "&funcs=getExternalLinkHosts&type=text";
        getWithParams(url, null, new ApiCallback(c) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    JSONObject payload = new JSONObject(result);
                    JSONObject resObj = payload.getJSONObject("getExternalLinkHosts");
                    AppPrefs.setExternalLinkHostList(c, resObj.getJSONArray("items"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Push history
    public static void fetchPushHistory(Context c, int limit) {
        // This endpoint is separate from buildBaseUrl, so none of the device or user fields are
        // sent. It rebuilds the local push history from the reply. The history is replaced with
        // the converted list, and the update time is stored.
        StringBuilder urlBuilder = new StringBuilder(ServerOrigin.apply("https://web.videoapp.example/getPushHistory"));
        // The first match among "tw", "us" and "jp" in the package string sets the country; if
        // none matches, no country is added.
        if ("live.free.tv".contains("tw")) {
            urlBuilder.append("?country=tw");
        } else if ("live.free.tv".contains("us")) {
            urlBuilder.append("?country=us");
        } else if ("live.free.tv".contains("jp")) {
            urlBuilder.append("?country=jp");
        }
        // "limit" starts the query with '?' when no country was added, and follows it with '&'
        // otherwise.
        if (limit > 0) {
            // For example, limit 20 gives "…?limit=20" with no country, or "…?country=tw&limit=20"
            // with one. A limit of 0 or less is left out.
            urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&").append("limit=").append(limit);
        }
        getWithParams(urlBuilder.toString(), null, new ApiCallback(c) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    // getJSONArray throws when the key is missing or not an array, so the catch
                    // runs and the stored history stays unchanged.
                    JSONArray pushHistory = new JSONObject(result).getJSONArray("getPushHistory");
                    if (pushHistory != null) {
                        JSONArray items = new JSONArray();
                        // Iterate in reverse order
                        for (int i = pushHistory.length() - 1; i >= 0; i--) {
                            // The reply is walked from the last index back to 0, so the last entry
                            // on the server comes first in the stored list. Entries that are not
                            // objects are skipped.
                            JSONObject pushItem = pushHistory.optJSONObject(i);
                            if (pushItem != null) {
                                JSONObject pushContent = new JSONObject();
                                // Put title
                                String pushTitle = pushItem.optString("title");
                                pushContent.put("title", pushTitle);
                                // Set pushInfoId
                                String pushInfoId = pushItem.optString("pushInfoId");
                                pushContent.put("pushInfoId", pushInfoId);
                                // Action or non-action push
                                String url = pushItem.optString("url");
                                // A uri is added only when url is non-empty. Entries without one
                                // are stored with no "uri" key.
                                if (!url.equals("")) {
                                    // The push url goes after "link=" exactly as received. title
                                    // and pushInfoId are added with AppUtils.appendQueryParam, and
                                    // only when they are non-empty.
                                    url = "mbfreetv://open?link=" + url;
                                    if (!pushTitle.equals("")) {
                                        url = AppUtils.appendQueryParam(url, "title", pushTitle);
                                    }
                                    if (!pushInfoId.equals("")) {
                                        url = AppUtils.appendQueryParam(url, "pushInfoId", pushInfoId);
                                    }
                                    // Add a channel id per region
                                    if ("live.free.tv".contains("us")) {
                                        // US builds attach this fixed channel id and JP builds
                                        // attach the one below; any other build attaches none.
                                        String usExtensionId = "channel:44f6c61521cec4ac4fd1b5844134add5";
                                        url = AppUtils.appendQueryParam(url, "channelId", usExtensionId);
                                    } else if ("live.free.tv".contains("jp")) {
                                        String jpExtensionId = "channel:5976679f45d4ec607113596c1e4cf3a6";
                                        url = AppUtils.appendQueryParam(url, "channelId", jpExtensionId);
                                    }
                                    pushContent.put("uri", url);
                                }
                                // Put image for dialog
                                String pushImage = pushItem.optString("thumbnail");
                                pushContent.put("image", pushImage);
                                // Time
                                long pushTime = 1000L * pushItem.optLong("created");
                                // created is read in seconds and stored in milliseconds, so 1234
                                // becomes 1234000. A missing value gives 0.
                                pushContent.put("time", pushTime);
                                // Every entry is stored as already checked and as breaking_news,
                                // whatever the server sent.
                                pushContent.put("isChecked", true);
                                pushContent.put("category", "breaking_news");
                                items.put(pushContent);
                            }
                        }
                        PushManager.getInstance().setHistory(c, items);
                        AppPrefs.setUserPushCenterUpdatedTime(c, System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
