/*
 * Keeps the gift list that the FenneTia SDK pushes through the GiftsReceiver callbacks, reads and
 * writes FenneTia settings through SettingsCache, and inflates clickable gift views for feed
 * slots. onGiftsReady fills gifts. createCardView and createBannerView then pick a random gift. A
 * tap posts a sticky ParticipateAtEvent with that gift's index and then routes to the fennetia
 * page. The time helpers turn the SDK's UTC end times into relative text, both for these views and
 * for placeholders in configured texts.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.fennetia.sdk.FenneTiaSdk;
import app.fennetia.sdk.results.GiftListResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import live.free.tv.GlobalApplication;
import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.util.AppUtils;
import live.free.tv.util.SettingsCache;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

/**
 * Holds the gifts the FenneTia SDK delivered and the server's FenneTia settings, and builds the
 * gift views shown in feed ad slots.
 */
public class FenneTiaManager implements FenneTiaSdk.GiftsReceiver {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static FenneTiaManager instance;

    /**
     * Null until the SDK delivers its first gift list; later lists replace the content in place,
     * since adapters keep this reference.
     */
    public List<GiftListResult.GiftListItem> gifts = null;

    public static FenneTiaManager getInstance() {
        if (instance == null) {
            synchronized (FenneTiaManager.class) {
                if (instance == null) {
                    instance = new FenneTiaManager();
                }
            }
        }
        return instance;
    }

    /**
     * The same key and the same "{}" fallback are used for reading and writing.
     */
    public static JSONObject getSettings(Context context) {
        return SettingsCache.getJsonObject(context, "fenneTiaSettings", "{}");
    }

    public static void saveSettings(Context context, JSONObject settings) {
        SettingsCache.putJsonObject(context, "fenneTiaSettings", settings, "{}");
    }

    /**
     * Gives 0 when the setting is absent or cannot be read as a number.
     */
    public static double getAdPlaceHolderPercentage(Context context) {
        return getSettings(context).optDouble("adPlaceHolderPercentage", 0);
    }

    public View createCardView(Context context) {
        return createGiftView(context, "card");
    }

    public View createBannerView(Context context) {
        return createGiftView(context, "banner");
    }

    /**
     * A random gift in the carousel card look, or null while there are no gifts.
     */
    private View createGiftView(Context context, String type) {
        // Callers must handle null, which comes back before the first onGiftsReady and while the
        // latest list is empty.
        if (gifts == null || gifts.isEmpty()) {
            return null;
        }
        // The position is captured by the click handler, so the posted event carries the index the
        // gift had when the view was built.
        int position = new Random().nextInt(gifts.size());
        GiftListResult.GiftListItem gift = gifts.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.fennetia_carousel_item, null);
        ImageView mainImageView = view.findViewById(R.id.fennetia_carousel_main_image_iv);
        TextView titleTextView = view.findViewById(R.id.fennetia_carousel_title_tv);
        TextView messageTextView = view.findViewById(R.id.fennetia_carousel_message_tv);
        AppUtils.loadImage(context, gift.getMainPicture(), mainImageView, -1, null, null);
        titleTextView.setText(gift.getName());
        messageTextView.setText(String.format(context.getString(R.string.fennetia_gift_end_time),
                formatRelativeTime(gift.getEndTime())));
        view.setOnClickListener(v -> {
            // Posted sticky, so a subscriber that registers after the post still receives the
            // latest such event.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                    new FenneTiaSdk.ParticipateAtEvent(position, 1, false));
            // from carries "card" or "banner", whichever create method built this view.
            Uri uri = Uri.parse("mbfreetv://navigate?type=page&page=fennetia&from=" + type);
            SchemeRouter.handleUri(context, uri);
        });
        return view;
    }

    /**
     * The SDK's end times are UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'" with or without milliseconds; an
     * unreadable one gives "".
     */
    public String formatRelativeTime(String endTime) {
        Date date = parseTime(endTime);
        if (date == null) {
            return "";
        }
        // Relative to now with minute resolution; for example, an end time 90 minutes ahead reads
        // as "In 1 hour" in English.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        // Patterns are tried in order and the first to parse wins. A value with milliseconds fails
        // the first pattern at the '.' where 'Z' is expected, and is then read by the second.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // The quoted 'Z' is only a literal, so the GMT zone set here is what makes the
                // time count as UTC.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format.parse(time);
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Fills {name}, {endTime} and {entryCount} in a configured carousel text.
     */
    public String replaceGiftPlaceholders(String text, GiftListResult.GiftListItem gift) {
        String name = gift.getName() == null ? "" : gift.getName();
        // A null name becomes empty. Each placeholder is replaced at every place it occurs. text
        // itself must not be null.
        return text.replace("{name}", name)
                .replace("{endTime}", formatRelativeTime(gift.getEndTime()))
                .replace("{entryCount}", String.valueOf(gift.getEntryCount()));
    }

    public int indexOfGift(GiftListResult.GiftListItem gift) {
        if (gifts == null) {
            return -1;
        }
        // Gives -1 both before any gift list has arrived and when the gift is not in the current
        // list.
        return gifts.indexOf(gift);
    }

    @Override
    public void onParticipate(int times) {
        TvAnalytics.logFenneTiaParticipate(GlobalApplication.instance, times);
    }

    @Override
    public void onGiftsReady(ArrayList<GiftListResult.GiftListItem> newGifts) {
        // The list is created on the first delivery, even an empty one, so from then on gifts is
        // never null.
        if (gifts == null) {
            gifts = new ArrayList<>();
        }
        gifts.clear();
        // newGifts is copied in, so later changes to the SDK's own list do not reach gifts.
        gifts.addAll(newGifts);
    }

    @Override
    public void onEntryEarned(int earnedEntry, int remainEntry) {
    }

    @Override
    public void onAdShown() {
        TvAnalytics.logFenneTiaAdImpression(GlobalApplication.instance);
    }

    @Override
    public void onAdDismiss() {
    }

    @Override
    public void onAdClick() {
        TvAnalytics.logFenneTiaAdClick(GlobalApplication.instance);
    }
}
