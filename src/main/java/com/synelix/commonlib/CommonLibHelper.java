/*
 * Collects device and app details into a JSON payload, posts it to config and "iaa" endpoints
 * through a shared Volley queue, and keeps install and registration state in one SharedPreferences
 * file named by lib_shared_pref_name. fetchConfig stamps the install time on first run, then
 * either asks PackageInstallReceiver for the install referrer or calls registerInstall, and always
 * sends the config request afterwards. registerInstall is gated by a static flag, so each process
 * sends at most one registration. Country detection tries telephony data, then a timezone table,
 * then the default locale. The Iaa loaders create or reuse objects held in IaaManager's static
 * fields, and LinkWebViewClient sends some URL schemes to outside apps.
 */
package com.synelix.commonlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final class with only static members; what it keeps between calls lives in the isRegistering
 * flag, the library's SharedPreferences file and IaaManager's static fields.
 */
public final class CommonLibHelper {

    /**
     * Set to true by the first registerInstall call and never set back to false in this class, so
     * every later call in the same process returns at once, even if the first registration failed.
     */
    private static Boolean isRegistering = false;

    /**
     * Passed unchanged to ApiClient.ConfigApi.ConfigListener in fetchConfig; that listener decides
     * when onSuccess or onFailure runs.
     */
    public interface ConfigCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Starts by updating install and registration state from preferences, which may trigger an
     * install registration, and then always queues the config POST. The request runs
     * asynchronously: the method returns before callback is invoked.
     */
    public static void fetchConfig(Activity activity, final ConfigCallback callback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        // -1 is the sentinel for "never stored"; a real timestamp is never negative.
        long installedTime = sharedPreferences.getLong(activity.getString(R.string.pref_key_Installed_Time), -1);
        long currentTime = System.currentTimeMillis();

        // The first run stores the current time as the install time. The 24-hour check below
        // measures from this value, and buildRegisterBody sends it as installedTime. apply writes
        // to disk in the background, but the in-memory value is updated at once, so later reads in
        // this process see it.
        if (installedTime == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(activity.getResources().getString(R.string.pref_key_Installed_Time), currentTime);
            editor.apply();
        }

        // Opens the same preferences file as sharedPreferences, so it sees the install time
        // written just above.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        boolean isSuccessRegistered = prefs.getBoolean(activity.getString(R.string.pref_key_IsSuccessRegister), false);
        // Defaults to true, so on the very first run the referrer is requested before any
        // registration is tried.
        boolean needRetryFetchReferrer = prefs.getBoolean(activity.getString(R.string.pref_key_NeedRetryFetchReferrer), true);


        // Once a registration reply has set IsSuccessRegister, none of this branch runs again and
        // only the config request below is sent.
        if (!isSuccessRegistered) {
            if (needRetryFetchReferrer) {
                // Asks for the install referrer asynchronously. PackageInstallReceiver decides
                // which callback runs and whether both do. The config request below is queued
                // without waiting for it.
                PackageInstallReceiver.requestInstallReferrer(activity, new PackageInstallReceiver.InstallReferrerCallback() {
                    // On a referrer, stores it as the UTM string and clears the retry flag, then
                    // registers with utmFrom "service". Clearing the flag means later runs take
                    // the else branch below instead of asking again.
                    @Override
                    public void onReferrer(String referrer) {
                        // SharedPreferences treats putString with a null value as a removal, so a
                        // null referrer leaves no UTM key. The else branch would then fall back to
                        // the 24-hour rule.
                        prefs.edit().putString(activity.getString(R.string.pref_key_UTM_String), referrer).putBoolean(activity.getString(R.string.pref_key_NeedRetryFetchReferrer), false).apply();
                        registerInstall(activity, "service");
                    }
                    // Puts the retry flag back to true, so the next fetchConfig asks for the
                    // referrer again instead of taking the else branch.
                    @Override
                    public void onFinished() {
                        prefs.edit().putBoolean(activity.getString(R.string.pref_key_NeedRetryFetchReferrer), true).apply();
                    }
                });
            } else {
                // A referrer was stored on an earlier run but no registration has succeeded yet,
                // so the registration is retried with utmFrom "app".
                if  (prefs.contains(activity.getString(R.string.pref_key_UTM_String))) {
                    registerInstall(activity, "app");
                } else {
                    // No referrer was ever stored: registration without one waits until a full day
                    // has passed since the install time.
                    SharedPreferences libPrefs = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
                    long installTime = libPrefs.getLong(activity.getString(R.string.pref_key_Installed_Time), -1);
                    long now = System.currentTimeMillis();

                    // 24 * 60 * 60 * 1000 = 86,400,000 ms. If the install was stamped at T, a call
                    // at T plus 23 hours does nothing, while a call at T plus 25 hours registers
                    // with "app". The -1 guard keeps a missing install time from counting as
                    // elapsed.
                    if (installTime != -1 && now - installTime > 24 * 60 * 60 * 1000) {
                        registerInstall(activity, "app");
                    }
                }
            }
        }



        // The config request is sent on every call, whichever registration branch ran above. Its
        // body is the plain device payload, without the install fields that buildRegisterBody
        // adds.
        JSONObject body = buildPayload(activity);
        // ConfigListener holds the activity and the caller's callback. ConfigApi wraps it and is
        // shared by the Volley response and error adapters, so both outcomes reach the same
        // listener.
        ApiClient.ConfigApi.ConfigListener configListener = new ApiClient.ConfigApi.ConfigListener(activity, callback);
        ApiClient.ConfigApi configApi = new ApiClient.ConfigApi(configListener);

        // POST with the payload as the JSON body; the endpoint string is passed through
        // ServerOrigin.apply before use.
        JsonObjectRequest request = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                ServerOrigin.apply("https://api.example/prod/client/getconfig"),
                body,
                new ApiClient.ConfigApi.ResponseListener(configApi),
                new ApiClient.ConfigApi.ErrorListener(configApi)
        );

