/*
 * Handles a started intent that carries a "utmString" extra. The string is saved under the
 * library's UTM preference key in private shared preferences, and then
 * CommonLibHelper.registerInstall is called with the source "service". Intents without the extra
 * are ignored.
 */
package com.synelix.commonlib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UtmIntentService extends IntentService {
    private final String url = ServerOrigin.apply("https://utm.example/prod/client/fillutminfo");

    public UtmIntentService() {
        super("UtmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String utmString = intent.getStringExtra("utmString");
            if (utmString != null) {
                Context context = getApplicationContext();
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
                // commit writes synchronously, so the value is stored before registerInstall runs.
                prefs.edit().putString(getApplicationContext().getString(R.string.pref_key_UTM_String), utmString).commit();

                CommonLibHelper.registerInstall(this, "service");
            }
        }
    }
}
