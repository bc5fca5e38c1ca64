/*
 * Builds an Android notification from two optional custom layouts, with its channel, sound and
 * vibration taken from push options in the instantPlay JSON. The constructor picks a channel,
 * limits non-silent channels to one per minute, attaches the RemoteViews and builds the
 * notification. bindContent then fills those same RemoteViews with title, text, colors, time and
 * image. It posts loadImages to the main thread, where Picasso loads the image and re-notifies
 * under the given id. bindContent must follow the constructor and needs both layouts to have been
 * found.
 */
package live.free.tv.classes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import live.free.tv.R;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class PushNotification {
    /**
     * Built once in the constructor; loadImages hands it to Picasso, which re-posts it when an
     * image arrives.
     */
    public Notification notification;
    private RemoteViews smallView;
    private RemoteViews largeView;

    public PushNotification (Context context, String title, String content,
                             JSONObject instantPlay, boolean autoCancel, boolean forceHeadsUp, PendingIntent pi) {
        if (!"notification_small".isEmpty()) {
            // Layouts are looked up by name at runtime. A result of 0 means no such layout, which
            // leaves the view null so only the standard title and text are set.
            int resId = context.getResources().getIdentifier("notification_small", "layout", context.getPackageName());
            if (resId != 0) {
                smallView = new RemoteViews(context.getPackageName(), resId);
            }
        }
        if (!"notification_large".isEmpty()) {
            int resId = context.getResources().getIdentifier("notification_large", "layout", context.getPackageName());
            if (resId != 0) {
                largeView = new RemoteViews(context.getPackageName(), resId);
            }
        }

        // level4 is the channel the rate limit below leaves alone; every other channel is subject
        // to it.
        String channelId = forceHeadsUp ? "level3" : "level4";

        // push options override the default notification channel
        if (instantPlay != null) {
            boolean sound = instantPlay.optBoolean("push_sound");
            boolean vibration = instantPlay.optBoolean("push_vibration");

            // Both flags give level0, sound only gives level1, and vibration only gives level2.
            // With neither flag, breaking_news gives level3 and anything else keeps the default
            // above.
            if (sound) {
                if (vibration) {
                    channelId = "level0";
                } else {
                    channelId = "level1";
                }
            } else {
                if (vibration) {
                    channelId = "level2";
                } else if (instantPlay.optString("category").equals("breaking_news")) {
                    channelId = "level3";
                }
            }
        }

        // allow at most one non-silent notification per minute
        if (!channelId.equals("level4")) {
            // Seconds, matching the stored value. If the last time is 1000 and now is 1030, the
            // gap of 30 is under 60, so this drops to level4 and 1000 stays stored; at 1060 it
            // passes and 1060 is stored.
            long now = System.currentTimeMillis() / 1000;
            long lastHeadsUpNotificationTime = AppPrefs.getLastHeadsUpNotificationTime(context);

            if (now - lastHeadsUpNotificationTime >= 60) {
                AppPrefs.setLastHeadsUpNotificationTime(context, now);
            } else {
                channelId = "level4";
            }
        }

        // 0 means the color resource was not found, so no accent is applied.
        int accentColor = context.getResources().getIdentifier("freetv_blue", "color", context.getPackageName());

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title).setContentText(content).setAutoCancel(autoCancel);
        nb.setContentIntent(pi);
        nb.setPriority(NotificationCompat.PRIORITY_MAX);

        if (accentColor != 0 ) {
            nb.setColor(context.getResources().getColor(accentColor));
        }

        // A 0 result means no icon resource was found, so no small icon is set.
        if (AppUtils.getNotificationIconRes(context) != 0) {
            nb.setSmallIcon(AppUtils.getNotificationIconRes(context));
        }

        if (smallView != null) {
            nb.setContent(smallView).setCustomContentView(smallView);
        }

        if (largeView != null) {
            nb.setCustomBigContentView(largeView);
        }

        // Defaults start at the system sound. Sound plus vibration gives DEFAULT_SOUND |
        // DEFAULT_VIBRATE, while vibration alone gives only DEFAULT_VIBRATE. Breaking news with
        // sound uses its own sound resource and clears the default sound.
        if (forceHeadsUp) {
            int defaults = Notification.DEFAULT_SOUND;

            if (instantPlay != null && (instantPlay.optBoolean("push_sound") || instantPlay.optBoolean("push_vibration"))) {
                if (instantPlay.optBoolean("push_sound")) {
                    // breaking news uses its own sound instead of the default one
                    if (instantPlay.optString("category").equals("breaking_news")) {
                        nb.setSound(Uri.parse("android.resource://live.free.tv/2131689472"));
                        defaults = 0;
                    }
                } else {
                    defaults = 0;
                }
                nb.setDefaults(instantPlay.optBoolean("push_vibration") ? defaults | Notification.DEFAULT_VIBRATE : defaults);
            } else {
                // When neither sound nor vibration is requested, the defaults are cleared and a
                // single zero-delay vibration pattern is set.
                nb.setDefaults(0);
                nb.setVibrate(new long[] { 0 });
            }
        }

        notification = nb.build();
    }

    /**
     * Needs both smallView and largeView to be non-null, since every branch uses them directly.
     * Each setting goes to both layouts so the collapsed and expanded views match.
     */
    public final void bindContent(String title, String message, String imageUrl, JSONObject instantPlay, int notifyId) {
        if ("live.free.tv".contains("_tw")) {
            smallView.setInt(R.id.notification_icon_iv, "setBackgroundResource", R.drawable.bg_circle_icon_tw);
            largeView.setInt(R.id.notification_icon_iv, "setBackgroundResource", R.drawable.bg_circle_icon_tw);
        } else if ("live.free.tv".contains("_us")) {
            smallView.setInt(R.id.notification_icon_iv, "setBackgroundResource", R.drawable.bg_circle_icon_us);
            largeView.setInt(R.id.notification_icon_iv, "setBackgroundResource", R.drawable.bg_circle_icon_us);
        }

        if (instantPlay != null) {
            boolean showPlayArrow = instantPlay.optBoolean("play_arrow");
            if (showPlayArrow) {
                smallView.setViewVisibility(R.id.notification_play_iv, View.VISIBLE);
                largeView.setViewVisibility(R.id.notification_play_iv, View.VISIBLE);
            } else {
                smallView.setViewVisibility(R.id.notification_play_iv, View.GONE);
                largeView.setViewVisibility(R.id.notification_play_iv, View.GONE);
            }

            String bgColor = instantPlay.optString("background_color");
            if (!bgColor.equals("")) {
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException otherwise, which this method does not catch.
                int parsedColor = Color.parseColor(instantPlay.optString("background_color"));
                smallView.setInt(R.id.notification_rl, "setBackgroundColor",parsedColor);
                largeView.setInt(R.id.notification_rl, "setBackgroundColor",parsedColor);
            }

            String titleColor = instantPlay.optString("title_color");
            if (!titleColor.equals("")) {
                int parsedColor = Color.parseColor(instantPlay.optString("title_color"));
                smallView.setInt(R.id.notification_title_tv, "setTextColor", parsedColor);
                largeView.setInt(R.id.notification_title_tv, "setTextColor", parsedColor);
                smallView.setInt(R.id.notification_push_time_tv, "setTextColor", parsedColor);
                largeView.setInt(R.id.notification_push_time_tv, "setTextColor", parsedColor);
            }

            String contentColor = instantPlay.optString("content_color");
            if (!contentColor.equals("")) {
                int parsedColor = Color.parseColor(instantPlay.optString("content_color"));
                smallView.setInt(R.id.notification_content_tv, "setTextColor", parsedColor);
                largeView.setInt(R.id.notification_content_tv, "setTextColor", parsedColor);
            }
        }

        // An empty title hides the title and gives the content the freed room: 2 lines in the
        // small layout and 3 in the large one.
        if (title == null || title.equals("")) {
            smallView.setViewVisibility(R.id.notification_title_tv, View.GONE);
            largeView.setViewVisibility(R.id.notification_title_tv, View.GONE);
            smallView.setInt(R.id.notification_content_tv, "setMaxLines", 2);
            largeView.setInt(R.id.notification_content_tv, "setMaxLines", 3);
        } else {
            smallView.setTextViewText(R.id.notification_title_tv, title);
            largeView.setTextViewText(R.id.notification_title_tv, title);
        }

        // In the mirror case, an empty message lets the title take 2 lines in the small layout and
        // 3 in the large one.
        if (message == null || message.equals("")) {
            smallView.setViewVisibility(R.id.notification_content_tv, View.GONE);
            largeView.setViewVisibility(R.id.notification_content_tv, View.GONE);
            smallView.setInt(R.id.notification_title_tv, "setMaxLines", 2);
            largeView.setInt(R.id.notification_title_tv, "setMaxLines", 3);
        } else {
            smallView.setTextViewText(R.id.notification_content_tv, message);
            largeView.setTextViewText(R.id.notification_content_tv, message);
        }

        // Without an image, the small layout shows the circle icon. With one, the icon is hidden
        // and the image areas are shown before the load is posted.
        if (imageUrl == null || imageUrl.equals("")) {
            smallView.setViewVisibility(R.id.notification_icon_iv, View.VISIBLE);
            smallView.setViewVisibility(R.id.notification_image_rl, View.GONE);
            largeView.setViewVisibility(R.id.notification_image_rl, View.GONE);
        } else {
            smallView.setViewVisibility(R.id.notification_icon_iv, View.GONE);
            smallView.setViewVisibility(R.id.notification_image_rl, View.VISIBLE);
            largeView.setViewVisibility(R.id.notification_image_rl, View.VISIBLE);
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper because Picasso's into calls must run on the main thread.
            handler.post(() -> loadImages(imageUrl, notifyId));
        }

        // The binding moment formatted in the default locale, for example 09:05.
        String currentTimeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        if (currentTimeString == null || currentTimeString.equals("")) {
            smallView.setViewVisibility(R.id.notification_push_time_tv, View.GONE);
            largeView.setViewVisibility(R.id.notification_push_time_tv, View.GONE);
        } else {
            smallView.setTextViewText(R.id.notification_push_time_tv, currentTimeString);
            largeView.setTextViewText(R.id.notification_push_time_tv, currentTimeString);
        }
    }

    private void loadImages(String imageURL, int notificationId) {
        try {
            // Each load runs asynchronously, sets the bitmap on its layout's image view and
            // re-notifies with notificationId. Exceptions while starting the loads are only
            // printed.
            Picasso.get().load(imageURL).into(smallView, R.id.notification_image_iv, notificationId, notification);
            Picasso.get().load(imageURL).into(largeView, R.id.notification_image_iv, notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