        // Takes the queue from the application context rather than the activity, so the queue's
        // lifetime is not tied to this activity.
        com.android.volley.RequestQueue queue = RequestQueueHolder.getQueue(activity.getApplicationContext());
        queue.add(request);
    }

    /**
     * Sends one install registration per process. Bumps a stored retry counter, builds the
     * register body and hands it to ApiClient.RegisterApi. On a successful reply it marks the
     * install as registered, which stops fetchConfig from calling here again.
     */
    public static void registerInstall(Context context, String utmFrom) {
        // Checked and set without synchronization. The first call in a process proceeds and every
        // later one returns here, including calls from both the referrer path and the app path in
        // fetchConfig.
        if (!isRegistering) {
            isRegistering = true;
        } else {
            return;
        }
        // Only a reply with success true sets IsSuccessRegister. optBoolean yields false when the
        // key is missing or not a boolean, so such replies leave the flag unset and a later
        // process retries.
        ApiClient.RegisterApi.RegisterListener registerListener= new ApiClient.RegisterApi.RegisterListener() {
            @Override
            public void onResult(JSONObject response) {
                boolean success = response.optBoolean("success");
                if (success) {
                    context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE).edit().putBoolean(context.getString(R.string.pref_key_IsSuccessRegister), true).apply();
                }
            }
        };
        // The retry counter survives restarts. The body gets the value read before the increment:
        // the first call sends retryTime 0 and stores 1, the second sends 1 and stores 2.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        int savedRetryTime = prefs.getInt(context.getString(R.string.pref_key_retryTime), 0);
        prefs.edit().putInt(context.getString(R.string.pref_key_retryTime), savedRetryTime + 1).apply();
        // Built after the counter is bumped, so the stored count is one ahead of the value sent,
        // even if the request later fails.
        JSONObject body = buildRegisterBody(context, savedRetryTime, utmFrom);
        ApiClient.RegisterApi registerApi = new ApiClient.RegisterApi(registerListener);
        registerApi.register(context, body);
    }

    /**
     * Adds install attribution fields to the common device payload: installedTime, utmString when
     * present, utmFrom and retryTime.
     */
    private static JSONObject buildRegisterBody(Context context, int retryTime, String utmFrom) {
        JSONObject body = buildPayload(context);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        long installedTime = prefs.getLong(context.getString(R.string.pref_key_Installed_Time), -1);
        // Falls back to the current time when no install time was stored, for example when this
        // runs before fetchConfig has ever stamped one.
        if (installedTime == -1) {
            installedTime = System.currentTimeMillis();
        }
        String utmString = prefs.getString(context.getString(R.string.pref_key_UTM_String), null);

        try {
            body.put("installedTime", installedTime);
            // utmString is left out entirely rather than sent as null when no referrer was stored.
            if (utmString != null) {
                body.put("utmString", utmString);
            }
            body.put("utmFrom", utmFrom);
            body.put("retryTime", retryTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Passes straight through to IaaManager.isReady.
     */
    public static boolean isReady(Context context) {
        return IaaManager.isReady(context);
    }

    /**
     * Passes straight through to IaaManager.init; loadIaa and loadCachedIaa call it themselves as
     * well.
     */
    public static void init() {
        IaaManager.init();
    }

    /**
     * Returns the app's own version code, or defaultVersionCode when the package lookup fails.
     * buildPayloadMap passes -1, so the payload reports "-1" in that case.
     */
    public static int getVersionCode(Context context, int defaultVersionCode) {
        int versionCode = defaultVersionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read and cast to int; the cast keeps only the
            // low 32 bits. Older releases read the int field directly.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = (int) pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID; the annotation silences the lint check on hardware
     * identifiers. The value is sent as "uuid" in the payload and in fetchIaaById's query.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Opens a store listing, defaulting to this app when packageName is null or empty. It tries
     * the market scheme first and, if no activity handles it, falls back to the web store page.
     * The web intent is only started when something resolves it, so with neither available the
     * call does nothing.
     */
    public static void openPlayStore(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) packageName = context.getPackageName();
        // For package "com.x.y" this gives the market scheme's details URI with id=com.x.y; the
        // web fallback puts the same id on the web store page.
        String marketUri = String.format("market://details?id=%s", packageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            String webUri = String.format("https://play.google.com/store/apps/details?id=%s", packageName);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * Wraps buildPayloadMap in a JSONObject; used for the config body and as the base of the
     * register body.
     */
    private static JSONObject buildPayload(Context context) {
        Map<String, Object> map = buildPayloadMap(context);
        return new JSONObject(map);
    }

    /**
     * Package-private so other classes in this package can reuse or extend the same device fields
     * before building their own JSON.
     */
    static Map<String, Object> buildPayloadMap(Context context) {
        String packageName = context.getPackageName();
        String language = Locale.getDefault().getLanguage();
        // Joins language and country with a dash: "en" and "US" give "en-US". A locale with no
        // country gives "en-".
        String locale = language + "-" + Locale.getDefault().getCountry();
        int versionCode = getVersionCode(context, -1);
        String androidId = getAndroidId(context);
        // Stays empty only if the package lookup throws; otherwise it takes whatever versionName
        // the PackageInfo holds.
        String versionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("platform", "android");
        map.put("platformVersion", Build.VERSION.SDK_INT);
        map.put("appId", packageName);
        map.put("uuid", androidId);
        map.put("language", language);
        map.put("locale", locale);
        // The country goes through the same telephony, timezone and locale fallbacks as
        // getCountryCode, so it is lower case.
        map.put("country", getCountryCode(context));
        map.put("versionName", versionName);
        // Sent as a string, unlike platformVersion and commonLibVersion, which go in as integers.
        map.put("versionCode", Integer.toString(versionCode));
        // Fixed integer sent on every payload, identifying the library build to the server.
        map.put("commonLibVersion", 10201);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        return map;
    }

    /**
     * Treats an activity as alive unless it is finishing or, where the check exists, already
     * destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        } else {
            // isDestroyed exists only from API 17. On older releases an activity that is not
            // finishing counts as alive.
            return !(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
    }

    /**
     * Resolves a lower-case two-letter country code in order: network country (skipped on CDMA
     * phones), SIM country, the device timezone mapped through the table, and finally the default
     * locale's country. The last step may return an empty string.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The platform documents the network country ISO as unreliable on CDMA networks, so
            // those phones go straight to the SIM value.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = tm.getNetworkCountryIso();
                if (country != null && !country.isEmpty()) {
                    return country.toLowerCase(Locale.ENGLISH);
                }
            }
            // Also reached when the network value is null or empty, not just on CDMA.
            country = tm.getSimCountryIso();
            if (country != null && !country.isEmpty()) {
                return country.toLowerCase(Locale.ENGLISH);
            }
        }

        // Example: a device with no telephony data in "Europe/Paris" gets "FR" from the table and
        // returns "fr". A zone ID missing from the table falls through to the locale.
        String timezone = TimeZone.getDefault().getID();
        if (timezone != null) {
            HashMap<String, String> map = getTimezoneCountryMap();
            String codeFromMap = map.get(timezone);
            if (codeFromMap != null) {
                return codeFromMap.toLowerCase(Locale.ENGLISH);
            }
        }
        // Last resort. A locale without a country yields an empty string here, never null.
        return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Builds a new timezone-ID to upper-case country-code table on every call; getCountryCode
     * lowercases the result. Several zones can share one code, and any ID not listed here returns
     * null from get.
     */
    private static HashMap<String, String> getTimezoneCountryMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Europe/Andorra", "AD");
        map.put("Asia/Dubai", "AE");
        map.put("Asia/Kabul", "AF");
        map.put("America/Antigua", "AG");
        map.put("America/Anguilla", "AI");
        map.put("Europe/Tirane", "AL");
        map.put("Asia/Yerevan", "AM");
        map.put("Africa/Luanda", "AO");
        // All research-station zones map to the single code AQ, just as many zones further down
        // share CA, RU, US and others.
        map.put("Antarctica/McMurdo", "AQ");
        map.put("Antarctica/Rothera", "AQ");
        map.put("Antarctica/Palmer", "AQ");
        map.put("Antarctica/Mawson", "AQ");
        map.put("Antarctica/Davis", "AQ");
        map.put("Antarctica/Casey", "AQ");
        map.put("Antarctica/Vostok", "AQ");
        map.put("Antarctica/DumontDUrville", "AQ");
        map.put("Antarctica/Syowa", "AQ");
        map.put("Antarctica/Troll", "AQ");
        map.put("America/Argentina/Buenos_Aires", "AR");
        map.put("America/Argentina/Cordoba", "AR");
        map.put("America/Argentina/Salta", "AR");
        map.put("America/Argentina/Jujuy", "AR");
        map.put("America/Argentina/Tucuman", "AR");
        map.put("America/Argentina/Catamarca", "AR");
        map.put("America/Argentina/La_Rioja", "AR");
        map.put("America/Argentina/San_Juan", "AR");
        map.put("America/Argentina/Mendoza", "AR");
        map.put("America/Argentina/San_Luis", "AR");
        map.put("America/Argentina/Rio_Gallegos", "AR");
        map.put("America/Argentina/Ushuaia", "AR");
        map.put("Pacific/Pago_Pago", "AS");
        map.put("Europe/Vienna", "AT");
        map.put("Australia/Lord_Howe", "AU");
        map.put("Antarctica/Macquarie", "AU");
        map.put("Australia/Hobart", "AU");
        map.put("Australia/Currie", "AU");
        map.put("Australia/Melbourne", "AU");
        map.put("Australia/Sydney", "AU");
        map.put("Australia/Broken_Hill", "AU");
        map.put("Australia/Brisbane", "AU");
        map.put("Australia/Lindeman", "AU");
        map.put("Australia/Adelaide", "AU");
        map.put("Australia/Darwin", "AU");
        map.put("Australia/Perth", "AU");
        map.put("Australia/Eucla", "AU");
        map.put("America/Aruba", "AW");
        map.put("Europe/Mariehamn", "AX");
        map.put("Asia/Baku", "AZ");
        map.put("Europe/Sarajevo", "BA");
        map.put("America/Barbados", "BB");
        map.put("Asia/Dhaka", "BD");
        map.put("Europe/Brussels", "BE");
        map.put("Africa/Ouagadougou", "BF");
        map.put("Europe/Sofia", "BG");
        map.put("Asia/Bahrain", "BH");
        map.put("Africa/Bujumbura", "BI");
        map.put("Africa/Porto-Novo", "BJ");
        map.put("America/St_Barthelemy", "BL");
        map.put("Atlantic/Bermuda", "BM");
        map.put("Asia/Brunei", "BN");
        map.put("America/La_Paz", "BO");
        map.put("America/Kralendijk", "BQ");
        map.put("America/Noronha", "BR");
        map.put("America/Belem", "BR");
        map.put("America/Fortaleza", "BR");
        map.put("America/Recife", "BR");
        map.put("America/Araguaina", "BR");
        map.put("America/Maceio", "BR");
        map.put("America/Bahia", "BR");
        map.put("America/Sao_Paulo", "BR");
        map.put("America/Campo_Grande", "BR");
        map.put("America/Cuiaba", "BR");
        map.put("America/Santarem", "BR");
        map.put("America/Porto_Velho", "BR");
        map.put("America/Boa_Vista", "BR");
        map.put("America/Manaus", "BR");
        map.put("America/Eirunepe", "BR");
        map.put("America/Rio_Branco", "BR");
        map.put("America/Nassau", "BS");
        map.put("Asia/Thimphu", "BT");
        map.put("Africa/Gaborone", "BW");
        map.put("Europe/Minsk", "BY");
        map.put("America/Belize", "BZ");
        map.put("America/St_Johns", "CA");
        map.put("America/Halifax", "CA");
        map.put("America/Glace_Bay", "CA");
        map.put("America/Moncton", "CA");
        map.put("America/Goose_Bay", "CA");
        map.put("America/Blanc-Sablon", "CA");
        map.put("America/Toronto", "CA");
        map.put("America/Nipigon", "CA");
        map.put("America/Thunder_Bay", "CA");
        map.put("America/Iqaluit", "CA");
        map.put("America/Pangnirtung", "CA");
        map.put("America/Resolute", "CA");
        map.put("America/Atikokan", "CA");
        map.put("America/Rankin_Inlet", "CA");
        map.put("America/Winnipeg", "CA");
        map.put("America/Rainy_River", "CA");
        map.put("America/Regina", "CA");
        map.put("America/Swift_Current", "CA");
        map.put("America/Edmonton", "CA");
        map.put("America/Cambridge_Bay", "CA");
        map.put("America/Yellowknife", "CA");
        map.put("America/Inuvik", "CA");
        map.put("America/Creston", "CA");
        map.put("America/Dawson_Creek", "CA");
        map.put("America/Vancouver", "CA");
        map.put("America/Whitehorse", "CA");
        map.put("America/Dawson", "CA");
        map.put("Indian/Cocos", "CC");
        map.put("Africa/Kinshasa", "CD");
        map.put("Africa/Lubumbashi", "CD");
        map.put("Africa/Bangui", "CF");
        map.put("Africa/Brazzaville", "CG");
        map.put("Europe/Zurich", "CH");
        map.put("Africa/Abidjan", "CI");
        map.put("Pacific/Rarotonga", "CK");
        map.put("America/Santiago", "CL");
        map.put("Pacific/Easter", "CL");
        map.put("Africa/Douala", "CM");
        map.put("Asia/Shanghai", "CN");
        map.put("Asia/Harbin", "CN");
        map.put("Asia/Chongqing", "CN");
        map.put("Asia/Urumqi", "CN");
        map.put("Asia/Kashgar", "CN");
        map.put("America/Bogota", "CO");
        map.put("America/Costa_Rica", "CR");
        map.put("America/Havana", "CU");
        map.put("Atlantic/Cape_Verde", "CV");
        map.put("America/Curacao", "CW");
        map.put("Indian/Christmas", "CX");
        map.put("Asia/Nicosia", "CY");
        map.put("Europe/Prague", "CZ");
        map.put("Europe/Berlin", "DE");
        map.put("Europe/Busingen", "DE");
        map.put("Africa/Djibouti", "DJ");
        map.put("Europe/Copenhagen", "DK");
        map.put("America/Dominica", "DM");
        map.put("America/Santo_Domingo", "DO");
        map.put("Africa/Algiers", "DZ");
        map.put("America/Guayaquil", "EC");
        map.put("Pacific/Galapagos", "EC");
        map.put("Europe/Tallinn", "EE");
        map.put("Africa/Cairo", "EG");
        map.put("Africa/El_Aaiun", "EH");
        map.put("Africa/Asmara", "ER");
        map.put("Europe/Madrid", "ES");
        map.put("Africa/Ceuta", "ES");
        map.put("Atlantic/Canary", "ES");
        map.put("Africa/Addis_Ababa", "ET");
        map.put("Europe/Helsinki", "FI");
        map.put("Pacific/Fiji", "FJ");
        map.put("Atlantic/Stanley", "FK");
        map.put("Pacific/Chuuk", "FM");
        map.put("Pacific/Pohnpei", "FM");
        map.put("Pacific/Kosrae", "FM");
        map.put("Atlantic/Faroe", "FO");
        map.put("Europe/Paris", "FR");
        map.put("Africa/Libreville", "GA");
        map.put("Europe/London", "GB");
        map.put("America/Grenada", "GD");
        map.put("Asia/Tbilisi", "GE");
        map.put("America/Cayenne", "GF");
        map.put("Europe/Guernsey", "GG");
        map.put("Africa/Accra", "GH");
        map.put("Europe/Gibraltar", "GI");
        map.put("America/Godthab", "GL");
        map.put("America/Danmarkshavn", "GL");
        map.put("America/Scoresbysund", "GL");
        map.put("America/Thule", "GL");
        map.put("Africa/Banjul", "GM");
        map.put("Africa/Conakry", "GN");
        map.put("America/Guadeloupe", "GP");
        map.put("Africa/Malabo", "GQ");
        map.put("Europe/Athens", "GR");
        map.put("Atlantic/South_Georgia", "GS");
        map.put("America/Guatemala", "GT");
        map.put("Pacific/Guam", "GU");
        map.put("Africa/Bissau", "GW");
        map.put("America/Guyana", "GY");
        map.put("Asia/Hong_Kong", "HK");
        map.put("America/Tegucigalpa", "HN");
        map.put("Europe/Zagreb", "HR");
        map.put("America/Port-au-Prince", "HT");
        map.put("Europe/Budapest", "HU");
        map.put("Asia/Jakarta", "ID");
        map.put("Asia/Pontianak", "ID");
        map.put("Asia/Makassar", "ID");
        map.put("Asia/Jayapura", "ID");
        map.put("Europe/Dublin", "IE");
        map.put("Asia/Jerusalem", "IL");
        map.put("Europe/Isle_of_Man", "IM");
        map.put("Asia/Kolkata", "IN");
        map.put("Indian/Chagos", "IO");
        map.put("Asia/Baghdad", "IQ");
        map.put("Asia/Tehran", "IR");
        map.put("Atlantic/Reykjavik", "IS");
        map.put("Europe/Rome", "IT");
        map.put("Europe/Jersey", "JE");
        map.put("America/Jamaica", "JM");
        map.put("Asia/Amman", "JO");
        map.put("Asia/Tokyo", "JP");
        map.put("Africa/Nairobi", "KE");
        map.put("Asia/Bishkek", "KG");
        map.put("Asia/Phnom_Penh", "KH");
        map.put("Pacific/Tarawa", "KI");
        map.put("Pacific/Enderbury", "KI");
        map.put("Pacific/Kiritimati", "KI");
        map.put("Indian/Comoro", "KM");
        map.put("America/St_Kitts", "KN");
        map.put("Asia/Pyongyang", "KP");
        map.put("Asia/Seoul", "KR");
        map.put("Asia/Kuwait", "KW");
        map.put("America/Cayman", "KY");
        map.put("Asia/Almaty", "KZ");
        map.put("Asia/Qyzylorda", "KZ");
        map.put("Asia/Aqtobe", "KZ");
        map.put("Asia/Aqtau", "KZ");
        map.put("Asia/Oral", "KZ");
        map.put("Asia/Vientiane", "LA");
        map.put("Asia/Beirut", "LB");
        map.put("America/St_Lucia", "LC");
        map.put("Europe/Vaduz", "LI");
        map.put("Asia/Colombo", "LK");
        map.put("Africa/Monrovia", "LR");
        map.put("Africa/Maseru", "LS");
        map.put("Europe/Vilnius", "LT");
        map.put("Europe/Luxembourg", "LU");
        map.put("Europe/Riga", "LV");
        map.put("Africa/Tripoli", "LY");
        map.put("Africa/Casablanca", "MA");
        map.put("Europe/Monaco", "MC");
        map.put("Europe/Chisinau", "MD");
        map.put("Europe/Podgorica", "ME");
        map.put("America/Marigot", "MF");
        map.put("Indian/Antananarivo", "MG");
        map.put("Pacific/Majuro", "MH");
        map.put("Pacific/Kwajalein", "MH");
        map.put("Europe/Skopje", "MK");
        map.put("Africa/Bamako", "ML");
        map.put("Asia/Rangoon", "MM");
        map.put("Asia/Ulaanbaatar", "MN");
        map.put("Asia/Hovd", "MN");
        map.put("Asia/Choibalsan", "MN");
        map.put("Asia/Macau", "MO");
        map.put("Pacific/Saipan", "MP");
        map.put("America/Martinique", "MQ");
        map.put("Africa/Nouakchott", "MR");
        map.put("America/Montserrat", "MS");
        map.put("Europe/Malta", "MT");
        map.put("Indian/Mauritius", "MU");
        map.put("Indian/Maldives", "MV");
        map.put("Africa/Blantyre", "MW");
        map.put("America/Mexico_City", "MX");
        map.put("America/Cancun", "MX");
        map.put("America/Merida", "MX");
        map.put("America/Monterrey", "MX");
        map.put("America/Matamoros", "MX");
        map.put("America/Mazatlan", "MX");
        map.put("America/Chihuahua", "MX");
        map.put("America/Ojinaga", "MX");
        map.put("America/Hermosillo", "MX");
        map.put("America/Tijuana", "MX");
        map.put("America/Santa_Isabel", "MX");
        map.put("America/Bahia_Banderas", "MX");
        map.put("Asia/Kuala_Lumpur", "MY");
        map.put("Asia/Kuching", "MY");
        map.put("Africa/Maputo", "MZ");
        map.put("Africa/Windhoek", "NA");
        map.put("Pacific/Noumea", "NC");
        map.put("Africa/Niamey", "NE");
        map.put("Pacific/Norfolk", "NF");
        map.put("Africa/Lagos", "NG");
        map.put("America/Managua", "NI");
        map.put("Europe/Amsterdam", "NL");
        map.put("Europe/Oslo", "NO");
        map.put("Asia/Kathmandu", "NP");
        map.put("Pacific/Nauru", "NR");
        map.put("Pacific/Niue", "NU");
        map.put("Pacific/Auckland", "NZ");
        map.put("Pacific/Chatham", "NZ");
        map.put("Asia/Muscat", "OM");
        map.put("America/Panama", "PA");
        map.put("America/Lima", "PE");
        map.put("Pacific/Tahiti", "PF");
        map.put("Pacific/Marquesas", "PF");
        map.put("Pacific/Gambier", "PF");
        map.put("Pacific/Port_Moresby", "PG");
        map.put("Asia/Manila", "PH");
        map.put("Asia/Karachi", "PK");
        map.put("Europe/Warsaw", "PL");
        map.put("America/Miquelon", "PM");
        map.put("Pacific/Pitcairn", "PN");
        map.put("America/Puerto_Rico", "PR");
        map.put("Asia/Gaza", "PS");
        map.put("Asia/Hebron", "PS");
        map.put("Europe/Lisbon", "PT");
        map.put("Atlantic/Madeira", "PT");
        map.put("Atlantic/Azores", "PT");
        map.put("Pacific/Palau", "PW");
        map.put("America/Asuncion", "PY");
        map.put("Asia/Qatar", "QA");
        map.put("Indian/Reunion", "RE");
        map.put("Europe/Bucharest", "RO");
        map.put("Europe/Belgrade", "RS");
        map.put("Europe/Kaliningrad", "RU");
        map.put("Europe/Moscow", "RU");
        map.put("Europe/Volgograd", "RU");
        map.put("Europe/Samara", "RU");
        map.put("Europe/Simferopol", "RU");
        map.put("Asia/Yekaterinburg", "RU");
        map.put("Asia/Omsk", "RU");
        map.put("Asia/Novosibirsk", "RU");
        map.put("Asia/Novokuznetsk", "RU");
        map.put("Asia/Krasnoyarsk", "RU");
        map.put("Asia/Irkutsk", "RU");
        map.put("Asia/Yakutsk", "RU");
        map.put("Asia/Khandyga", "RU");
        map.put("Asia/Vladivostok", "RU");
        map.put("Asia/Sakhalin", "RU");
        map.put("Asia/Ust-Nera", "RU");
        map.put("Asia/Magadan", "RU");
        map.put("Asia/Kamchatka", "RU");
        map.put("Asia/Anadyr", "RU");
        map.put("Africa/Kigali", "RW");
        map.put("Asia/Riyadh", "SA");
        map.put("Pacific/Guadalcanal", "SB");
        map.put("Indian/Mahe", "SC");
        map.put("Africa/Khartoum", "SD");
        map.put("Europe/Stockholm", "SE");
        map.put("Asia/Singapore", "SG");
        map.put("Atlantic/St_Helena", "SH");
        map.put("Europe/Ljubljana", "SI");
        map.put("Arctic/Longyearbyen", "SJ");
        map.put("Europe/Bratislava", "SK");
        map.put("Africa/Freetown", "SL");
        map.put("Europe/San_Marino", "SM");
        map.put("Africa/Dakar", "SN");
        map.put("Africa/Mogadishu", "SO");
        map.put("America/Paramaribo", "SR");
        map.put("Africa/Juba", "SS");
        map.put("Africa/Sao_Tome", "ST");
        map.put("America/El_Salvador", "SV");
        map.put("America/Lower_Princes", "SX");
        map.put("Asia/Damascus", "SY");
        map.put("Africa/Mbabane", "SZ");
        map.put("America/Grand_Turk", "TC");
        map.put("Africa/Ndjamena", "TD");
        map.put("Indian/Kerguelen", "TF");
        map.put("Africa/Lome", "TG");
        map.put("Asia/Bangkok", "TH");
        map.put("Asia/Dushanbe", "TJ");
        map.put("Pacific/Fakaofo", "TK");
        map.put("Asia/Dili", "TL");
        map.put("Asia/Ashgabat", "TM");
        map.put("Africa/Tunis", "TN");
        map.put("Pacific/Tongatapu", "TO");
        map.put("Europe/Istanbul", "TR");
        map.put("America/Port_of_Spain", "TT");
        map.put("Pacific/Funafuti", "TV");
        map.put("Asia/Taipei", "TW");
        map.put("Africa/Dar_es_Salaam", "TZ");
        map.put("Europe/Kiev", "UA");
        map.put("Europe/Uzhgorod", "UA");
        map.put("Europe/Zaporozhye", "UA");
        map.put("Africa/Kampala", "UG");
        map.put("Pacific/Johnston", "UM");
        map.put("Pacific/Midway", "UM");
        map.put("Pacific/Wake", "UM");
        map.put("America/New_York", "US");
        map.put("America/Detroit", "US");
        map.put("America/Kentucky/Louisville", "US");
        map.put("America/Kentucky/Monticello", "US");
        map.put("America/Indiana/Indianapolis", "US");
        map.put("America/Indiana/Vincennes", "US");
        map.put("America/Indiana/Winamac", "US");
        map.put("America/Indiana/Marengo", "US");
        map.put("America/Indiana/Petersburg", "US");
        map.put("America/Indiana/Vevay", "US");
        map.put("America/Chicago", "US");
        map.put("America/Indiana/Tell_City", "US");
        map.put("America/Indiana/Knox", "US");
        map.put("America/Menominee", "US");
        map.put("America/North_Dakota/Center", "US");
        map.put("America/North_Dakota/New_Salem", "US");
        map.put("America/North_Dakota/Beulah", "US");
        map.put("America/Denver", "US");
        map.put("America/Boise", "US");
        map.put("America/Phoenix", "US");
        map.put("America/Los_Angeles", "US");
        map.put("America/Anchorage", "US");
        map.put("America/Juneau", "US");
        map.put("America/Sitka", "US");
        map.put("America/Yakutat", "US");
        map.put("America/Nome", "US");
        map.put("America/Adak", "US");
        map.put("America/Metlakatla", "US");
        map.put("Pacific/Honolulu", "US");
        map.put("America/Montevideo", "UY");
        map.put("Asia/Samarkand", "UZ");
        map.put("Asia/Tashkent", "UZ");
        map.put("Europe/Vatican", "VA");
        map.put("America/St_Vincent", "VC");
        map.put("America/Caracas", "VE");
        map.put("America/Tortola", "VG");
        map.put("America/St_Thomas", "VI");
        map.put("Asia/Ho_Chi_Minh", "VN");
        map.put("Pacific/Efate", "VU");
        map.put("Pacific/Wallis", "WF");
        map.put("Pacific/Apia", "WS");
        map.put("Asia/Aden", "YE");
        map.put("Indian/Mayotte", "YT");
        map.put("Africa/Johannesburg", "ZA");
        map.put("Africa/Lusaka", "ZM");
        map.put("Africa/Harare", "ZW");
        return map;
    }

    /**
     * Loads a fresh Iaa object when IaaManager reports ready. The stored IsImageIaa flag chooses
     * between ImageIaa and StandardIaa, each built from a config read from the same preferences.
     * Nothing is created unless that config is enabled. Assigning replaces whatever
     * IaaManager.currentIaa held before.
     */
    public static void loadIaa(Context context, LinkWebViewClient callback) {
        // init runs before the readiness check on every call, so callers need not call init()
        // first.
        IaaManager.init();
        if (!IaaManager.isReady(context)) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE
        );

        // Defaults to false, so without a stored flag the standard type is chosen.
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_key_IsImageIaa), false)) {

            ImageIaa.ImageIaaConfig config = new ImageIaa.ImageIaaConfig(context, sharedPreferences);
            if (config.enabled) {
                // currentIaa is set before load, so if load throws, release runs on the same
                // object, which stays assigned afterwards.
                IaaManager.currentIaa = new ImageIaa(config);
                try {
                    IaaManager.currentIaa.load(context, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    IaaManager.currentIaa.release();
                }
            }
        } else {
            // The standard path always turns on cache use here, while loadCachedIaa lets the
            // caller choose through reloadIfStale.
            StandardIaa.StandardIaaConfig config = new StandardIaa.StandardIaaConfig(context, sharedPreferences);
            if (config.enabled) {
                IaaManager.currentIaa = new StandardIaa(config);
                ((StandardIaa) IaaManager.currentIaa).setUseCache(true);
                try {
                    IaaManager.currentIaa.load(context, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    IaaManager.currentIaa.release();
                }
            }
        }
    }

    /**
     * Returns the stored title, or null when none has been saved.
     */
    public static String getIaaTitle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.pref_key_setting_iaa_title),null);
    }

    /**
     * True if either the cached or the current object reports loaded. Null fields count as not
     * loaded.
     */
    public static boolean isIaaLoaded() {
        return
            (IaaManager.cachedIaa != null && IaaManager.cachedIaa.isLoaded()) ||
            (IaaManager.currentIaa != null && IaaManager.currentIaa.isLoaded());
    }

    /**
     * Reloads IaaManager.cachedIaa if one exists, first passing its stored utmString to
     * callback.onReferrerReceived. Does nothing when no cached object exists.
     */
    public static void loadCachedIaa(Context context, LinkWebViewClient callback, boolean reloadIfStale) {
        IaaManager.init();
        if (IaaManager.cachedIaa != null) {
            // The exact-class comparison means a subclass of ImageIaa or StandardIaa matches
            // neither branch and nothing is loaded.
            if (IaaManager.cachedIaa.getClass().equals(ImageIaa.class)){
                String utmString = ((ImageIaa) IaaManager.cachedIaa).config.utmString;
                if (callback != null) {
                    callback.onReferrerReceived(utmString);
                }
                try {
                    IaaManager.cachedIaa.load(context, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    IaaManager.cachedIaa.release();
                }
            } else if (IaaManager.cachedIaa.getClass().equals(StandardIaa.class)){
                // Here reloadIfStale becomes the cache setting passed to setUseCache; the ImageIaa
                // branch above has no such setting and ignores reloadIfStale.
                String utmString = ((StandardIaa) IaaManager.cachedIaa).config.utmString;
                if (callback != null) {
                    callback.onReferrerReceived(utmString);
                }
                ((StandardIaa) IaaManager.cachedIaa).setUseCache(reloadIfStale);
                try {
                    IaaManager.cachedIaa.load(context, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    IaaManager.cachedIaa.release();
                }
            }
        }
    }

    /**
     * Multiplies by the display density: 16 dp at density 2.0 gives 32.0 px. The result is not
     * rounded.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Counts runs and, on the first call only, copies the app-id resource array into preferences.
     * It then POSTs the IaaManager payload, built from cachedConfig, to the iaa config endpoint.
     * The reply goes to IaaConfigListener together with callback and the preferences.
     */
    public static void fetchIaaConfig(Activity activity, JSONObject cachedConfig, final LinkWebViewClient callback) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        // Incremented on every call: a stored 0 becomes 1, and a missing value also reads as 0.
        int runCount = sharedPreferences.getInt(activity.getResources().getString(R.string.pref_key_Run_Count), 0);
        sharedPreferences.edit().putInt(activity.getResources().getString(R.string.pref_key_Run_Count), runCount + 1).apply();

        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
        boolean isProcessed = prefs.getBoolean(activity.getResources().getString(R.string.pref_key_IsProcessInstallApps), false);
        // Runs once per install. The flag set below stops later calls from overwriting the stored
        // id list.
        if (!isProcessed) {
            String[] needCheckAppIds = activity.getResources().getStringArray(R.array.need_check_app_ids);
            // A resource array {"a.b", "c.d"} is stored as the JSON string ["a.b","c.d"] under the
            // key named by the iaa_app_ids string resource.
            JSONArray jsonArray = new JSONArray(Arrays.asList(needCheckAppIds));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(activity.getResources().getString(R.string.pref_key_IsProcessInstallApps), true);
            editor.putString(activity.getResources().getString(R.string.iaa_app_ids), jsonArray.toString());
            editor.apply();
        }

        ApiClient.IaaConfigApi.IaaConfigListener iaaConfigListener = new ApiClient.IaaConfigApi.IaaConfigListener(callback, activity, sharedPreferences);

        // The body comes from IaaManager rather than buildPayload, so its fields are defined
        // there.
        JSONObject body = IaaManager.buildIaaPayload(activity, cachedConfig);
        ApiClient.IaaConfigApi api = new ApiClient.IaaConfigApi(iaaConfigListener);

        JsonObjectRequest request = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                ServerOrigin.apply("https://api.example/prod/client/getiaa"),
                body,
                new ApiClient.IaaConfigApi.ResponseListener(api),
                new ApiClient.IaaConfigApi.ErrorListener(api)
        );

        com.android.volley.RequestQueue queue = RequestQueueHolder.getQueue(activity.getApplicationContext());
        queue.add(request);
    }

    /**
     * Requests one iaa entry by numeric id with a GET, since Volley's url-only JsonObjectRequest
     * constructor uses GET without a body. The reply goes to IaaByIdListener with callback and
     * activity.
     */
    public static void fetchIaaById(Activity activity, int iaaId, final LinkWebViewClient callback) {
        ApiClient.IaaByIdApi.IaaByIdListener iaaByIdListener = new ApiClient.IaaByIdApi.IaaByIdListener(callback, activity);
        ApiClient.IaaByIdApi api = new ApiClient.IaaByIdApi(iaaByIdListener);
        String uuid = getAndroidId(activity);
        String appId = activity.getPackageName();
        // Example: iaaId 42 gives the path ending "/42" plus uuid and appId query parameters. The
        // values are concatenated without URL encoding.
        String url = ServerOrigin.apply("https://api.example/prod/client/getiaa/") + iaaId + "?uuid=" + uuid + "&appId=" + appId;

        JsonObjectRequest request = new JsonObjectRequest(
                url,
                new ApiClient.IaaByIdApi.ResponseListener(api),
                new ApiClient.IaaByIdApi.ErrorListener(api)
        );

        com.android.volley.RequestQueue queue = RequestQueueHolder.getQueue(activity.getApplicationContext());
        queue.add(request);
    }

    /**
     * WebViewClient subclass whose two referrer hooks do nothing unless overridden. It does not
     * override shouldOverrideUrlLoading, so handleUrl runs only when a subclass or caller invokes
     * it.
     */
    public static class LinkWebViewClient extends android.webkit.WebViewClient {
        /**
         * Called by loadCachedIaa with the cached config's utmString before the load starts; the
         * value may be null.
         */
        public void onReferrerReceived(String utmString) {}
        /**
         * Not invoked anywhere in this file.
         */
        public void onReferrerFailed() {}

        // Returns true if the URL was consumed, false to let WebView handle it.
        public boolean handleUrl(Activity activity, String url) {
            // A null URL is never consumed, so the WebView handles it.
            if (url == null) return false;

            if (url.contains("fb://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                PackageManager packageManager = activity.getPackageManager();
                try {
                    PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);
                    // Same API 28 split as getVersionCode: the long code cast to int on newer
                    // releases, the int field on older ones.
                    int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? (int) info.getLongVersionCode()
                            : info.versionCode;
                    if (versionCode < 3002850) {
                        if (url.contains("fb://page")) {
                            url = "https://www.facebook.com/" + url.substring("fb://page/".length());
                        } else if (url.contains("fb://facewebmodal")) {
                            // Keeps everything after the "href=" prefix as the new URL, without
                            // decoding it.
                            url = url.substring("fb://facewebmodal/f?href=".length());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // App not installed: the same rewrites are applied, so the link can open
                    // elsewhere.
                    if (url.contains("fb://page")) {
                        url = "https://www.facebook.com/" + url.substring("fb://page/".length());
                    } else if (url.contains("fb://facewebmodal")) {
                        url = url.substring("fb://facewebmodal/f?href=".length());
                    }
                }
                intent.setData(Uri.parse(url));
                // A failed start is swallowed and the URL still counts as consumed, so the WebView
                // does not load it either.
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {}
                return true;
            }

            if (url.contains("://play.google.com/store/apps/details?id=")) {
                try {
                    // Takes everything after the first "id=", so extra query parameters travel
                    // along: "...?id=com.a.b&hl=en" yields "com.a.b&hl=en".
                    String appId = url.split("id=")[1];
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appId));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If the market scheme can't be opened, the original web URL is started
                    // instead. This second start is not inside a try, so a failure here reaches
                    // the caller.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
                return true;
            }

            // Market links are opened directly first, and the catch rewrites them to the web store
            // only when that start throws.
            if (url.contains("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Fallback to the web store. A market URL without "id=" has no web listing to
                    // open, so it is consumed without opening anything.
                    String[] parts = url.split("id=");
                    if (parts.length < 2) return true;
                    String appId = parts[1];
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                    // The rewritten web store URL uses plain http, and this start is not guarded,
                    // so a failure propagates.
                    activity.startActivity(intent);
                }
                return true;
            }

            // Links to that host are always passed to the system as a view intent and never loaded
            // in the WebView; a failed start propagates.
            if (url.contains("http://line.naver.jp")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }

            // Only the To address is copied into EXTRA_EMAIL; any subject or body in the mailto
            // URL is dropped. The rfc822 type limits the chooser to apps that handle mail
            // messages.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.setType("message/rfc822");
                activity.startActivity(intent);
                return true;
            }

            return false;
        }
    }
}
