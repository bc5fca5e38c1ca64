/*
 * An in-app ad of one image in the base class's full-screen dialog; a tap opens its link. The
 * config reads its fields from the saved default config or from server JSON. load builds the
 * dialog, then lets Picasso fill the image, shows the dialog once the image loads and releases it
 * on failure.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * An ad of one image; a tap opens its link.
 */
public class ImageIaa extends IaaManager.Iaa {
    public final ImageIaaConfig config;

    public ImageIaa(ImageIaaConfig config) {
        this.config = config;
    }

    public static class ImageIaaConfig {
        public boolean enabled;
        public String utmString;
        public String imageUrl;
        public String linkUrl;

        public ImageIaaConfig(Context context, SharedPreferences sharedPreferences) {
            this(context, IaaManager.getSavedConfig(context, sharedPreferences));
        }

        ImageIaaConfig(Context context, JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            // An ad without an image is never enabled, whatever the flag says. {"image":""} and {}
            // both give false, and a null config becomes {} first.
            enabled = json.optBoolean("enabled", true) && !json.optString("image").isEmpty();
            // Falls back to the UTM string stored in the library's preferences when the JSON has
            // no utmString key.
            utmString = json.optString("utmString", IaaManager.getPrefs(context).getString(context.getString(R.string.pref_key_UTM_String), null));
            imageUrl = json.optString("image");
            linkUrl = json.optString("link");
        }
    }

    @Override
    String getUtmString() {
        return config.utmString;
    }

    @Override
    public void load(Context context, CommonLibHelper.LinkWebViewClient callback) {
        final Activity activity = (Activity) context;
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> openLink(activity, callback, config.linkUrl));
        // createDialog releases any earlier dialog and stores the new one, so onSuccess finds it.
        // The dialog is not shown yet.
        createDialog(activity, imageView);
        Picasso.get().load(config.imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // dialog is null when the ad was closed or released before the image arrived, and
                // then nothing is shown.
                if (dialog != null && CommonLibHelper.isActivityAlive(activity)) {
                    loaded = true;
                    dialog.show();
                }
            }

            @Override
            public void onError(Exception e) {
                release();
                if (callback != null) {
                    callback.onReferrerFailed();
                }
            }
        });
    }
}
