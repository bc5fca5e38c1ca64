/*
 * Static helpers shared across the app. Feed JSON is filtered, normalized and cut into grid rows
 * by filterAndPrepareItems, then addRowForType and parseSections turn each entry into a FeedItem.
 * Share, favorite, reminder, alarm and follow bindings write to LocalDataStore and scheduling
 * services and keep toggle state in a view tag. The image loaders set up Picasso requests with
 * sizing, caching and bitmap format. Static fields carry state between calls: two shared view
 * pools, the last Toast, one reused TypedValue and a memory reading taken once. JSON failures are
 * mostly caught and printed rather than thrown.
 */
package live.free.tv.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.synelix.commonlib.CommonLibHelper;
import org.greenrobot.eventbus.EventBus;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.balloon.SnackbarHelper;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.Comment;
import live.free.tv.classes.Episode;
import live.free.tv.classes.LinkTouchListener;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.fennetia.FenneTiaCarouselItem;
import live.free.tv.fennetia.FenneTiaManager;
import live.free.tv.items.CarouselItem;
import live.free.tv.items.DividerItem;
import live.free.tv.items.EmptyItem;
import live.free.tv.items.FeedItem;
import live.free.tv.items.GridRowItem;
import live.free.tv.items.InterestItem;
import live.free.tv.items.MarginItem;
import live.free.tv.items.MediaItem;
import live.free.tv.items.MoreItem;
import live.free.tv.items.PostItem;
import live.free.tv.items.ProgramItem;
import live.free.tv.items.SearchOptionsItem;
import live.free.tv.items.VectorCard;
import live.free.tv.items.VectorItem;
import live.free.tv.items.VectorItemCard;
import live.free.tv.push.PushManager;
import live.free.tv.services.ConnectionChangeReceiver;
import live.free.tv.services.events.DialogShownEvent;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Holds the toast shown most recently so replaceToast can cancel it before showing the next
     * one; messages replace each other instead of queuing.
     */
    private static Toast lastToast;

    /**
     * Any RecyclerView given one of these pools reuses row views with every other list holding the
     * same pool. The prefill methods set per-type caps: view types 1 to 12 for the main pool and 1
     * to 4 for the side pool.
     */
    private static RecyclerView.RecycledViewPool mainViewPool = new RecyclerView.RecycledViewPool();
    private static RecyclerView.RecycledViewPool sideViewPool = new RecyclerView.RecycledViewPool();

    /**
     * No views are created here. It only raises the recycled-view cap for view types 1 through 12,
     * so a count of 5 lets up to 5 idle views of each type wait for reuse. Types outside that
     * range keep the pool's default cap.
     */
    public static void prefillMainPool(int count) {
        for (int i = 1; i <= 12; i++) {
            mainViewPool.setMaxRecycledViews(i, count);
        }
    }

    /**
     * Same as prefillMainPool but covers only view types 1 to 4 of the side pool.
     */
    public static void prefillSidePool(int count) {
        for (int i = 1; i <= 4; i++) {
            sideViewPool.setMaxRecycledViews(i, count);
        }
    }

    public static RecyclerView.RecycledViewPool getMainViewPool() {
        return mainViewPool;
    }

    public static RecyclerView.RecycledViewPool getSideViewPool() {
        return sideViewPool;
    }

    /**
     * Fetches one assigned in-app ad by id, or the default ad config when no id is stored. Both
     * paths fall back to the cached ad when the fetch reports a referrer failure and nothing is
     * loaded yet. The context is cast to Activity, so it must be one.
     */
    public static void handleIaaLaunch(final Context context) {
        // Listener used only by the cached fallback. A clicked url opens in a matching app when
        // AppChecker finds one, otherwise in the in-app web dialog, and CommonLibHelper.init()
        // runs after either. Returning true reports the url as handled.
        final CommonLibHelper.LinkWebViewClient listener = new CommonLibHelper.LinkWebViewClient() {
            @Override
            public boolean handleUrl(Activity activity, String url) {
                if (!AppChecker.openWithApp(context, url)) {
                    DialogFactory.createWebViewDialog(context, null, url, "inAppBrowser").show();
                }
                CommonLibHelper.init();
                return true;
            }

            @Override
            public void onReferrerReceived(String referrer) {
                // The super call runs first, so the base class handles the referrer before the
                // dialog-shown event is posted and logged.
                super.onReferrerReceived(referrer);
                EventBus.getDefault().post(new DialogShownEvent());
                TvAnalytics.logDialogShow(context, "iaa");
            }
        };
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no id is assigned. handlePushIntent stores an id under this key when a remote
        // push carries iaaId.
        int iaaId = sharedPref.getInt("iaaId", -1);
        if (iaaId != -1) {
            //load assigned iaa
            sharedPref.edit().putInt("iaaId", -1).apply();
            // The stored id is cleared before the fetch starts, so an assigned ad is tried only
            // once; the next launch uses the default config even if this fetch fails.
            CommonLibHelper.fetchIaaById((Activity) context, iaaId, new CommonLibHelper.LinkWebViewClient() {
                @Override
                public void onReferrerFailed() {
                    // The fallback is skipped when an ad is already loaded, so a failed fetch
                    // never replaces it.
                    if (!CommonLibHelper.isIaaLoaded()) {
                        CommonLibHelper.loadCachedIaa(context, listener, false);
                    }
                }
            });
        } else {
            //load default iaa config
            JSONObject variable = new JSONObject();
            // These four values are sent as variables for the config fetch. If a put fails, the
            // exception is printed and the fetch still goes out with the fields added so far.
            try {
                variable.put("isUnlock", AppPrefs.isUnlock(context));
                variable.put("groupId", AppPrefs.getGroupId(context));
                variable.put("adGroupId", AppPrefs.getAdGroupId(context));
                variable.put("playedMinutes", AppPrefs.getAccumulatedPlayedMinute(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonLibHelper.fetchIaaConfig((Activity) context, variable, new CommonLibHelper.LinkWebViewClient() {
                @Override
                public void onReferrerFailed() {
                    if (!CommonLibHelper.isIaaLoaded()) {
                        CommonLibHelper.loadCachedIaa(context, listener, false);
                    }
                }
            });
        }
    }

    /**
     * Loads and shows an ad at once, with the same url handling and logging as the launch fallback
     * listener and no fetch by id or config first.
     */
    public static void showIaaAd(final Context context) {
        CommonLibHelper.LinkWebViewClient listener = new CommonLibHelper.LinkWebViewClient() {
            @Override
            public boolean handleUrl(Activity activity, String url) {
                if (!AppChecker.openWithApp(context, url)) {
                    DialogFactory.createWebViewDialog(context, null, url, "inAppBrowser").show();
                }
                CommonLibHelper.init();
                return true;
            }

            @Override
            public void onReferrerReceived(String referrer) {
                super.onReferrerReceived(referrer);
                EventBus.getDefault().post(new DialogShownEvent());
                TvAnalytics.logDialogShow(context, "iaa");
            }
        };
        CommonLibHelper.loadIaa(context, listener);
    }

    /**
     * Returns coming by default and advanced for unlocked users. The check on the literal package
     * string runs last, so when that string contains _tw the result is basic even for unlocked
     * users.
     */
    public static String getAbTestGroup(Context context) {
        String abGroup = "coming";
        if (AppPrefs.isUnlock(context)) {
            abGroup = "advanced";
        }
        if ("live.free.tv".contains("_tw")) {
            abGroup = "basic";
        }
        return abGroup;
    }

    /**
     * Returns ANDROID_ID, prefixed with emulator: when any Build field matches one of the emulator
     * or generic-build markers, so ids from emulators stay apart from device ids downstream. The
     * PRODUCT check for sdk also matches anything the sdk_google and sdk_x86 checks would.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ((Build.BRAND.startsWith(GENERIC) && Build.DEVICE.startsWith(GENERIC))
                || Build.FINGERPRINT.startsWith(GENERIC)
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.BOARD.contains("QC_Reference_Phone"))
            id = "emulator:" + id;
        return id;
    }

    /**
     * Declared after getDeviceId, but as a compile-time constant it is inlined where it is used,
     * so the declaration order has no effect.
     */
    private final static String GENERIC = "generic";

    /**
     * Counts whole days since first launch, with the stored launch time in epoch seconds. Integer
     * division truncates, so 47 hours gives 1 and 72 hours gives 3.
     */
    public static int getDaysSinceInstall(Context context) {
        long currentTimeSec = System.currentTimeMillis() / 1000;
        long firstLaunchTimeSec = AppPrefs.getFirstLaunchTime(context);
        long secDiff = currentTimeSec - firstLaunchTimeSec;
        return (int) (secDiff / 86400);
    }

    /**
     * An install counts as old from 72 hours after first launch, the point where
     * getDaysSinceInstall reaches 3.
     */
    public static boolean isOldInstall(Context context) {
        return getDaysSinceInstall(context) >= 3;
    }

    /**
     * Adds one day before pinning the time to 19:00:00 local time, so month and year rollover are
     * handled by Calendar. MILLISECOND is not reset, so the current milliseconds carry into the
     * result.
     */
    public static long getTomorrowSevenPmMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long tomorrowSevenPmMillis = calendar.getTimeInMillis();
        return tomorrowSevenPmMillis;
    }

    /**
     * Today's 19:00:00 local time, which may already be in the past, so callers must compare it
     * with now. Milliseconds carry over from the current time.
     */
    public static long getTodaySevenPmMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todaySevenPmMillis = calendar.getTimeInMillis();
        return todaySevenPmMillis;
    }

    /**
     * Processes a launch intent once. Local and remote push payloads are logged, counted and mark
     * the push center checked; remote data can also store an ad id and route scheme links. Finally
     * the intent's own data Uri is routed through SchemeRouter, and that result is returned.
     */
    public static boolean handlePushIntent(Context context, Intent intent) {
        // A handled intent returns false, which callers can't tell apart from a Uri that did not
        // route.
        if (intent.hasExtra("handled"))
            return false;
        //append referrer
        Uri uri = intent.getData();

        //get local push data
        String localPushData = intent.getStringExtra("localPushData");
        // A malformed local payload only skips logging and counting; the routing of the data Uri
        // below still runs.
        if (localPushData != null) {
            try {
                TvAnalytics.logLocalPushOpen(context, AppUtils.jsonToMap(new JSONObject(localPushData)));
                AppPrefs.incrementAccumulatedPushOpenCount(context);
                PushManager.getInstance().markAllChecked(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //get remote push data
        String remotePushData = intent.getStringExtra("remotePushData");
        if (remotePushData != null) {
            try {
                JSONObject obj = new JSONObject(remotePushData);
                TvAnalytics.logRemotePushOpen(context, AppUtils.jsonToMap(obj));
                AppPrefs.incrementAccumulatedPushOpenCount(context);
                PushManager.getInstance().markAllChecked(context);
                // The data field is itself a JSON string inside the payload. If it can't be
                // parsed, the exception skips the rest of the remote block but not the Uri routing
                // after it.
                JSONObject data = new JSONObject(obj.optString("data"));
                if (data.length() != 0) {
                    //check iaa id
                    int iaaId = data.optInt("iaaId", -1);
                    // Stored here for handleIaaLaunch to pick up and clear on the next launch.
                    if (iaaId != -1)
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("iaaId", iaaId).apply();

                    //handle scheme
                    String schemePlay = data.optString("scheme_play");
                    // Each scheme key is routed only when it starts with its own prefix, so for
                    // example a scheme_play value holding an open link is ignored.
                    // openPlayerFromPush is put on the intent before routing, so it is already set
                    // while the router runs.
                    if (schemePlay.startsWith("mbfreetv://play?")) {
                        Uri playUri = Uri.parse(schemePlay);
                        intent.putExtra("openPlayerFromPush", true);
                        SchemeRouter.handleUri(context, playUri);
                    }
                    String schemeOpen = data.optString("scheme_open");
                    if (schemeOpen.startsWith("mbfreetv://open?")) {
                        SchemeRouter.handleUri(context, Uri.parse(schemeOpen));
                    }
                    String schemeNavigate = data.optString("scheme_navigate");
                    if (schemeNavigate.startsWith("mbfreetv://navigate?")) {
                        SchemeRouter.handleUri(context, Uri.parse(schemeNavigate));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The intent's own Uri with host play also marks the player as opened from push; that
            // Uri is then routed again just below.
            if (uri != null && uri.getHost() != null && uri.getHost().equals("play")) {
                intent.putExtra("openPlayerFromPush", true);
            }
        }

        // Only the intent's data Uri decides the return value; scheme links routed from the
        // payload do not affect it.
        boolean hasHandled = false;
        if (uri != null) {
            hasHandled = SchemeRouter.handleUri(context, uri);
        }
        // Set even when nothing routed, so a redelivered intent is never processed twice.
        intent.putExtra("handled", true);
        return hasHandled;
    }

    /**
     * True within three minutes (180000 ms) of the last return from an ad. A stored timestamp in
     * the future gives a negative difference, which also counts as recent.
     */
    public static boolean wasRecentlyPrompted(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastDropOffTimestamp = AppPrefs.getLastReturnFromAdTimestamp(context);
        long timePassed = currentTime - lastDropOffTimestamp;
        return timePassed <= (1000 * 60 * 3);
    }

    /**
     * Empty strings return false. Character.isDigit accepts any Unicode decimal digit, so
     * full-width digits pass while a sign, dot or space fails.
     */
    public static boolean isAllDigits(String s){
        if (s.length() == 0) return false;
        for (int i=0; i<s.length(); i++){
            char c = s.charAt(i);
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Reads a file from app-private storage line by line. readLine drops line breaks and they are
     * not put back, so a file holding a, newline, b returns ab. A missing file or any read error
     * returns the empty string, never null.
     */
    public static String readInternalFile(Context context, String fileName) {
        String content = "";
        // Checked first so a missing file returns empty without openFileInput throwing.
        File file = context.getFileStreamPath(fileName);
        if (file != null && file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                FileInputStream fis = context.openFileInput(fileName);
                bufferedReader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringBuilder = new StringBuilder();
                String temp;
                // Lines are appended with no separator between them.
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                content = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    /**
     * Overwrites the file in app-private storage, since MODE_PRIVATE replaces rather than appends.
     * Errors are printed, not thrown, so the caller can't tell that a write failed. Both this
     * writer and readInternalFile use the platform default charset.
     */
    public static void writeInternalFile(Context context, String fileName, String content) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            // The stream is owned by the writer, which closes both in the finally block.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(content);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * path is appended as is, so it must start with a slash. Callers pass paths ending in ?, so
     * appendQueryParam adds the first parameter with no divider.
     */
    public static String buildWebUrl(String path) {
        String rootPath = "http://web.streamhub.example/us";
        if ("live.free.tv".contains("_tw"))
            rootPath = "http://web.streamhub.example/tw";
        else if ("live.free.tv".contains("_jp"))
            rootPath = "http://web.streamhub.example/jp";
        return rootPath + path;
    }

    /**
     * The first value is always overwritten by one of the three branches below.
     */
    public static String getCopyrightUrl() {
        String url = "http://static.mediaco.example/inAppWeb/tv.copyright.info.android.html";
        if ("live.free.tv".contains("_tw")) {
            url = "http://static.mediaco.example/inAppWeb/tv.copyright.info.android.html";
        } else if ("live.free.tv".contains("_jp")) {
            url = "http://static.mediaco.example/inAppWeb/tv.copyright.info.android.ja.html";
        } else {
            url = "http://static.mediaco.example/inAppWeb/tv.copyright.info.android.en.html";
        }
        return url;
    }

    /**
     * Unless the literal package string contains _us, the page suffix comes from the locale
     * language: zh and ja have their own pages and every other language gets English.
     */
    public static String getFaqUrl() {
        if ("live.free.tv".contains("_us")) {
            return "https://www.streamhub.example/faq?nobanner";
        }
        String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
        String suffix = ".en.html";
        if (lang.equals("zh"))
            suffix = ".zh.html";
        else if (lang.equals("ja"))
            suffix = ".ja.html";
        return "http://static.mediaco.example/FAQ/android_tv_app/android.FAQ" + suffix;
    }

    /**
     * One TypedValue reused by every call to save allocation. Each call overwrites it, so the
     * resolved id has to be read before the next call.
     */
    private static TypedValue attrValue = null;

    /**
     * Creates the shared TypedValue once under the class lock; the inner check stops a second
     * allocation when two threads pass the outer check together. resolveAttribute follows
     * references because resolveRefs is true, and the resourceId it leaves is returned.
     */
    public static int resolveThemeAttrId(Context context, int attr) {
        if (attrValue == null) {
            synchronized (AppUtils.class) {
                if (attrValue == null) {
                    attrValue = new TypedValue();
                }
            }
        }
        context.getTheme().resolveAttribute(attr, attrValue, true);
        return attrValue.resourceId;
    }

    /**
     * On API 21 and above this returns the drawable named ic_stat_onesignal_default, below it the
     * launcher drawable. Both are looked up by name in this package, and getIdentifier gives 0
     * when no drawable has that name.
     */
    public static int getNotificationIconRes(Context context) {
        boolean useOldNotificationIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        int onesignalIconResId = context.getResources().getIdentifier("ic_stat_onesignal_default", "drawable", context.getPackageName());
        int appIconResId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        if (useOldNotificationIcon) return onesignalIconResId;
        return appIconResId;
    }

    /**
     * True only for users unlocked by time, and false whenever the literal package string contains
     * _tw.
     */
    public static boolean isPushAllowed(final Context context) {
        if ("live.free.tv".contains("_tw")) {
            return false;
        }
        if (AppPrefs.isUnlockByTime(context)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a JSON object whose keys are the package names of all launcher activities, each with
     * an empty string as value. A package with several launcher activities appears once, since put
     * replaces the earlier key. Failures for single entries are ignored.
     */
    public static JSONObject getInstalledLauncherApps(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List pkgAppsList = context.getPackageManager().queryIntentActivities( mainIntent, 0);
        JSONObject result = new JSONObject();
        Iterator itr = pkgAppsList.iterator();
        while(itr.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) itr.next();
            try {
                result.put(resolveInfo.activityInfo.packageName, "");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Tries the Facebook app first: getPackageInfo throws when it isn't installed, which moves to
     * opening the page url in a browser. If no activity handles that either, a try-again toast
     * replaces any toast on screen. Chinese-language devices get the zh page.
     */
    public static void openFacebookPage(final Context context) {
        String pageUrl = "https://www.facebook.com/streamhubapp";
        if (Locale.getDefault().getLanguage().equals("zh"))
            pageUrl = "https://www.facebook.com/streamhubapp.zh";
        try {
            // Only used to throw when the package is missing; the returned info is not read.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + pageUrl)));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
            } catch (Exception ex) {
                AppUtils.replaceToast(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Plain substring match against each keyword. An empty list lets every url through, while
     * empty entries are skipped so one blank entry can't match every url. For the list cdn plus an
     * empty entry, a url containing cdn returns true and any other returns false.
     */
    public static boolean matchesConfiguredKeyword(Context context, String url) {
        JSONArray urlWhiteList = AppPrefs.getPlayerWhitelist(context);
        // bypass if the whitelist is not set or empty
        if (urlWhiteList.length() == 0) return true;

        //check if it contains the whitelisted keywords in source url
        for (int i=0; i<urlWhiteList.length(); i++) {
            String keyword = urlWhiteList.optString(i);
            if (!keyword.equals("") && url.contains(keyword))
                return true;
        }

        return false;
    }

    /**
     * Builds a down and an up event at the view's center and dispatches both on a later turn of
     * the view's message queue. Both share one time 100 ms ahead of uptime, so the tap has zero
     * length. Width and height are read when this method runs, so a view not yet laid out taps at
     * 0,0.
     */
    public static void simulateTap(final View view) {
        long downTime = SystemClock.uptimeMillis() + 100;
        long eventTime = downTime;
        // x and y are the view's center in its own coordinates.
        float x = view.getWidth() / 2;
        // Integer division happens before the float conversion, so a 101-pixel height gives 50.0,
        // not 50.5.
        float y = view.getHeight() / 2;
        final MotionEvent downEvent = MotionEvent.obtain(
                downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent upEvent = MotionEvent.obtain(
                downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
        // Posting queues the dispatch behind work already waiting on the UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view!= null && downEvent != null)
                    view.dispatchTouchEvent(downEvent);
                if (view!= null && upEvent != null)
                    view.dispatchTouchEvent(upEvent);
            }
        });
    }

    /**
     * Tries the store app's market scheme, then the web listing; if neither resolves, the failure
     * is swallowed and nothing is shown.
     */
    public static void openPlayStoreListing(Context context) {
        final String appName = "live.free.tv";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Newlines become br tags first because Html.fromHtml treats raw line breaks as white space.
     * Each URLSpan is replaced by a ClickableSpan that opens its url in the in-app web dialog,
     * plus a blue color span over the same range with the same flags. The touch listener gets the
     * same builder that is set as text.
     */
    public static void setHtmlTextWithLinks(final Context context, TextView field, String content) {
        CharSequence seq = Html.fromHtml(content.replace("\n", "<br>"));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(seq);
        int len = seq.length();
        // The spans are collected before the loop, so removing each one inside the loop does not
        // disturb the iteration.
        URLSpan[] urls = strBuilder.getSpans(0, len, URLSpan.class);
        for(final URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DialogFactory.createWebViewDialog(context, null, span.getURL(), "inAppBrowser").show();
                }
            };
            ForegroundColorSpan color = new ForegroundColorSpan(context.getResources().getColor(R.color.freetv_blue));
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.setSpan(color, start, end, flags);
            // Removed after the new spans are placed, so the range and flags were read while it
            // was still attached and the default link handler no longer applies.
            strBuilder.removeSpan(span);
        }
        field.setText(strBuilder);
        field.setOnTouchListener(new LinkTouchListener(strBuilder));
    }

    /**
     * Adds name=value encoded as UTF-8 form data, so a space becomes +. The url comes back
     * unchanged when value is null or empty or the url already has the name after ? or &. Only &
     * or nothing is ever inserted, so the url must already hold a ?; a url ending in ? gets no
     * divider. Example: .../share/video? plus channel=abc gives .../share/video?channel=abc, and
     * the next call adds &video=....
     */
    public static String appendQueryParam(String url, String name, String value) {
        if (value == null || value.isEmpty() || url.contains("&" + name + "=") || url.contains("?" + name + "="))
            return url;   //do not proceed if the name parameter already exists

        String encodedName = name;
        String encodedValue = value;
        try {
            encodedName = URLEncoder.encode(name, "utf-8");
            encodedValue = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String divider = "&";
        // Reads the last character, so url must not be empty.
        if (url.substring(url.length() - 1).equals("?"))
            divider = "";
        return url + divider + encodedName + "=" + encodedValue;
    }

    /**
     * The value from getQueryParameter is escaped and then decoded once more. A % not followed by
     * two hex digits becomes %25 and every + becomes %2B, so URLDecoder keeps both as literal
     * characters instead of throwing or turning + into a space. Example: 50%+off comes back as
     * 50%+off, while %41 still decodes to A. Returns null when the parameter is absent.
     */
    public static String getDecodedQueryParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        if (value != null) {
            try {
                //ensure percent symbols are encoded
                value = value.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                //ensure plus symbols are encoded correctly
                value = value.replaceAll("\\+", "%2B");
                //Try to decode value
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Joins a random UUID and the current epoch millis with a dash: 36 UUID characters, a dash,
     * then the millisecond count.
     */
    public static String generateUniqueId() {
        long timemillis = Calendar.getInstance().getTimeInMillis();
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll(" ", "");
        String uniqueId = uuid + "-" + timemillis;
        return uniqueId;
    }

    /**
     * True only when the reward campaign is enabled and the device zone's raw offset lies between
     * Honolulu's and New York's, inclusive. Raw offsets ignore daylight saving, so the band is
     * UTC-10 to UTC-5 all year: a UTC-7 zone passes and UTC-4 does not. Any zone inside the band
     * passes.
     */
    public static boolean isUsTimezone(Context context) {
        boolean enable = AppPrefs.getRewardCampaignSettings(context).optBoolean("enable");
        TimeZone easternTimeZone = TimeZone.getTimeZone("America/New_York");
        int easternOffsetInMillis = easternTimeZone.getRawOffset();
        TimeZone hawaiiTimeZone = TimeZone.getTimeZone("Pacific/Honolulu");
        int hawaiiOffsetInMillis = hawaiiTimeZone.getRawOffset();
        TimeZone currentTimeZone = TimeZone.getDefault();
        int currentOffsetInMillis = currentTimeZone.getRawOffset();
        return enable && hawaiiOffsetInMillis <= currentOffsetInMillis && currentOffsetInMillis <= easternOffsetInMillis;
    }

    /**
     * Names with no branch, home included, get the home icon.
     */
    public static Drawable getTabIcon(Context context, String tabName) {
        int resId = R.drawable.home_tab_designer_icon;
        //overwrite icon items
        if (tabName.equals("pushCenter") || tabName.equals("inbox")) {
            resId = R.drawable.push_center_tab_designer_icon;
        } else if (tabName.equals("search")) {
            resId = R.drawable.search_tab_designer_icon;
        } else if (tabName.equals("personal")) {
            resId = R.drawable.personal_tab_designer_icon;
        } else if (tabName.equals("channels") || tabName.equals("dramas") || tabName.equals("programList")) {
            resId = R.drawable.short_video_tab_designer_icon;
        } else {
            //use default icon
        }
        return context.getDrawable(resId);
    }

    /**
     * Requires the literal package string to contain _jp, then both enable and
     * rewardTicketCampaignEnable in the stored settings; a missing key reads as false.
     */
    public static boolean isFortuneRewardActive(Context context) {
        if (!"live.free.tv".contains("_jp")) return false;
        FenneTiaManager fbMgr = FenneTiaManager.getInstance();
        JSONObject settings = FenneTiaManager.getSettings(context);
        boolean enable = settings.optBoolean("enable");
        boolean rewardEnable = settings.optBoolean("rewardTicketCampaignEnable");
        if (enable && rewardEnable) return true;
        return false;
    }

    /**
     * Filters a feed JSON array recursively. It drops non-objects, items whose appVer.android
     * range excludes getMinAppVersion() and items with no type; recurses into carousel, grid and
     * column children; and normalizes playable items. It then stamps vectorId on each item and its
     * more object when absent and flattens programs into their children. Items are changed in
     * place, so the source array's objects change too, and grids are cut into rows at the end.
     */
    public static JSONArray filterAndPrepareItems(JSONArray srcItems, String vectorId, Context context) {
        JSONArray dstItems = new JSONArray();
        for (int i=0; i<srcItems.length(); i++) {
            JSONObject item = srcItems.optJSONObject(i);
            if (item == null) continue;
            JSONObject appVer = item.optJSONObject("appVer");
            if (appVer != null) {
                JSONObject android = appVer.optJSONObject("android");
                if (android != null) {
                    // A missing minimum reads as 0 and passes. A maximum of 0 means no upper
                    // bound. With version 869, a range of 800 to 850 drops the item and 800 to 0
                    // keeps it.
                    int minVer = android.optInt("minimum");
                    int maxVer = android.optInt("maximum");
                    if (AppUtils.getMinAppVersion() < minVer)
                        continue;
                    if (maxVer != 0 && AppUtils.getMinAppVersion() > maxVer)
                        continue;
                }
            }

            String itemType = item.optString("type");
            if (itemType.equals("")) {
                //ignore invalid type
                continue;
            } else if (itemType.equals("divider")) {
                //hide more for all divider
                if (item.optString("title").equals("")) {
                    // A divider without a title loses its more link; titled dividers keep it.
                    item.remove("more");
                }
            } else if (itemType.equals("carousel")) {
                JSONArray items = item.optJSONArray("items");
                // A container without an items array is dropped, and so is one whose filtered
                // children are empty, because attachCarouselItems returns null then.
                if (items == null) continue;
                JSONArray newItems = AppUtils.filterAndPrepareItems(items, vectorId, context);
                List<JSONObject> newItemList = AppUtils.jsonArrayToList(newItems);
                // Shuffling happens on a list copy, which is turned back into a JSONArray; the
                // recursion has already removed non-object children.
                if (item.optBoolean("shouldShuffle")) {
                    Collections.shuffle(newItemList);
                }
                newItems = AppUtils.listToJsonArray(newItemList);
                item = AppUtils.attachCarouselItems(item, newItems);
            } else if (itemType.equals("grid") || itemType.equals("column")) {
                JSONArray items = item.optJSONArray("items");
                if (items == null) continue;
                // Grid and column children are filtered but keep their order; any grids nested
                // inside are cut into rows by the recursive call.
                JSONArray newItems = AppUtils.filterAndPrepareItems(items, vectorId, context);
                item = AppUtils.attachCarouselItems(item, newItems);
            } else if (AppUtils.isPlayableType(itemType)) {
                // normalizeItem returns null on a JSON failure, and the check below then drops the
                // item.
                item = AppUtils.normalizeItem(item);
            }

            if (item == null) continue;
            try {
                JSONObject more = item.optJSONObject("more");
                // An existing vectorId is kept, so an item carried over from another vector keeps
                // its own.
                if (more != null && !more.has("vectorId")) {
                    more.put("vectorId", vectorId);
                }
                if (!item.has("vectorId"))
                    item.put("vectorId", vectorId);
                // A programs item is replaced by its child objects, which are added as they are
                // without normalization or vectorId stamping; the wrapper itself is not kept.
                if (itemType.equals("programs")) {
                    JSONArray items = item.optJSONArray("items");
                    if (items != null) {
                        for (int j=0; j<items.length(); j++) {
                            JSONObject program = items.optJSONObject(j);
                            if (program != null) dstItems.put(program);
                        }
                    }
                } else {
                    dstItems.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Grouping runs at every level of recursion, so nested grids are cut before their parent
        // is processed.
        return groupGridItems(dstItems, context);
    }

    /**
     * Passes non-grid items through and cuts any grid with more children than its batch size into
     * consecutive rows of that size, each a copy of the grid holding one slice. The batch size
     * comes from style and screen size, with compact as the default style. Example: a compact grid
     * on a phone (batch 6) with 14 items becomes rows of 6, 6 and 2.
     */
    private static JSONArray groupGridItems(JSONArray items, Context context) {
        JSONArray newRoot = new JSONArray();
        for (int i=0; i<items.length(); i++) {
            // Items come from filterAndPrepareItems, which puts only non-null objects in the
            // array.
            JSONObject item = items.optJSONObject(i);
            //ignore non-grid type
            if (!item.optString("type").equals("grid")) {
                newRoot.put(item);
                continue;
            }

            JSONArray childItems = item.optJSONArray("items");
            int itemCount = childItems.length();
            String style = item.optString("style", "compact");
            int batchSize = 20;
            // Large and larger screen size classes use bigger batches. Unknown styles fall back to
            // 12 on large screens and 4 otherwise.
            if (AppUtils.isLargeScreen(context)) {
                if (style.equals("interest")) {
                    batchSize = 24;
                } else if (style.equals("interestChannels")) {
                    batchSize = 30;
                } else if (style.equals("interestList")) {
                    batchSize = 12;
                } else if (style.equals("compact")) {
                    batchSize = 20;
                } else if (style.equals("standard")) {
                    batchSize = 12;
                } else if (style.equals("cozy")) {
                    batchSize = 6;
                } else if (style.equals("portraitCompact")) {
                    batchSize = 30;
                } else if (style.equals("portraitStandard")) {
                    batchSize = 20;
                } else if (style.equals("portraitCozy")) {
                    batchSize = 12;
                } else {
                    batchSize = 12;
                }
            } else {
                if (style.equals("interest")) {
                    batchSize = 8;
                } else if (style.equals("interestChannels")) {
                    batchSize = 2;
                } else if (style.equals("interestList")) {
                    batchSize = 4;
                } else if (style.equals("compact")) {
                    batchSize = 6;
                } else if (style.equals("standard")) {
                    batchSize = 4;
                } else if (style.equals("cozy")) {
                    batchSize = 2;
                } else if (style.equals("portraitCompact")) {
                    batchSize = 8;
                } else if (style.equals("portraitStandard")) {
                    batchSize = 6;
                } else if (style.equals("portraitCozy")) {
                    batchSize = 4;
                } else {
                    batchSize = 4;
                }
            }

            //ignore normal item count
            if (itemCount <= batchSize) {
                newRoot.put(item);
                continue;
            }

            //slice items into rows
            for (int begin=0; begin<itemCount; begin+=batchSize) {
                int end = begin + batchSize;
                JSONObject sliceRow = sliceGridItems(item, itemCount, begin, end);
                newRoot.put(sliceRow);
            }
        }
        return newRoot;
    }

    /**
     * Copies every grid attribute by reference into a new object, then replaces items with the
     * slice from begin up to end, clipped at itemCount. Nested values such as config are the same
     * objects in every row, so a change to one row's config shows in all of them.
     */
    private static JSONObject sliceGridItems(JSONObject item, int itemCount, int begin, int end) {
        JSONObject sliceRow = new JSONObject();
        JSONArray sliceItems = new JSONArray();
        JSONArray childItems = item.optJSONArray("items");
        try {
            for (int i=begin; i<end; i++) {
                if (i >= itemCount) break;
                JSONObject childItem = childItems.optJSONObject(i);
                sliceItems.put(childItem);
            }
            //copy attributes
            Iterator itr = item.keys();
            while(itr.hasNext()){
                String name = (String) itr.next();
                sliceRow.put(name, item.get(name));
            }
            //overwrite items
            sliceRow.put("items", sliceItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sliceRow;
    }

    /**
     * Returns null for null or non-playable items and on a JSON failure; otherwise changes and
     * returns the same object. A playlist whose Show type counts as a channel gets
     * appearanceEpisodes built from its first video, a missing source is filled from the type, and
     * a tag is derived when the target object has none.
     */
    public static JSONObject normalizeItem(JSONObject item) {
        if (item == null) return null;
        String itemType = item.optString("type");
        if (!AppUtils.isPlayableType(itemType)) return null;

        try {
            // The first entry of items, or of videos when items is missing or empty, is copied
            // through its JSON string so the original video stays unchanged, then given the show's
            // titles and thumbnails.
            if (item.optString("type").equals("playlist")) {
                Show show = new Show(item);
                if (AppUtils.isChannelType(show.getType())) {
                    JSONArray videos = item.optJSONArray("items");
                    if (videos == null || videos.length() == 0)
                        videos = item.optJSONArray("videos");
                    if (videos != null && videos.length() > 0) {
                        JSONArray appearanceEpisodes = new JSONArray();
                        // If the first video is not an object, getJSONObject throws, the catch
                        // below returns null and the item is dropped.
                        JSONObject episode = new JSONObject(videos.getJSONObject(0).toString());
                        JSONObject appearance = new JSONObject();
                        appearance.put("mainTitle", show.getTitle());
                        appearance.put("subTitle", show.subTitle);
                        episode.put("appearance", appearance);
                        episode.put("thumbnailP", show.getThumbnailP());
                        episode.put("thumbnail", show.thumbnail);
                        appearanceEpisodes.put(episode);
                        item.put("appearanceEpisodes", appearanceEpisodes);
                    }
                }
            }

            //normalize source name
            if (item.optString("source").equals("")) {
                // Fills source only when it is missing or empty: playlist becomes youtube,
                // facebookChannel facebookApp, webChannel embeddedWeb or fullscreenWeb by style,
                // and livestreamChannel htmlVideo. Other playable types get no source.
                if (itemType.equals("playlist")) {
                    item.put("source", "youtube");
                } else if (itemType.equals("facebookChannel")) {
                    item.put("source", "facebookApp");
                } else if (itemType.equals("webChannel")) {
                    if (item.optString("style").equals("embedded")) {
                        item.put("source", "embeddedWeb");
                    } else {
                        item.put("source", "fullscreenWeb");
                    }
                } else if (itemType.equals("livestreamChannel")) {
                    item.put("source", "htmlVideo");
                }
            }

            //normalize tag property
            JSONObject appearance = item;
            if (itemType.equals("channel") || itemType.equals("video")) {
                appearance = item.optJSONObject("appearance");
            }
            if (appearance != null && !appearance.has("tag")) {
                boolean isNew = false;
                boolean isLive = false;
                JSONObject duration = null;
                JSONObject tag = new JSONObject();
                // Other types mark live and new with integer 1 and carry duration. Channel and
                // video use extra.live instead: its presence alone means live, and its start and
                // end give the window.
                if (!(itemType.equals("channel") || itemType.equals("video"))) {
                    isNew = item.optInt("new") == 1;
                    isLive = item.optInt("live") == 1;
                    duration = item.optJSONObject("duration");
                } else {
                    JSONObject extra = item.optJSONObject("extra");
                    if (extra != null) {
                        isLive = extra.has("live");
                        duration = extra.optJSONObject("live");
                    }
                }

                // Times are epoch seconds. No window shows live; before start shows coming; from
                // start until end, or for good when end is 0, shows live; after end there is no
                // tag. For start 1000 and end 2000, now 900 gives coming, 1500 live and 2500 none.
                // Live wins over new when both are set.
                if (isLive) {
                    long now = Calendar.getInstance().getTimeInMillis() / 1000;
                    long start = 0;
                    long end = 0;
                    if (duration != null) {
                        start = duration.optLong("start");
                        end = duration.optLong("end");
                    }
                    if (start == 0 && end == 0) {
                        tag.put("text", "live");
                    } else if (now < start) {
                        tag.put("text", "coming");
                    } else if (now >= start && (now < end || end == 0)) {
                        tag.put("text", "live");
                    }
                } else if (isNew) {
                    tag.put("text", "new");
                }
                // An existing tag is never replaced, and nothing is written when no case applies.
                if (tag.has("text"))
                    appearance.put("tag", tag);
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for an empty child list, which drops the container in filterAndPrepareItems.
     * Otherwise the config flags change each child, writing into appearance when present and onto
     * the item itself otherwise. The swap runs before hiding, so with both flags set the main
     * title is the old subtitle and the subtitle is empty.
     */
    private static JSONObject attachCarouselItems(JSONObject remoteItem, JSONArray items) {
        if (items.length() == 0) return null;
        JSONObject config = remoteItem.optJSONObject("config");
        if (config != null) {
            //Exchange mainTitle and subTitle
            if (config.optBoolean("shouldExchangeTitle")) {
                // shouldExchangeTitle swaps mainTitle and subTitle; a missing value becomes an
                // empty string.
                for (int i=0; i<items.length(); i++) {
                    try {
                        // getJSONObject throws for a non-object child, which only skips that
                        // child.
                        JSONObject item = items.getJSONObject(i);
                        JSONObject appearance = item.optJSONObject("appearance");
                        if (appearance != null) {
                            String mainTitle = appearance.optString("mainTitle");
                            appearance.put("mainTitle", appearance.optString("subTitle"));
                            appearance.put("subTitle", mainTitle);
                        } else {
                            String mainTitle = item.optString("mainTitle");
                            item.put("mainTitle", item.optString("subTitle"));
                            item.put("subTitle", mainTitle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //Hide subTitle
            if (config.optBoolean("shouldHideSubtitle")) {
                // shouldHideSubtitle blanks subTitle on every child.
                for (int i=0; i<items.length(); i++) {
                    try {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject appearance = item.optJSONObject("appearance");
                        if (appearance != null) {
                            appearance.put("subTitle", "");
                        } else {
                            item.put("subTitle", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            remoteItem.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put returns null so the caller drops the item.
            remoteItem = null;
        }
        return remoteItem;
    }

    /**
     * Appends at most one FeedItem for a section, chosen by type. Unknown types and unmet
     * conditions add nothing. A section marked advertisement may be replaced by a gift carousel
     * first, and then nothing else is added.
     */
    public static void addRowForType(Context context, JSONObject data, List<FeedItem> feedItems) {
        if (data == null) return;
        //determine if the placeholder should overwrite for ads
        if (data.optBoolean("advertisement") && FenneTiaManager.getInstance().gifts != null) {
            // Replacement requires the gifts list to be loaded. With the settings disabled the
            // percentage stays 0 and the original content is used.
            JSONObject settings = FenneTiaManager.getSettings(context);
            double percentage = 0;
            if (settings.optBoolean("enable")) {
                percentage = settings.optDouble("carouselShowingPercentage");
            }
            Random rand = new Random();
            int randomNum = rand.nextInt(100);
            // percentage is compared with a random int from 0 to 99, so 30 shows the gift carousel
            // for draws 0 to 29, about 30 percent of calls.
            if (randomNum < percentage) {
                feedItems.add(new FenneTiaCarouselItem(context));
                return;
            } else {
                //otherwise use the origin content
            }
        }

        // A missing type reads as an empty string, which matches no branch and adds nothing.
        String type = data.optString("type");
        if (type.equals("divider")) {
            feedItems.add(new DividerItem(context, data));
        } else if (type.equals("more")) {
            feedItems.add(new MoreItem(context, data));
        } else if (AppUtils.isPlayableType(type)) {
            feedItems.add(new MediaItem(context, data));
        } else if (AppUtils.isVectorType(type)) {
            feedItems.add(new VectorItem(context, data));
        } else if (type.equals("carousel")) {
            feedItems.add(new CarouselItem(context, data));
        } else if (type.equals("grid")) {
            feedItems.add(new GridRowItem(context, data));
        } else if (type.equals("card")) {
            feedItems.add(new VectorItemCard(context, data));
        } else if (type.equals("margin")) {
            feedItems.add(new MarginItem(context, data));
        } else if (type.equals("clientLocal")) {
            feedItems.add(new EmptyItem(data));
        } else if (type.equals("interest")) {
            feedItems.add(new InterestItem(context, data));
        } else if (type.equals("searchOptions")) {
            feedItems.add(new SearchOptionsItem(context, data));
        } else if (type.equals("post")) {
            feedItems.add(new PostItem(context, data));
        } else if (type.equals("program")) {
            feedItems.add(new ProgramItem(context, data));
        } else if (type.equals("conditionalItem")) {
            // conditionalItem wraps a value object that is shown as a carousel or a divider only
            // while its condition holds; value must be present for the two location conditions. A
            // carousel value for userLocationNotSet needs at least one item.
            String condition = data.optString("condition");
            if (condition.equals("userLocationNotSet")) {
                if (("live.free.tv".contains("_us") && !AppPreferences.getEnterZipCodeFinished(context))
                        || ("live.free.tv".contains("_jp") && !AppUtils.hasUserLocation(context))) {
                    String conditionType = data.optJSONObject("value").optString("type");
                    if (conditionType.equals("carousel")) {
                        JSONArray items = data.optJSONObject("value").optJSONArray("items");
                        if (items != null && items.length() > 0)
                            feedItems.add(new CarouselItem(context, data.optJSONObject("value")));
                    } else if (conditionType.equals("divider")) {
                        feedItems.add(new DividerItem(context, data.optJSONObject("value")));
                    }
                }
            } else if (condition.equals("userLocationDidSet")) {
                // Shown only when at least one prefecture code is stored, per hasUserLocation.
                if ("live.free.tv".contains("jp") && AppUtils.hasUserLocation(context)) {
                    String conditionType = data.optJSONObject("value").optString("type");
                    if (conditionType.equals("carousel")) {
                        JSONArray items = data.optJSONObject("value").optJSONArray("items");
                        if (items != null && items.length() > 0)
                            feedItems.add(new CarouselItem(context, data.optJSONObject("value")));
                    } else if (conditionType.equals("divider")) {
                        feedItems.add(new DividerItem(context, data.optJSONObject("value")));
                    }
                }
            } else if (condition.equals("emptyInterests")) {
                // Adds the value carousel when no interests are stored locally, without checking
                // its item count.
                JSONArray localInterests = LocalDataStore.getInterests(context);
                if (localInterests.length() == 0)
                    feedItems.add(new CarouselItem(context, data.optJSONObject("value")));
            }
        } else if (type.equals("ad")) {
            JSONObject placeholder = data.optJSONObject("placeholder");
            // An ad row appears only when its placeholder is a card.
            if (placeholder != null && placeholder.optString("type").equals("card")) {
                feedItems.add(new VectorCard(context, placeholder));
            }
        }
    }

    /**
     * Returns the index of the first episode whose id equals id, -1 for a null id and -2 when
     * nothing matches, so callers can tell a missing id from one not found.
     */
    public static int indexOfItemId(List<Episode> items, String id) {
        if (id == null) return -1;

        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).id)) {
                return i;
            }
        }
        return -2;
    }

    /**
     * Tab names that get their own analytics event segment; buildAnalyticsEventName files every
     * other tab under channels.
     */
    private static String[] validTabNames = {"channels", "dramas", "categories", "data", "newsfeed", "home"};
    /**
     * Builds freetv_app_, the tab, an underscore, the prefix, then type. favorites returns just
     * the tab name even with a null type; otherwise a null type returns empty. news maps to
     * newsfeed and unknown tabs to channels. Example: an unlocked user on home with type play
     * gives freetv_app_home_adv_play.
     */
    public static String buildAnalyticsEventName(Context context, String tabName, String type) {
        if ("favorites".equals(tabName))
            return tabName;
        if (type == null) {
            return "";
        }
        if ("news".equals(tabName))
            tabName = "newsfeed";
        if (!Arrays.asList(validTabNames).contains(tabName))
            tabName = "channels";
        // The prefix is adv_ for unlocked users and basic_ when the package string contains _tw;
        // it is cleared when type contains test or tw.
        String prefix = AppPrefs.isUnlock(context) ? "adv_" : "";
        if ("live.free.tv".contains("_tw"))
            prefix = "basic_";
        if (type.contains("test"))
            prefix = "";
        if (type.contains("tw"))
            prefix = "";
        // newsfeed events never carry the prefix, though the tab segment is always present.
        prefix = "freetv_app_" + tabName + "_" + (tabName.contains("newsfeed") ? "" : prefix);
        String eventName = prefix + type;
        return eventName;
    }

    /**
     * Substring tests run in this order, so interest: wins over _interests; any other non-empty
     * name counts as channels. Example: home_search gives search, and null or empty gives empty.
     */
    public static String categorizeSource(String tabName) {
        if (tabName == null || tabName.equals(""))
            return "";
        if (tabName.contains("interest:")) {
            return "interest";
        } else if (tabName.contains("_interests")) {
            return "interests";
        } else if (tabName.contains("_search")) {
            return "search";
        } else if (tabName.contains("_data")) {
            return "data";
        } else if (tabName.contains("_newsfeed")) {
            return "news";
        } else if (tabName.contains("_dramas")) {
            return "dramas";
        } else {
            return "channels";
        }
    }

    /**
     * Maps tab names to fixed indices shared with getTabName and getTabTitle. entertainment and
     * more are aliases that getTabName maps back to dramas and settings. Unknown names return
     * -100, and index 10 is not used here.
     */
    public static int getTabIndex(String tabName) {
        int tabIndex;
        if (tabName.equals("home")) {
            tabIndex = 7;
        } else if (tabName.equals("channels")) {
            tabIndex = 0;
        } else if (tabName.equals("dramas") || tabName.equals("entertainment")) {
            tabIndex = 4;
        } else if (tabName.equals("news")) {
            tabIndex = 3;
        } else if (tabName.equals("search")) {
            tabIndex = 5;
        } else if (tabName.equals("library")) {
            tabIndex = 1;
        } else if (tabName.equals("settings")
                || tabName.equals("more")) {
            tabIndex = 2;
        } else if (tabName.equals("discover")) {
            tabIndex = 6;
        } else if (tabName.equals("personal")) {
            tabIndex = 9;
        } else if (tabName.equals("inbox")) {
            tabIndex = 12;
        } else if (tabName.equals("fennetia")) {
            tabIndex = 8;
        } else if (tabName.equals("pushCenter")) {
            tabIndex = 11;
        } else if (tabName.equals("programList")) {
            tabIndex = 14;
        } else if (tabName.equals("coupon")) {
            tabIndex = 13;
        } else {
            tabIndex = -100;
        }
        return tabIndex;
    }

    /**
     * Returns a localized title for an index. discover uses a fixed word, and indices with no
     * branch, such as 13 or -100, return empty.
     */
    public static String getTabTitle(int tabIndex, Context context) {
        String tabTitle = "";
        if (tabIndex == 7) {
            tabTitle = context.getString(R.string.tab_home);
        } else if (tabIndex == 0) {
            tabTitle = context.getString(R.string.tab_channel);
        } else if (tabIndex == 4) {
            tabTitle = context.getString(R.string.tab_dramas);
        } else if(tabIndex == 3) {
            tabTitle = context.getString(R.string.tab_news);
        } else if(tabIndex == 5) {
            tabTitle = context.getString(R.string.tab_search);
        } else if(tabIndex == 1) {
            tabTitle = context.getString(R.string.tab_library);
        } else if(tabIndex == 2) {
            tabTitle = context.getString(R.string.tab_settings);
        } else if (tabIndex == 6) {
            tabTitle = "discover";
        } else if (tabIndex == 9) {
            tabTitle = context.getString(R.string.tab_personal);
        } else if (tabIndex == 12) {
            tabTitle = context.getString(R.string.tab_inbox);
        } else if (tabIndex == 8) {
            tabTitle = context.getString(R.string.tab_fennetia);
        } else if (tabIndex == 11) {
            tabTitle = context.getString(R.string.tab_pushCenter);
        } else if (tabIndex == 14) {
            tabTitle = context.getString(R.string.tab_programList);
        }
        return tabTitle;
    }

    /**
     * Channel-like types, all of which isPlayableType also accepts; null returns false.
     */
    public static boolean isChannelType(String type) {
        if (type == null) return false;
        return type.equals("channel")
                || type.equals("playlist")
                || type.equals("webChannel")
                || type.equals("liveChannel")
                || type.equals("facebookChannel")
                || type.equals("livestreamChannel");
    }

    /**
     * Channel types plus video and push; null returns false.
     */
    public static boolean isPlayableType(String type) {
        if (type == null) return false;
        return isChannelType(type)
                || type.equals("video")
                || type.equals("push");
    }

    /**
     * Types shown as VectorItem rows in addRowForType.
     */
    public static boolean isVectorType(String type) {
        if (type == null) return false;
        return type.equals("vector")
                || type.equals("section")
                || type.equals("category");
    }

    /**
     * True only for the two web sources that normalizeItem assigns to webChannel items.
     */
    public static boolean isWebSource(String source) {
        if (source == null || source.isEmpty()) return false;
        return source.equals("embeddedWeb")
                || source.equals("fullscreenWeb");
    }

    /**
     * Null or empty returns false.
     */
    public static boolean isUserListType(String type) {
        if (type == null || type.isEmpty()) return false;
        return type.equals("history")
                || type.equals("reminder")
                || type.equals("favorite")
                || type.equals("following")
                || type.equals("unlock");
    }

    /**
     * True when the show came from the news tab, or else when any of its categories, ref prefixes
     * or tab pages appears in the news media settings. show.trace and its tab must be set, since
     * the first check reads them directly. Each list is skipped when absent from the settings.
     */
    public static boolean isContentRelevant(Context context, Show show) {
        if (show.trace.tab.equals("news")) return true;

        JSONObject settings = TabSettings.loadNewsMediaSettings(context);
        JSONArray categories = settings.optJSONArray("categories");
        JSONArray showCategories = show.category;
        if (categories != null && showCategories != null) {
            for (int i=0; i<showCategories.length(); i++) {
                String categoryName = showCategories.optString(i);
                for (int j=0; j < categories.length(); j++) {
                    if (categoryName.equals(categories.optString(j)))
                        return true;
                }
            }
        }
        JSONArray refPrefix = settings.optJSONArray("refPrefix");
        if (refPrefix != null) {
            String showRef = show.ref;
            for (int i=0; i < refPrefix.length(); i++) {
                // An empty prefix in the settings matches every ref.
                if (showRef.startsWith(refPrefix.optString(i)))
                    return true;
            }
        }
        JSONArray tabPages = settings.optJSONArray("tabPages");
        if (tabPages != null && show.trace != null) {
            String tabPage = show.trace.tabPage;
            for (int i=0; i < tabPages.length(); i++) {
                if (tabPage.equals(tabPages.optString(i)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Waits 500 ms on the view's queue before focusing the view and asking for the soft keyboard.
     */
    public static void showKeyboardDelayed(final Context context, final View view) {
        view.postDelayed(() -> showKeyboard(view, context), 500);
    }

    private static void showKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Takes a window token, such as the one from View.getWindowToken(), and hides the keyboard for
     * that window.
     */
    public static void hideKeyboard(Context context, IBinder tokenView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tokenView, 0);
    }

    /**
     * Reads a static flag kept by ConnectionChangeReceiver, so it is only as current as that
     * receiver's last update.
     */
    public static boolean isNetworkConnected() {
        return ConnectionChangeReceiver.networkConnected;
    }

    /**
     * Reads the system auto-rotate setting, treating a missing value as off.
     */
    public static boolean isAutoRotateOn(Context context)
    {
        return android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
    }

    public static boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Compares the screen size bucket, so both large and xlarge configurations count.
     */
    public static boolean isLargeScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTablet;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Infers the device's natural orientation. A landscape configuration at rotation 0 or 180, or
     * portrait at 90 or 270, means the device is naturally landscape; every other case reports
     * portrait.
     */
    public static int getScreenOrientationType(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Collects screen facts into JSON: width and height in real pixels with the shorter side as
     * width, the diagonal in inches to one decimal, cutout presence, status and navigation bar
     * heights and whether there are bottom insets. The context must be an Activity.
     */
    public static JSONObject getDisplayInfo(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        boolean hasDisplayCutout = false;
        boolean hasSoftwareNavigationBar = true;
        try {
            // getRootWindowInsets gives null before the decor view is attached; the exception that
            // follows is caught, leaving no cutout and a software navigation bar assumed.
            WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(((Activity) context).getWindow().getDecorView());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                hasDisplayCutout = windowInsetsCompat.getDisplayCutout() != null;
            }
            if (windowInsetsCompat.getSystemWindowInsetBottom() <= 0) {
                hasSoftwareNavigationBar = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get status bar height and navigation bar height
        int statusBarHeight = 0;
        // Both heights are system dimens looked up by name; a missing one leaves 0. They give the
        // configured bar sizes, not whether a bar is shown.
        int statusheight = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusheight > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusheight);
        }
        int navigationBarHeight = 0;
        int navigationbarheight = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationbarheight > 0) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(navigationbarheight);
        }

        DisplayMetrics realOutMetrics = new DisplayMetrics();
        display.getRealMetrics(realOutMetrics);

        int pixelWidth = realOutMetrics.widthPixels;
        int pixelHeight = realOutMetrics.heightPixels;

        // Real pixels divided by dpi give inches per side. 1080 by 2400 at 400 dpi is 2.7 and 6.0
        // inches, and sqrt(7.29 + 36) is about 6.58, rounded to 6.6.
        double x = Math.pow(pixelWidth / outMetrics.xdpi, 2);
        double y = Math.pow(pixelHeight / outMetrics.ydpi, 2);

        double screenDiagonal = Math.sqrt(x + y);
        screenDiagonal = Math.round(screenDiagonal * 10) / 10.0;

        int width;
        int height;

        // Reported in portrait form, so the values are the same in any rotation.
        if (pixelWidth > pixelHeight) {
            width = pixelHeight;
            height = pixelWidth;
        } else {
            width = pixelWidth;
            height = pixelHeight;
        }

        JSONObject displayInfo = new JSONObject();
        try {
            displayInfo.put("width", width);
            displayInfo.put("height", height);
            displayInfo.put("diagonalInches", screenDiagonal);
            displayInfo.put("hasDisplayCutout", hasDisplayCutout);
            displayInfo.put("statusBarHeight", statusBarHeight);
            displayInfo.put("navigationBarHeight", navigationBarHeight);
            displayInfo.put("hasSoftwareNavigationBar", hasSoftwareNavigationBar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return displayInfo;
    }

    public static void showToast(Context context, String message, int duration) {
        AppUtils.replaceToast(context, message, duration);
    }

    /**
     * Cancelling the earlier toast first means rapid calls show only the latest message.
     */
    private static void replaceToast(Context context, String message, int duration) {
        if (lastToast != null)
            lastToast.cancel();
        lastToast = Toast.makeText(context, message, duration);
        lastToast.show();
    }

    /**
     * True for sony or samsung below API 24. MANUFACTURER is compared case-sensitively, so only
     * these lowercase values match.
     */
    private static boolean isLegacyOemDevice() {
        String manufacturer = Build.MANUFACTURER;
        return (manufacturer.equals("sony") || manufacturer.equals("samsung")) && Build.VERSION.SDK_INT < 24;
    }

    /**
     * For each element, finds its index in searcher and takes the first value of the pair at that
     * index in container, joining the results with commas. searcher and container must be parallel
     * lists, and an element missing from searcher gives index -1, on which get throws. Example:
     * searcher a, b; container (A, x), (B, y); elements b, a gives B,A.
     */
    public static String joinPairFirsts(List<Pair<String,String>> container, List<String> searcher, List<String> elements) {
        StringBuilder sb = new StringBuilder();
        String divider = "";
        for (String element : elements) {
            sb.append(divider);
            sb.append(container.get(searcher.indexOf(element)).first);
            divider = ",";
        }
        return sb.toString();
    }

    /**
     * True when at least one prefecture code is stored; null or empty lists give false.
     */
    public static boolean hasUserLocation(Context context) {
        // at least one prefecture code is set
        List<String> prefCodes = AppPrefs.getUserPrefectureCodes(context);
        if (prefCodes == null) return false;
        if (prefCodes.size() == 0) return false;
        return true;
    }

    /**
     * Empty string when the stored geolocation has no code.
     */
    public static String getJpPrefectureCode(Context context) {
        JSONObject geolocation = AppPrefs.getGeolocation(context);
        return geolocation.optString("jpPrefectureCode");
    }

    /**
     * Only with the _jp package string: true when the first-launch version is known (not -1) and
     * below 799, so 798 gives true and 799 false.
     */
    public static boolean isJpBelowMinVersion(Context context) {
        if (!"live.free.tv".contains("_jp")) return false;
        int installVersion = AppPrefs.getFirstLaunchVersion(context);
        if (installVersion == -1) return false;
        int validJpMinVersion = 800 - 1;
        if (installVersion < validJpMinVersion) return true;
        return false;
    }

    /**
     * Removes prefix once from the start and trims the rest. If content doesn't start with prefix,
     * or nothing remains after trimming, content is returned unchanged. Pattern.quote makes the
     * prefix literal, and since content starts with it the first match is the leading one.
     * Example: prefix [Live] and content [Live]  Match gives Match.
     */
    public static String stripPrefix(String prefix, String content) {
        try {
            if(content.startsWith(prefix)){
                String s = content.replaceFirst(Pattern.quote(prefix), "").trim();
                if (s.equals("")) return content;
                return s;
            }
            return content;
        } catch(PatternSyntaxException e){
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Gates the scheme dialog by settings, click history and two spacings: at least 7 days since
     * it was last shown and at least showingPlayedMinute (default 30) more played minutes since
     * then. Either enable or schemeDialogEnable turns it on.
     */
    public static boolean shouldShowSchemeDialog(Context context) {
        JSONObject settings = AppPrefs.getSchemeDialogSettings(context);
        //check if dialog is enable
        boolean enable = settings.optBoolean("enable");
        if (!enable) {
            enable = settings.optBoolean("schemeDialogEnable");
        }
        if (!enable) return false;

        //check if already clicked
        String id = settings.optString("id");
        // An empty id marks the older dialog without an id, which stays off once the user has
        // clicked its positive button. With an id, a recorded click on that id turns it off.
        boolean shouldShow = id.isEmpty();
        // show dialog only if api provided valid id or using old scheme dialog only if first time
        if (shouldShow && AppPreferences.getSchemeDialogPositiveClick(context)) {
            return false;
        }
        if (AppPrefs.isSchemeDialogClicked(context, id)) {
            return false;
        }

        long currentTimestamp = System.currentTimeMillis() / 1000;
        long delayShowingTime = 7 * 24 * 60 * 60;  //7 day
        long lastShowingTimestamp = AppPrefs.getLastSchemeDialogShowTimestamp(context);
        long showedSeconds = currentTimestamp - lastShowingTimestamp;
        // Example: shown 6 days (518400 s) ago returns false whatever the played minutes.
        if (showedSeconds < delayShowingTime) {
            return false;
        }

        int played = AppPrefs.getAccumulatedPlayedMinute(context);
        int delayShowingMinute = 30;
        delayShowingMinute = settings.optInt("showingPlayedMinute", delayShowingMinute);
        int lastPlayed = AppPrefs.getLastSchemeDialogShowTime(context);
        int playedDiff = played - lastPlayed;

        // With the default 30, played 120 and last shown at 100 gives 20 and false; at 130 played
        // it returns true.
        shouldShow = playedDiff >= delayShowingMinute;
        return shouldShow;
    }

    /**
     * Records both baselines that shouldShowSchemeDialog measures from, as played minutes and
     * epoch seconds; without this call the dialog keeps qualifying.
     */
    public static void markSchemeDialogShown(Context context) {
        AppPrefs.setLastSchemeDialogShowTime(context, AppPrefs.getAccumulatedPlayedMinute(context));
        AppPrefs.setLastSchemeDialogShowTimestamp(context, System.currentTimeMillis() / 1000);
    }

    /**
     * Loads the whole tab-page timestamp object, sets one key and saves it all back; getStoredLong
     * reads the same store.
     */
    public static void saveTimestampFlag(Context context, String key, long value) {
        JSONObject tabpageTimestamp = TabSettings.loadTabpageTimestamp(context);
        try {
            tabpageTimestamp.put(key, value);
            TabSettings.saveTabpageTimestamp(context, tabpageTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a key that is absent or not numeric.
     */
    public static long getStoredLong(Context context, String key) {
        JSONObject tabpageTimestamp = TabSettings.loadTabpageTimestamp(context);
        return tabpageTimestamp.optLong(key);
    }

    /**
     * True only if the user never went to the store (stored version 0), in-app review is enabled,
     * the five-star prompt was answered negatively, and at least inAppReviewShowingPlayedMinute
     * (default 20) minutes were played since then. Example: negative at 50 minutes and 65 now
     * gives 15, so false.
     */
    public static boolean shouldShowInAppReview(Context context) {
        if (AppPrefs.getLastGoToStoreVersion(context) != 0) return false;
        JSONObject settings = RatingPrompt.loadRatingSettings(context);
        if (!settings.optBoolean("inAppReviewEnable")) return false;

        boolean shouldShow = AppPrefs.isFiveStarNegativePressed(context);
        if (!shouldShow) return false;

        int accumulatedPlayedMinutesDiff;
        int fiveStarNegativePressedPlayedMinute = AppPrefs.getFiveStarNegativePressedPlayedMinute(context);
        int inAppReviewShowingPlayedMinute = settings.optInt("inAppReviewShowingPlayedMinute", 20);
        //check playedMinutes
        int accumulatedPlayedMinutes = AppPrefs.getAccumulatedPlayedMinute(context);
        accumulatedPlayedMinutesDiff = accumulatedPlayedMinutes - fiveStarNegativePressedPlayedMinute;
        return accumulatedPlayedMinutesDiff >= inAppReviewShowingPlayedMinute;
    }

    /**
     * Format letters follow android.text.format.DateFormat, such as yyyy-MM-dd. The calendar uses
     * the English locale with the default time zone.
     */
    public static String formatDate(long timeInMillis, String format) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timeInMillis);
        return DateFormat.format(format, calendar).toString();
    }

    /**
     * Minutes and seconds are padded to two digits; hours appear only when nonzero and are not
     * padded. 3725 gives 1:02:05 and 65 gives 01:05.
     */
    public static String formatDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        String timeString = "";
        if (hours > 0) {
            timeString += String.valueOf(hours) + ":";
        }
        if (minutes < 10)
            timeString += "0";
        timeString += String.valueOf(minutes) + ":";
        if (seconds < 10)
            timeString += "0";
        timeString += String.valueOf(seconds);
        return timeString;
    }

    /**
     * Past times read as just now under a minute, then minutes, hours, yesterday for one day, the
     * weekday name for 2 to 6 days and a full date from 7 days. Future times use a unit only when
     * it exceeds 1: 90 minutes ahead gives the minutes text with 90, and under 2 minutes gives the
     * starting text. Zero or negative input returns empty.
     */
    public static String formatRelativeTime(final Context context, long utcTimeMs) {
        if (utcTimeMs <= 0) return "";
        long currentTimeMs = System.currentTimeMillis();
        if (currentTimeMs > utcTimeMs) {
            long diffSec = (currentTimeMs - utcTimeMs) / 1000;
            long diffMin = diffSec / 60;
            long diffHour = diffMin / 60;
            long diffDay = diffHour / 24;
            if (diffDay > 6) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(utcTimeMs));
            } else if (diffDay > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                Date date = new Date(utcTimeMs);
                if (diffDay == 1) {
                    return context.getString(R.string.time_yesterday);
                } else
                    return simpleDateFormat.format(date);
            } else if (diffHour > 0) {
                if (diffHour == 1) {
                    return diffHour + context.getString(R.string.time_hour_ago);
                } else {
                    return diffHour + context.getString(R.string.time_hours_ago);
                }
            } else if (diffMin > 0) {
                if (diffMin == 1) {
                    return diffMin + context.getString(R.string.time_minute_ago);
                } else {
                    return diffMin + context.getString(R.string.time_minutes_ago);
                }
            } else {
                return context.getString(R.string.time_just_now);
            }
        } else {
            long intervalSec = (utcTimeMs - currentTimeMs) / 1000;
            long intervalMin = intervalSec / 60;
            long intervalHour = intervalMin / 60;
            long intervalDay = intervalHour / 24;
            // Each future unit must exceed 1, so 47 hours ahead (1 day) falls to the hours text
            // with 47.
            if (intervalDay > 1) {
                return String.format(context.getString(R.string.live_in_days), intervalDay);
            } else if (intervalHour > 1) {
                return String.format(context.getString(R.string.live_in_hours), intervalHour);
            } else if (intervalMin > 1) {
                return String.format(context.getString(R.string.live_in_minutes), intervalMin);
            } else {
                return context.getString(R.string.live_starting);
            }
        }
    }

    /**
     * Requires enabled settings and the questionnaire not yet shown. Then true while the install
     * is at most onDay whole days old and at least firstShowMinute minutes old. With onDay 0 and
     * firstShowMinute 10, it is true from 10 minutes after first launch until 24 hours.
     */
    public static boolean shouldShowFirstDayPrompt(final Context context) {
        JSONObject settings = AppPrefs.getFeedbackQuestionnaireSettings(context);
        if (!settings.optBoolean("enable")) return false;
        if (AppPreferences.getFeedbackQuestionnaireShown(context)) return false;
        int onDay = settings.optInt("onDay");
        int firstShowMinute = settings.optInt("firstShowMinute");
        //check days
        long currentTimeSec = System.currentTimeMillis() / 1000;
        long firstLaunchTimeSec = AppPrefs.getFirstLaunchTime(context);
        long secDiff = currentTimeSec - firstLaunchTimeSec;
        int days = (int) (secDiff / 86400);
        days = Math.max(0, days);
        // A clock earlier than the first launch time gives negative days, which Math.max lifts to
        // 0.
        if (days > onDay) return false;
        //check time in minute
        if (secDiff < (firstShowMinute * 60)) return false;
        return true;
    }

    /**
     * Weekday of an epoch-millis time in fixed GMT+9 with no daylight saving, from 0 for Sunday to
     * 6 for Saturday. A null argument throws when unboxed.
     */
    public static int getDayOfWeekKst(Long created) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        calendar.setTime(new Date(created));
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * A zero-length animator jumps straight to the offset. autoCancel stops any running animator
     * on the same target and property, so the latest call wins.
     */
    public static void slideVertical(View view, float distance) {
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationY", distance);
        moveAnimator.setAutoCancel(true);
        moveAnimator.setDuration(0);
        moveAnimator.start();
    }

    /**
     * Sets alpha to from at once, then animates to to. From 0 makes the view visible when the
     * animation starts, and to 0 makes it invisible when it ends. The listener is set on the
     * view's shared animator and stays there for later animate() calls until replaced.
     */
    public static void fadeAlpha(final View view, long duration, float from, final float to) {
        view.setAlpha(from);
        view.animate()
                .setDuration(duration)
                .alpha(to)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        if (from == 0) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {}

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        view.setAlpha(to);
                        if (to == 0) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {}
                });
    }

    /**
     * Scales about the view's center. fillAfter keeps the final scale drawn, but a view animation
     * does not change the layout bounds or touch area.
     */
    public static void scaleAnimate(View view, long duration, float from_x, float to_x, float from_y, float to_y) {
        Animation anim = new ScaleAnimation(from_x, to_x, from_y, to_y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * textSize is in sp, the unit setTextSize uses by default. Returns the width of the text's
     * tight pixel bounds, which can be narrower than its advance width.
     */
    public static double measureTextWidth(final Context context, final String text, final int textSize) {
        Rect bounds = new Rect();
        TextView textView = new TextView(context);
        textView.setTextSize(textSize);
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.625 is 26.25,
     * giving 26.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Uses scaledDensity, so the user's font scale is included, with the same rounding as dpToPx.
     */
    public static int spToPx(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * legacy tints any drawable with a SRC_IN color filter; otherwise the drawable must be an
     * IconicsDrawable, since setIconColor casts it.
     */
    public static void tintImage(ImageView image, int color, boolean legacy) {
        if (legacy) {
            image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            AppUtils.setIconColor(image, color);
        }
    }

    /**
     * The drawable must be an IconicsDrawable; any other kind throws ClassCastException.
     */
    public static void applyIconState(ImageView view, com.mikepenz.iconics.typeface.IIcon icon) {
        if (view == null || view.getDrawable() == null) return;
        ((com.mikepenz.iconics.IconicsDrawable) view.getDrawable()).icon(icon);
    }

    /**
     * Only names containing gmd are looked up; others leave the icon as it is.
     */
    public static void setGoogleMaterialIcon(ImageView view, String iconName) {
        if (iconName == null) return;
        if (iconName.contains("gmd")) {
            applyIconState(view, new GoogleMaterial().getIcon(iconName));
        }
    }

    /**
     * Sets the icon color, then applies the color's alpha channel as drawable alpha, so 0x80FF0000
     * gives half-transparent red.
     */
    public static void setIconColor(ImageView view, int color) {
        if (view == null || view.getDrawable() == null) return;
        ((com.mikepenz.iconics.IconicsDrawable) view.getDrawable()).color(color);
        ((com.mikepenz.iconics.IconicsDrawable) view.getDrawable()).setAlpha(android.graphics.Color.alpha(color));
    }

    /**
     * The new size takes effect on the view's next layout pass.
     */
    public static void setSquareSize(View view, int sideLength) {
        if (view == null || view.getLayoutParams() == null) return;
        view.getLayoutParams().height = sideLength;
        view.getLayoutParams().width = sideLength;
    }

    /**
     * With color 0, fully transparent, SRC_IN hides the background, which is what setStickerTag
     * gets for a tag with no known color.
     */
    public static void tintBackground(final View view, int color) {
        if (view == null || view.getBackground() == null) return;
        Drawable drawable = view.getBackground();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackgroundDrawable(drawable);
    }

    //lazy init
    private static long totalMemoryMb = -1;
    /**
     * totalMemoryMb at -1 means not yet measured. checkLowRamDevice sets both fields on the first
     * image load, and later loads reuse them.
     */
    private static boolean isLowRamDevice = false;

    /**
     * A device counts as low RAM when the config is enabled and total RAM is at or below
     * lowRamThreshold, default 1024 MiB. Without an ActivityManager the total becomes 0 and the
     * flag stays false.
     */
    private static boolean checkLowRamDevice(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            totalMemoryMb = 0;
        } else {
            activityManager.getMemoryInfo(mi);
            // Bytes to MiB by integer division: 2147483648 bytes gives 2048, above the default
            // 1024.
            totalMemoryMb = mi.totalMem / 1048576L;
            JSONObject settings = AppPrefs.getLowRamDeviceCacheDisableConfig(context);
            if (settings.optBoolean("enable") && totalMemoryMb <= settings.optLong("lowRamThreshold", 1024)) {
                isLowRamDevice = true;
            }
        }
        return isLowRamDevice;
    }

    /**
     * Cancels any pending load for the view first so a recycled view never gets a stale image. An
     * empty url clears the view. Sized views get fit plus a crop or inside mode from scaleType.
     * Placeholder -1 means none. Low-RAM devices bypass memory and disk caches, and legacy OEM
     * devices get ARGB_8888 bitmaps. The img tag groups these requests in Picasso.
     */
    public static void loadImage(Context context, String url, ImageView view, int placeholderAsset, List<Transformation> transformations, String scaleType) {
        Picasso.get().cancelRequest(view);
        view.clearColorFilter();
        if (url == null || url.equals("")) {
            view.setImageDrawable(null); // clear the previous image
            return;
        }
        RequestCreator creator = Picasso.get().load(url);

        //fetch image size on demand
        boolean shouldFetchSize = view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT;
        // The view must have layout params; either side set to WRAP_CONTENT skips fit, which
        // resizes to the view's measured bounds.
        if (shouldFetchSize) {
            //add resize and center for landscape image fetch
            if (scaleType == null) {
                // scaleType picks the gravity argument of centerCrop. fitCenter and centerInside
                // both scale inside the bounds; null and unknown values crop around the center.
                creator.fit().centerCrop();
            } else if (scaleType.equals("top")) {
                creator.fit().centerCrop(48);
            } else if (scaleType.equals("down")) {
                creator.fit().centerCrop(8388613);
            } else if (scaleType.equals("left")) {
                creator.fit().centerCrop(3);
            } else if (scaleType.equals("right")) {
                creator.fit().centerCrop(5);
            } else if (scaleType.equals("fitCenter")) {
                creator.fit().centerInside();
            } else if (scaleType.equals("centerInside")) {
                creator.fit().centerInside();
            } else {
                creator.fit().centerCrop();
            }
        }

        //hold the placeholder to be shown while loading
        if (placeholderAsset != -1) {
            // Shown while the image loads.
            creator.placeholder(placeholderAsset);
        }

        if (transformations != null) {
            creator.transform(transformations);
        }
        //disable cache for some low-end devices
        if (totalMemoryMb != -1 && isLowRamDevice || totalMemoryMb == -1 && checkLowRamDevice(context)) {
            // In the condition above && binds tighter than ||: the stored flag is used once
            // measured, otherwise checkLowRamDevice measures now, so it runs only while
            // totalMemoryMb is -1.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }

        //4byte per pixel for some old OEM devices and 2byte per pixel for others
        if (isLegacyOemDevice()) {
            // RGB_565 in the else branch uses half the memory per pixel but has no alpha channel.
            creator.config(Bitmap.Config.ARGB_8888);
        } else {
            //reduce memory consumption in half
            creator.config(Bitmap.Config.RGB_565);
        }

        creator.tag("img");
        // With a null callback, load errors are not reported.
        creator.into(view, null);
    }

    /**
     * Same pipeline as loadImage for a drawable resource, with no fade, no placeholder and always
     * a center crop when the view is sized; -1 clears the view.
     */
    public static void loadResourceImage(Context context, int drawableId, ImageView view, List<Transformation> transformations) {
        Picasso.get().cancelRequest(view);
        view.clearColorFilter();
        if (drawableId == -1) {
            view.setImageDrawable(null); // clear the previous image
            return;
        }
        RequestCreator creator = Picasso.get().load(drawableId);
        creator.noFade();
        // The view must have layout params, as in loadImage.
        boolean shouldFetchSize = view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT;
        if (shouldFetchSize) {
            //add resize and center for landscape image fetch
            creator.fit().centerCrop();
        }
        if (transformations != null) {
            creator.transform(transformations);
        }
        if (totalMemoryMb != -1 && isLowRamDevice || totalMemoryMb == -1 && checkLowRamDevice(context)) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }
        //4 byte per pixel for some old OEM devices and 2 byte per pixel for others
        if (isLegacyOemDevice()) {
            creator.config(Bitmap.Config.ARGB_8888);
        } else {
            //reduce memory consumption in half
            creator.config(Bitmap.Config.RGB_565);
        }
        creator.tag("img");
        creator.into(view, null);
    }

    /**
     * Same pipeline as loadResourceImage for a local file; a file that doesn't exist clears the
     * view.
     */
    public static void loadFileImage(Context context, File file, ImageView view, List<Transformation> transformations) {
        Picasso.get().cancelRequest(view);
        view.clearColorFilter();
        if (!file.exists()) {
            view.setImageDrawable(null); // clear the previous image
            return;
        }
        RequestCreator creator = Picasso.get().load(Uri.fromFile(file));
        creator.noFade();
        boolean shouldFetchSize = view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT;
        if (shouldFetchSize) {
            //add resize and center for landscape image fetch
            creator.fit().centerCrop();
        }
        // A null transformation list is skipped, as in the other two loaders.
        if (transformations != null) {
            creator.transform(transformations);
        }
        if (totalMemoryMb != -1 && isLowRamDevice || totalMemoryMb == -1 && checkLowRamDevice(context)) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }
        //4 byte per pixel for some old OEM devices and 2 byte per pixel for others
        if (isLegacyOemDevice()) {
            creator.config(Bitmap.Config.ARGB_8888);
        } else {
            //reduce memory consumption in half
            creator.config(Bitmap.Config.RGB_565);
        }
        creator.tag("img");
        creator.into(view, null);
    }

    /**
     * Hides the view when the text is null, empty or exactly a bullet with a space on each side.
     * The text is still set, so it shows if visibility is changed later.
     */
    public static void setTextOrHide(CharSequence text, TextView textView) {
        if (textView == null) return;
        // String.equals is reached through CharSequence.equals, so only an equal String, not a
        // styled span, counts as the bullet text.
        boolean shouldHide = (text == null || text.length() == 0 || text.equals(" \u2022 "));
        textView.setText(text);
        textView.setVisibility(shouldHide?View.GONE:View.VISIBLE);
    }

    public static void setTextOrHideColored(CharSequence text, int color, TextView textView) {
        if (textView == null) return;
        boolean shouldHide = (text == null || text.length() == 0 || text.equals(" \u2022 "));
        textView.setTextColor(color);
        textView.setText(text);
        textView.setVisibility(shouldHide?View.GONE:View.VISIBLE);
    }

    /**
     * sourceType is checked first; only a sourceType outside the known list falls back to
     * integrationType, while none hides the icon. Each match returns early, and reaching the end
     * hides and clears the icon. Both strings must be non-null.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static void setBrandIcon(Context context, String sourceType, String integrationType, ImageView iconView) {
        if (iconView == null) return;
        iconView.setVisibility(View.VISIBLE);

        if (sourceType.equals("youtube")) {
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_youtube_white)); //youtube icon (default)
            return;
        } else if (sourceType.equals("facebook")) {
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_facebook_white)); //facebook icon
            return;
        } else if (sourceType.equals("livestream")) {
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_tv_white)); //tv icon
            return;
        } else if (sourceType.equals("web")) {
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_web_white_new)); //web icon
            return;
        } else if (sourceType.equals("none")) {
            //none icon
        } else {
            //not define
            if (integrationType.equals("youtube")) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_youtube_white)); //youtube icon (default)
                return;
            } else if (integrationType.equals("facebookApp")) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_facebook_white)); //facebook icon
                return;
            } else if (integrationType.equals("htmlVideo")) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_tv_white)); //tv icon
                return;
            } else if (integrationType.equals("embeddedWeb") || integrationType.equals("fullscreenWeb")) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brand_web_white_new)); //web icon
                return;
            } else {
                //not define
            }
        }
        iconView.setVisibility(View.GONE);
        iconView.setImageDrawable(null);
    }

    /**
     * Hides the tag first, so it stays hidden for a null sticker or empty text. Takes either a
     * sticker holding a nested tag or the tag object itself. live, coming, new and updated map to
     * fixed colors and localized text; other texts need a color string, or the background gets
     * color 0.
     */
    public static void setStickerTag(Context context, JSONObject sticker, TextView tagText) {
        if (tagText == null) return;
        tagText.setVisibility(View.GONE);
        if (sticker == null) return;
        // A nested tag object wins over the sticker's own fields.
        sticker = sticker.optJSONObject("tag") != null ? sticker.optJSONObject("tag") : sticker;
        String text = sticker.optString("text");
        if (text.equals("")) return;

        int color;
        if (text.equals("live")) {
            color = context.getResources().getColor(R.color.sticker_red);
            text = context.getString(R.string.channel_sticker_live);
        } else if (text.equals("coming")) {
            color = context.getResources().getColor(R.color.sticker_green);
            text = context.getString(R.string.channel_sticker_coming);
        } else if (text.equals("new")){
            color = context.getResources().getColor(R.color.sticker_yellow);
            text = context.getString(R.string.channel_sticker_new);
        } else if (sticker.has("color")) {
            // Checked before updated, so updated with its own color keeps the raw word and that
            // color. parseColor throws IllegalArgumentException for a string it can't parse.
            color = android.graphics.Color.parseColor(sticker.optString("color"));
        } else if (text.equals("updated")){
            color = context.getResources().getColor(R.color.sticker_yellow);
            text = context.getString(R.string.video_has_updated);
        } else {
            color = 0;
        }

        tintBackground(tagText, color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Relative luminance with Rec. 709 weights, scaled to 0 to 1. Yellow (255, 255, 0) gives
        // about 0.93, above 0.7, so the text turns dark; red gives 0.21 and color 0 gives 0, both
        // keeping white text.
        float gray = (red *  0.2126f + green * 0.7152f + blue * 0.0722f) / 255;
        if (gray > 0.7f) {
            tagText.setTextColor(context.getResources().getColor(R.color.black_alpha80));
        } else {
            tagText.setTextColor(context.getResources().getColor(R.color.white));
        }
        tagText.setText(text);
        tagText.setVisibility(View.VISIBLE);
    }

    /**
     * On click, runs callback and then the share flow with the same ids; the share step does
     * nothing when channelId is null or empty.
     */
    public static void bindTrackedClick(final Context context, final String channelId, final String videoId, final String avatarText,
                                        final String channelName, View target, JSONObject vectorInfo, Runnable callback) {
        target.setOnClickListener(v -> AppUtils.runAndTrack(
                callback,
                context,
                channelId,
                videoId,
                avatarText,
                channelName,
                vectorInfo,
                v
        ));
    }

    /**
     * callback must be non-null and runs before the share flow.
     */
    private static void runAndTrack(Runnable callback, Context context, String channelId, String videoId,
                                    String avatarText, String channelName, JSONObject vectorInfo, final View v) {
        callback.run();
        AppUtils.buildAndShare(context, channelId, videoId, null, avatarText, channelName, vectorInfo);
    }

    /**
     * No video argument, so the share url uses /share/channel with the show id as the channel.
     */
    public static void trackChannelClick(Context context, Show show) {
        AppUtils.buildAndShare(context, show.id, null, null, show.getTitle(), show.subTitle, null);
    }

    /**
     * Shares with the channel and video ids and vectorInfo as extra url parameters.
     */
    public static void trackEvent(Context context, String channelId, String videoId, String s, JSONObject vectorInfo) {
        AppUtils.buildAndShare(context, channelId, videoId, null, s, null, vectorInfo);
    }

    /**
     * Shares a comment: the first two arguments are the channel and video ids, then the comment,
     * the avatar text and the channel name.
     */
    public static void trackWithComment(Context context, String s, String s2, Comment selectedComment, String s3, String s4) {
        AppUtils.buildAndShare(context, s, s2, selectedComment, s3, s4, null);
    }

    /**
     * Logs the share, then formats shareVideoText (or the default message) with avatarText. A
     * breaking-news config with text replaces that, filled with channelName unless its type is
     * title. The url carries textStoryId, and groupId is added in sendShareIntent.
     */
    public static void shareStory(Context context, String storyId, String avatarText, String channelName) {
        boolean isBalloonShowing = BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_PUSH);
        TvAnalytics.logUserShareTitle(context, avatarText, isBalloonShowing);
        String text = String.format(AppPrefs.getShareSettings(context).optString("shareVideoText",
                context.getString(R.string.share_episode_message)), avatarText);

        JSONObject bnConfig = AppPrefs.getShareBreakingNewsTextConfig(context);
        if (!bnConfig.optString("text").equals("")) {
            // type title uses avatarText; any other type, empty included, uses channelName.
            String title = !bnConfig.optString("type").equals("title") ? channelName:avatarText;
            text = String.format(bnConfig.optString("text"), title);
        }
        String url = AppUtils.buildWebUrl("/share/text_story?");
        url = AppUtils.appendQueryParam(url, "textStoryId", storyId);
        AppUtils.sendShareIntent(context, text, url);
    }

    /**
     * Logs the share and sends a link carrying tab and tabPage with the tab trace's own share
     * text.
     */
    public static void shareTabPage(Context context, TabTrace tabTrace) {
        TvAnalytics.logTabPageShare(context, tabTrace.tab, tabTrace.tabPage);
        String link = AppUtils.buildWebUrl("/share/tab_page?");
        link = AppUtils.appendQueryParam(link, "tab", tabTrace.tab);
        link = AppUtils.appendQueryParam(link, "tabPage", tabTrace.tabPage);
        AppUtils.sendShareIntent(context, tabTrace.shareText, link);
    }

    /**
     * The second parameter fills the channel query and the third fills video; a null or empty
     * second parameter cancels the share. A non-empty third parameter selects /share/video,
     * otherwise /share/channel. Text comes from, in order: a comment share, one fixed channel id
     * with the breaking-news config, the stored episode text, or the configured video text, each
     * formatted with avatarText.
     */
    private static void buildAndShare(Context context, String videoId, String channelId, Comment selectedComment,
                                      String avatarText, String channelName, JSONObject vectorInfo) {
        if (videoId == null || videoId.isEmpty()) return;
        JSONObject shareConfig = AppPrefs.getShareSettings(context);
        String text;
        if (selectedComment != null) {
            String title = String.format(shareConfig.optString("shareCommentTitle", context.getString(R.string.share_episode_message)), avatarText);
            String comment = selectedComment.content;
            // Example: a 100-character comment becomes its first 80 characters plus three dots, 83
            // in all.
            if (comment.length() > 80) {
                comment = comment.substring(0, 80) + "...";
            }
            String comment_text = String.format(shareConfig.optString("shareCommentText", context.getString(R.string.share_comment_change_line)), comment);
            text = title + comment_text;
        } else if (videoId.equals("channel:44f6c61521cec4ac4fd1b5844134add5") && channelName != null) {
            JSONObject bnConfig = AppPrefs.getShareBreakingNewsTextConfig(context);
            if (!bnConfig.optString("text").equals("")) {
                String title = !bnConfig.optString("type").equals("title") ? "Breaking News" + " (" + channelName + ")":avatarText;
                text = String.format(bnConfig.optString("text"), title);
            } else {
                text = "";
            }
        } else {
            if (!AppPrefs.getShareEpisodeText(context).equals("")) {
                text = String.format(AppPrefs.getShareEpisodeText(context), avatarText);
            } else {
                text = String.format(shareConfig.optString("shareVideoText", context.getString(R.string.share_episode_message)), avatarText);
            }
        }
        // The url must end in ? so appendQueryParam adds the first parameter with no divider.
        String myUrl = "";
        if (channelId != null && !channelId.isEmpty()) {
            myUrl = AppUtils.buildWebUrl("/share/video?");
        } else {
            myUrl = AppUtils.buildWebUrl("/share/channel?");
        }
        myUrl = AppUtils.appendQueryParam(myUrl, "channel", videoId);
        myUrl = AppUtils.appendQueryParam(myUrl, "video", channelId);
        if (selectedComment != null) {
            myUrl = AppUtils.appendQueryParam(myUrl, "messageId", selectedComment.id);
        }
        if (vectorInfo != null) {
            Iterator ii = vectorInfo.keys();
            while(ii.hasNext()){
                final String key = (String) ii.next();
                try {
                    // getString turns non-string values into text. appendQueryParam skips keys
                    // already in the url, such as channel, and empty values.
                    myUrl = AppUtils.appendQueryParam(myUrl, key, vectorInfo.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AppUtils.sendShareIntent(context, text, myUrl);
    }

    /**
     * Adds groupId, then opens the system chooser with text followed by the url through
     * MainPage.startActivityForResult with request code 1003, so the context must be a MainPage.
     * With shouldShortenUrl set, the chooser opens only after the shortening call returns, using
     * the short url, and a preparing toast shows meanwhile.
     */
    private static void sendShareIntent(Context context, String text, String myUrl) {
        String finalUrl = AppUtils.appendQueryParam(myUrl, "groupId", AppPrefs.getGroupId(context));
        String shareText = text + finalUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        // text and url are joined with no separator, so the share text is expected to end with its
        // own spacing.
        boolean shouldShortenUrl = AppPrefs.getShareSettings(context).optBoolean("shouldShortenUrl");
        if (!shouldShortenUrl) {
            ((MainPage) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.share_title)), 1003);
        } else {
            ApiClient.shortenUrl(context, finalUrl, new ApiCallback(context, true) {
                @Override
                public void reportSuccess(Request call, Response response, String data) {
                    super.reportSuccess(call, response, data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        // If the response has no shortenUrl object, getJSONObject throws, the
                        // error is printed and no chooser opens.
                        String shortenUrl = obj.getJSONObject("shortenUrl").optString("shortUrl");
                        String shortShareText = text + shortenUrl;
                        intent.putExtra(Intent.EXTRA_TEXT, shortShareText);
                        ((MainPage) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.share_title)), 1003);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shown right after the request is sent; the chooser comes later from the callback.
            AppUtils.replaceToast(context, context.getString(R.string.share_preparing), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sets the initial state from LocalDataStore and runs the matching callback, then flips the
     * state on each click, keeping it in the view_tag_pressed tag. Release removes the favorite
     * and runs afterReleased.
     */
    public static void bindFavoriteToggle(final Context context, final Show show, View button, Runnable afterPressed, Runnable afterReleased, String fromTab) {
        if (show == null) return;
        //update follow status
        boolean isFollowed = LocalDataStore.isFavorite(context, show.id);
        button.setTag(R.id.view_tag_pressed, isFollowed);
        if (isFollowed) {
            afterPressed.run();
        } else {
            afterReleased.run();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold a Boolean, which the binding sets above; a missing tag would
                // throw on unboxing.
                boolean newStatus = !(boolean) v.getTag(R.id.view_tag_pressed);
                v.setTag(R.id.view_tag_pressed, newStatus);
                if (newStatus) {
                    //show update push dialog if applicable
                    boolean shouldShow = PushManager.getInstance().shouldShowUpdatePushDialog(context);
                    // When the update-push dialog applies it is shown instead of adding the
                    // favorite here; afterPressed runs in both cases.
                    if (shouldShow) {
                        DialogFactory.createEnableUpdatePushDialog(context, show, fromTab).show();
                    } else {
                        LocalDataStore.addFavorite(context, show, fromTab);
                    }
                    afterPressed.run();
                } else {
                    LocalDataStore.removeFavorite(context, show);
                    afterReleased.run();
                }
            }
        });
    }

    /**
     * Same tag-based toggle as favorites, pairing LocalDataStore reminders with a live reminder
     * scheduled at the show's expiry time. show must be non-null and have a ref.
     */
    public static void bindReminderToggle(final Context context, final Show show, View button, Runnable afterPressed, Runnable afterReleased, String fromTab) {
        boolean isReminded = LocalDataStore.hasReminder(context, show);
        button.setTag(R.id.view_tag_pressed, isReminded);

        if (isReminded) {
            afterPressed.run();
        } else {
            afterReleased.run();
        }

        button.setOnClickListener(v -> {
            long _scheduledTime = show.getExpiryTime(context);
            // The id is the hash of the ref, as the receiver and syncReminders build it.
            int notificationId = show.ref.hashCode();

            // State is flipped on the tag before scheduling, so the next click reads the new
            // value.
            boolean flag = !(boolean) v.getTag(R.id.view_tag_pressed);
            v.setTag(R.id.view_tag_pressed, flag);
            if (flag) {
                PushManager.getInstance().scheduleLiveReminder(context, notificationId, _scheduledTime);
                LocalDataStore.addReminder(context, show, fromTab);
                afterPressed.run();
            } else {
                PushManager.getInstance().cancelLiveReminder(context, notificationId);
                LocalDataStore.removeReminder(context, show);
                afterReleased.run();
            }
        });
    }

    /**
     * Toggles a program-list reminder through AlarmManager. Pressing sets an RTC_WAKEUP alarm at
     * showtimeMs with the PendingIntent from PushManager; releasing cancels with an equivalent
     * PendingIntent, so programId and channelId must match between the two. showtimeMs must be
     * non-null.
     */
    public static void bindAlarmToggle(Context context, int programId, JSONObject vectorInfo, String channelId, Long showtimeMs, View button, Runnable afterPressed, Runnable afterReleased) {
        boolean isReminded = LocalDataStore.hasProgramListReminder(context, programId);
        button.setTag(R.id.view_tag_pressed, isReminded);

        if (isReminded) {
            afterPressed.run();
        } else {
            afterReleased.run();
        }

        button.setOnClickListener(v -> {
            boolean flag = !(boolean) v.getTag(R.id.view_tag_pressed);
            v.setTag(R.id.view_tag_pressed, flag);
            if (flag) {
                PushManager pushMgr = PushManager.getInstance();
                PendingIntent pendingIntent = pushMgr.getProgramListReminderIntent(context, programId, channelId);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // set is inexact on API 19 and above, so the alarm may fire somewhat after
                // showtimeMs.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, showtimeMs, pendingIntent);
                LocalDataStore.addProgramListReminder(context, vectorInfo, programId);
                afterPressed.run();
                // With vectorInfo a reminder dialog opens and the snackbar is skipped; otherwise a
                // snackbar shows once, on the first such press.
                if (vectorInfo != null) {
                    DialogFactory.createProgramListReminderDialog(context, new Show(vectorInfo)).show();
                    return;
                }
                if (!AppPreferences.getProgramListSnackBarShown(context)) {
                    SnackbarHelper.getInstance().show(context, SnackbarHelper.TYPE_PROGRAM_LIST, context.getString(R.string.jp_program_list_snack_bar_message), R.color.freetv_blue);
                    AppPreferences.setProgramListSnackBarShown(context, true);
                }
            } else {
                PushManager pushMgr = PushManager.getInstance();
                PendingIntent pendingIntent = pushMgr.getProgramListReminderIntent(context, programId, channelId);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
                LocalDataStore.removeProgramListReminder(context, vectorInfo, programId);
                afterReleased.run();
            }
        });
    }

    /**
     * Same toggle pattern keyed by vectorInfo._id: press adds the following entry, release removes
     * it.
     */
    public static void bindFollowToggle(final Context context, final JSONObject vectorInfo, View button, Runnable afterPressed, Runnable afterReleased, String fromTab) {
        if (vectorInfo == null) return;
        //update follow status
        boolean isFollowed = LocalDataStore.isInterest(context, vectorInfo.optString("_id"));
        button.setTag(R.id.view_tag_pressed, isFollowed);
        if (isFollowed) {
            afterPressed.run();
        } else {
            afterReleased.run();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newStatus = !(boolean) v.getTag(R.id.view_tag_pressed);
                v.setTag(R.id.view_tag_pressed, newStatus);
                if (newStatus) {
                    LocalDataStore.addFollowing(context, vectorInfo, fromTab);
                    afterPressed.run();
                } else {
                    LocalDataStore.removeFollowing(context, vectorInfo);
                    afterReleased.run();
                }
            }
        });
    }

    /**
     * Shallow copy: nested objects and arrays stay as JSONObject and JSONArray values, and JSON
     * null stays JSONObject.NULL. A null input gives an empty map.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonobj) {
        Map<String, Object> map = new ArrayMap<>();
        if (jsonobj != null) {
            Iterator<String> keys = jsonobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonobj.opt(key);
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * A null map gives an empty object.
     */
    public static JSONObject mapToJson(Map map) {
        if (map == null) {
            return new JSONObject();
        }
        return new JSONObject(map);
    }

    /**
     * Non-object entries are dropped, so the list can be shorter than the array.
     */
    public static List<JSONObject> jsonArrayToList(final JSONArray arr) {
        List<JSONObject> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.optJSONObject(i);
                if (json != null) {
                    list.add(json);
                }
            }
        }
        return list;
    }

    /**
     * Elements are put as they are, so JSONObjects stay the same instances.
     */
    public static JSONArray listToJsonArray(final List list) {
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                arr.put(list.get(i));
            }
        }
        return arr;
    }

    /**
     * Feeds each object section to addRowForType in order; non-objects are skipped, and one
     * section may add no item.
     */
    public static ArrayList<FeedItem> parseSections(Context context, JSONArray sections) {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        if (sections != null) {
            //create each of the section
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (section == null) continue;
                AppUtils.addRowForType(context, section, feedItems);
            }
        }
        return feedItems;
    }

    /**
     * Copies only String, Integer, Double, Long, Boolean and Character values; anything else,
     * including nested JSON and JSONObject.NULL, is left out without notice.
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if(value instanceof String){
                bundle.putString(key, (String)value);
            }else if(value instanceof Integer){
                bundle.putInt(key, (Integer) value);
            }else if(value instanceof Double){
                bundle.putDouble(key, (Double)value);
            }else if(value instanceof Long){
                bundle.putLong(key, (Long)value);
            }else if(value instanceof Boolean){
                bundle.putBoolean(key, (Boolean)value);
            }else if(value instanceof Character){
                bundle.putChar(key, (Character)value);
            }
        }
        return bundle;
    }

    /**
     * Debug text such as Bundle { a: 1; b: x; }; null returns null.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle { ";
        for (String key : bundle.keySet()) {
            string += key + ": " + bundle.get(key) + "; ";
        }
        string += "}";
        return string;
    }

    /**
     * Walks code points rather than chars so that extension B characters, which lie outside the
     * basic plane, are classed correctly. Returns true on the first unified ideograph from the
     * base block or extension A or B; kana or Hangul alone give false.
     */
    public static Boolean containsCjk(String str) {
        int i = 0;
        while (i < str.length()) {
            int codepoint = str.codePointAt(i);
            i += Character.charCount(codepoint);
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(codepoint);
            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock) ||
                    Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(unicodeBlock) ||
                    Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B.equals(unicodeBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Round-trips the string through Big5: characters Big5 cannot encode are replaced when
     * encoding, so the decoded string differs. Any exception, such as a missing Big5 charset, also
     * returns true.
     */
    public static Boolean hasUnencodableBig5Chars(String s) {
        try {
            String s0 = new String(s.getBytes("big5"), "big5");
            if (s.equals(s0)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap; zero width or height makes
     * createBitmap throw, so the view must be laid out.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Writes a quality-100 JPEG named fileName.jpg into the public Pictures folder, asks the media
     * scanner to index it, then opens it in a viewer. Any error is printed and skips the remaining
     * steps; a failure after writing leaves the file on disk.
     */
    public static void saveBitmapToPictures(Context context, Bitmap bitmap, String fileName) {
        File albumFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!albumFolder.exists()) {
            albumFolder.mkdir();
        }
        String filePath = albumFolder.getPath() + "/" + fileName + ".jpg";
        File file = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.fromFile(file), "image/*");
            context.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No spaces and no escaping: a and b give a,b, and an empty list gives the empty string.
     */
    public static String joinWithComma(List<String> stringList) {
        final StringBuilder builder = new StringBuilder();
        for(int i = 0; i < stringList.size(); i++) {
            final String string = stringList.get(i);
            if(i > 0) builder.append(",");
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * Parses colon-separated parts from the right, each weighted 60 times the one after it:
     * 1:02:03 gives 3723 and 90 gives 90. A part that isn't a number stops parsing and returns
     * what was summed so far, so x:30 gives 30.
     */
    public static long parseDurationSeconds(String time) {
        long seconds = 0;
        try {
            String[] parts = time.split(":");
            int t = 1;
            for (int i = parts.length - 1; i >= 0; i--) {
                seconds += Long.parseLong(parts[i]) * t;
                t *= 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Replaces ideographic spaces and tabs with plain spaces; other white space and runs of spaces
     * stay.
     */
    public static String normalizeSpaces(String origin) {
        String target = origin;
        target = target.replaceAll("\u3000", " ");
        target = target.replaceAll("\t", " ");
        return target;
    }

    /**
     * With the _jp package string, counts above 100000 are divided by 10000 with truncation and
     * given a suffix character, then grouped with commas: 250000 gives 25 plus the suffix and
     * 99999 gives 99,999. Otherwise the largest threshold reached picks B, M or K: 1500 gives
     * 1.5K, 15000 gives 15K and 999 gives 999. Negative counts give 0 in both paths.
     */
    public static String formatCount(long number) {
        if ("live.free.tv".contains("_jp")) {
            String suffix = "";
            // Exactly 100000 stays unscaled and prints as 100,000.
            if (number > 100000) {
                suffix = "\u4e07";
                number = number / 10000;
            }
            String viewCountStr = "0";
            try {
                DecimalFormat formatter;
                formatter = new DecimalFormat();
                formatter.applyLocalizedPattern("#,###,###");
                if (number >= 0) {
                    viewCountStr = formatter.format(number) + suffix;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return viewCountStr;
        }
        final double[] divideOptions = new double[]{1000000000, 1000000, 1000, 1};
        final String[] suffix = new String[]{"B", "M", "K", ""};
        for (int i = 0; i < 4; i++) {
            if (number >= divideOptions[i]) {
                double result = (double) number / divideOptions[i];
                // One decimal shows only when the fraction exceeds 0.1 and the value is below 10:
                // 2500 gives 2.5K, 1050 gives 1K and 15500 gives 15K. %.1f uses the default
                // locale's decimal mark.
                if ((result - (long) result) > 0.1 && (result - 10 < 0.000000001)) {
                    return String.format("%.1f", result) + suffix[i];
                } else {
                    return String.valueOf((long) result) + suffix[i];
                }
            }
        }
        return "0";
    }

    /**
     * Returns a new object: domain is deep-copied through its JSON string, then patch is applied
     * on top. Keys missing in domain are added, object values merge recursively, and anything
     * else, arrays included, is replaced. Example: patch {a:{x:1}} on {a:{y:2},b:3} gives
     * {a:{x:1,y:2},b:3}. Values taken from patch are stored by reference.
     */
    public static JSONObject deepMergeJson(JSONObject patch, JSONObject domain) {
        JSONObject domainCopy = new JSONObject();
        try {
            domainCopy = new JSONObject(domain.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (patch == null) return domainCopy;

        Iterator ii = patch.keys();
        while(ii.hasNext()){
            try {
                final String key = (String) ii.next();
                Object patchVal = patch.get(key);
                Object domainVal = null;
                // When patch holds an object but domain has a non-object under that key,
                // getJSONObject throws and the key keeps its domain value.
                if (!domainCopy.has(key)) {
                    //non existing key
                    domainCopy.put(key, patchVal);
                } else if (patchVal instanceof JSONObject) {
                    //recursively update json
                    domainVal = domainCopy.getJSONObject(key);
                    patchVal = deepMergeJson((JSONObject) patchVal, (JSONObject) domainVal);
                    domainCopy.put(key, patchVal);
                } else {
                    //override value
                    domainCopy.put(key, patchVal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return domainCopy;
    }

    /**
     * Used as the app version in the appVer range checks of filterAndPrepareItems.
     */
    public static int getMinAppVersion() {
        return 869;
    }

    public static boolean isEvenValue(int val) {
        return (val & 1) == 0;
    }

    /**
     * Tests the second-lowest bit: 2, 3 and 6 give true, while 1, 4 and 5 give false.
     */
    public static boolean isBit1Set(int num) {
        return ((num >> 1) & 1) == 1;
    }

    /**
     * Tests the third-lowest bit: 4 through 7 give true, 0 through 3 and 8 give false.
     */
    public static boolean isBit2Set(int num) {
        return ((num >> 2) & 1) == 1;
    }

    /**
     * Reverse of getTabIndex for the canonical names; indices with no branch return empty.
     */
    public static String getTabName(int tabIndex) {
        String tabName = "";
        if (tabIndex == 7) {
            tabName = "home";
        } else if (tabIndex == 0) {
            tabName = "channels";
        } else if (tabIndex == 4) {
            tabName = "dramas";
        } else if(tabIndex == 3) {
            tabName = "news";
        } else if(tabIndex == 5) {
            tabName = "search";
        } else if(tabIndex == 1) {
            tabName = "library";
        } else if(tabIndex == 2) {
            tabName = "settings";
        } else if (tabIndex == 6) {
            tabName = "discover";
        } else if (tabIndex == 9) {
            tabName = "personal";
        } else if (tabIndex == 12) {
            tabName = "inbox";
        } else if (tabIndex == 8) {
            tabName = "fennetia";
        } else if (tabIndex == 11) {
            tabName = "pushCenter";
        } else if (tabIndex == 14) {
            tabName = "programList";
        } else if (tabIndex == 13) {
            tabName = "coupon";
        }
        return tabName;
    }

    public static String getEulaUrl() {
        return "https://static.streamhub.example/policy/service_end-user_license_agreement.html";
    }

    public static String getPrivacyUrl() {
        return "https://static.streamhub.example/policy/privacy.html";
    }

    /**
     * False for any context that is not a MainPage.
     */
    public static boolean isPointsEnabled(Context context) {
        return context instanceof MainPage && ((MainPage) context).rewardCampaignEnabled;
    }

    /**
     * Defaults to 1 when nothing is stored.
     */
    public static int getUserCheckState(Context context) {
        return SettingsCache.getInt(context, "userCheckState", 1);
    }
}
