/*
 * Shows the stored push-notification history as a list in which each row can be opened, deleted,
 * or used to drop a favorite or a followed item. reload reads the history from PushManager into
 * the adapter newest-first. saveItems writes the adapter's rows back in reverse order, so together
 * the two keep the stored order oldest-first. getView binds each row. Its click handlers change
 * the adapter or local data and then call saveItems or notifyDataSetChanged. Deletions and reloads
 * also notify the OnPushChangeListener.
 */
package live.free.tv.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelix.commonlib.CommonLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.push.PushManager;
import live.free.tv.push.PushNotification;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushAdapter extends ArrayAdapter<PushNotification> {
    private Context context;
    /**
     * May be null; the change callbacks are then skipped.
     */
    private OnPushChangeListener listener;

    public PushAdapter(Context context, OnPushChangeListener listener) {
        // The adapter starts empty, and rows come only from reload.
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PushHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_push, null);

            holder = new PushHolder();
            holder.rootView = convertView.findViewById(R.id.listitem_push_review_root_cl);
            holder.thumbnailIconView = convertView.findViewById(R.id.listitem_push_thumbnail_icon_iv);
            holder.thumbnailView = convertView.findViewById(R.id.listitem_push_thumbnail_iv);
            holder.titleView = convertView.findViewById(R.id.listitem_push_review_title_tv);
            holder.contentView = convertView.findViewById(R.id.listitem_push_review_content_tv);
            holder.deleteView = convertView.findViewById(R.id.listitem_push_delete_iv);
            holder.tagView = convertView.findViewById(R.id.listitem_push_tag_tv);
            holder.timeView = convertView.findViewById(R.id.listitem_push_time_tv);
            holder.actionView = convertView.findViewById(R.id.listitem_push_action_tv);
            holder.actionLayout = convertView.findViewById(R.id.listitem_push_action_ll);

            convertView.setTag(holder);
        } else {
            holder = (PushHolder) convertView.getTag();
        }

        final PushNotification notification = getItem(position);

        AppUtils.setTextOrHide(notification.title, holder.titleView);
        AppUtils.setTextOrHide(notification.body, holder.contentView);
        AppUtils.setTextOrHide(AppUtils.formatRelativeTime(context, notification.time), holder.timeView);

        // designer icons by category instead of the notification's own image
        if (AppPrefs.getPushCenterSettings(context).optBoolean("designerPushIconEnable")) {
            // In designer mode the category drawable fills the thumbnail, so the small category
            // icon overlay is hidden.
            holder.thumbnailIconView.setVisibility(View.GONE);

            AppUtils.setTextOrHide(notification.getCategoryName(), holder.tagView);

            Context ctx = context;
            // This is the fallback for any category not matched below, and
            // category_favorite_expiration also keeps it.
            int drawableRes = R.drawable.push_others_icon;

            // Example: "category_unknown" maps to the editor-pick icon, and
            // "category_interest_update" maps to the topic-update icon. The category is compared
            // with equals, so it must be non-null on this path.
            if(notification.category.equals("category_breaking_news")){
                drawableRes = R.drawable.push_breaking_news_icon;
            } else if(notification.category.equals("category_favorite_expiration")){
                // does not handle
            } else if(notification.category.equals("category_comment_related")){
                drawableRes = R.drawable.push_comment_related_icon;
            } else if(notification.category.equals("category_personal_recommend")){
                drawableRes = R.drawable.push_personal_recommend_icon;
            } else if(notification.category.equals("category_must_watch")){
                drawableRes = R.drawable.push_must_watch_icon;
            } else if(notification.category.equals("category_editor_pick") ||
                    notification.category.equals("category_unknown")){
                drawableRes = R.drawable.push_editor_pick_icon;
            } else if(notification.category.equals("category_topic_update") ||
                    notification.category.equals("category_interest_update")){
                drawableRes = R.drawable.push_topic_update_icon;
            } else if(notification.category.equals("category_favorite_update")){
                drawableRes = R.drawable.push_favorite_icon;
            } else if(notification.category.equals("category_weather_notification")){
                drawableRes = R.drawable.push_weather_notification_icon;
            }

            holder.thumbnailView.setImageDrawable(ctx.getDrawable(drawableRes));

        } else {
            holder.thumbnailIconView.setVisibility(View.VISIBLE);
            // Clearing the drawable first keeps a recycled row from showing another notification's
            // image when this one has none or is still loading.
            holder.thumbnailView.setImageDrawable(null);

            TextView tagView = holder.tagView;
            ImageView iconView = holder.thumbnailIconView;
            ImageView thumbnailView = holder.thumbnailView;

            if (tagView != null) {
                AppUtils.setTextOrHide(notification.getCategoryName(), tagView);
            }
            if (iconView != null) {
                AppUtils.applyIconState(iconView, notification.getCategoryIcon());
            }
            if (thumbnailView != null) {
                // Without an image, the row shows the category icon over the category color.
                thumbnailView.setBackgroundColor(notification.getCategoryColor());
            }

            // A non-empty image URL replaces the icon with the loaded picture on a neutral
            // background.
            if (notification.image != null && !notification.image.isEmpty()) {
                holder.thumbnailIconView.setVisibility(View.GONE);
                holder.thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
                AppUtils.loadImage(context, notification.image, holder.thumbnailView, -1, null, null);
            }
        }

        // Delete removes this exact notification object, saves the shortened list as the new
        // history, then tells the listener.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                remove(notification);
                saveItems();

                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });

        // Unread rows get a tinted background, and read rows get the normal item background.
        holder.rootView.setBackgroundResource(notification.isRead ? R.drawable.bg_item : R.color.gray_alpha10);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The row is marked read and saved before any navigation, so the stored history
                // records the open.
                notification.isRead = true;
                saveItems();
                Map<String, Object> notificationMap = notification.toMap();
                // The logged map carries the source "pushCenter" alongside the notification's own
                // fields.
                notificationMap.put("by", "pushCenter");
                TvAnalytics.logSavedPushOpen(context, notificationMap);

                // Launch URIs with the app's own scheme go to SchemeRouter. Otherwise an iaaId in
                // the data, when present, is fetched. With neither, the click only marks the item
                // read and logs it.
                if (notification.getLaunchUri().startsWith("mbfreetv")) {
                    SchemeRouter.handleUri(context, Uri.parse(notification.getLaunchUri()));
                } else if (notification.data != null) {
                    final int iaaId = notification.data.optInt("iaaId", -1);

                    if (iaaId != -1) {
                        // The context is cast to Activity here, so this path requires the adapter
                        // to be built with an Activity.
                        CommonLibHelper.fetchIaaById((Activity) context, iaaId, new CommonLibHelper.LinkWebViewClient() {
                            @Override
                            public final void onReferrerFailed() {
                                // When no referrer arrives, a cached entry is loaded instead. Its
                                // client logs the action source "iaa" once a referrer is received.
                                // It also hands URLs to an external app when AppChecker can open
                                // them, and calls CommonLibHelper.init() after such a hand-off.
                                CommonLibHelper.LinkWebViewClient referrerClient = new CommonLibHelper.LinkWebViewClient() {
                                    @Override
                                    public final void onReferrerReceived(String referrer) {
                                        super.onReferrerReceived(referrer);
                                        TvAnalytics.logActionSource(context, "iaa");
                                    }

                                    @Override
                                    public final boolean handleUrl(Activity activity, String url) {
                                        if (AppChecker.openWithApp(context, url)) {
                                            CommonLibHelper.init();
                                            return true;
                                        }
                                        return false;
                                    }
                                };

                                CommonLibHelper.loadCachedIaa(context, referrerClient, true);
                            }
                        });
                    }
                }
            }
        });

        // 項目有「取消最愛」或「取消追蹤」
        holder.actionLayout.setVisibility(View.GONE);

        // The action area was hidden just above on every bind because rows are recycled. It
        // becomes visible only when the data names an id below.
        if (notification.data != null) {
            // optString returns an empty string for a missing key, so "" means the notification
            // offers no unfavorite action.
            final String unfavoriteId = notification.data.optString("unfavoriteId");

            if (!unfavoriteId.equals("")) {
                holder.actionLayout.setVisibility(View.VISIBLE);

                // While the item is still a favorite, the action is a blue clickable label. Once
                // it has been removed, the action shows the grey past-tense label and its click
                // listener is cleared.
                if (LocalDataStore.isFavorite(context, unfavoriteId)) {
                    holder.actionView.setText(context.getString(R.string.push_center_unfavorite));
                    holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_blue));

                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The label changes at once. notifyDataSetChanged then rebinds the
                            // row, and because isFavorite is now false, the else branch below
                            // draws the same state without a listener.
                            holder.actionView.setText(context.getString(R.string.push_center_unfavorited));
                            holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));

                            LocalDataStore.removeFavoriteById(context, unfavoriteId);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.actionView.setText(context.getString(R.string.push_center_unfavorited));
                    holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.actionLayout.setOnClickListener(null);
                }
            }

            final String uninterestId = notification.data.optString("uninterestId");

            // If the data carries both ids, this block runs second, so its text and click listener
            // overwrite the unfavorite ones.
            if (!uninterestId.equals("")) {
                holder.actionLayout.setVisibility(View.VISIBLE);

                if (LocalDataStore.isInterest(context, uninterestId)) {
                    holder.actionView.setText(context.getString(R.string.push_center_unfollow));
                    holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_blue));

                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // This follows the unfavorite pattern: update the label, remove the
                            // followed item, and let the rebind settle the row.
                            holder.actionView.setText(context.getString(R.string.push_center_unfollowed));
                            holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));

                            LocalDataStore.removeFollowingById(context, uninterestId);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.actionView.setText(context.getString(R.string.push_center_unfollowed));
                    holder.actionView.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.actionLayout.setOnClickListener(null);
                }
            }
        }

        return convertView;
    }

    /**
     * Rebuilds the list from the stored history, replacing whatever the adapter held, and then
     * notifies the listener.
     */
    public final void reload() {
        clear();

        List<PushNotification> notifications = new ArrayList<>();
        PushManager.getInstance();
        JSONArray items = PushManager.getHistory(context);

        // newest entries are stored last, so walk the history backwards
        for (int i = items.length() - 1; i >= 0; i--) {
            JSONObject object = items.optJSONObject(i);

            if (object != null) {
                notifications.add(new PushNotification(context, object));
            }
        }

        addAll(notifications);

        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Writes the current rows back as the whole history, then refreshes the list.
     */
    public final void saveItems() {
        JSONArray items = new JSONArray();

        // Walking from the last row restores storage order. Rows C, B, A are saved as [A, B, C],
        // which is the order reload expects.
        for (int i = getCount() - 1; i >= 0; i--) {
            items.put(getItem(i).toJson());
        }

        PushManager.getInstance().setHistory(context, items);
        notifyDataSetChanged();
    }

    final static class PushHolder {
        public ImageView deleteView;
        public ImageView thumbnailView;
        public ImageView thumbnailIconView;
        public TextView actionView;
        public TextView contentView;
        public TextView tagView;
        public TextView timeView;
        public TextView titleView;
        public ViewGroup rootView;
        public LinearLayout actionLayout;
    }

    /**
     * Called after reload and after a row is deleted. It is not called when a row is marked read
     * or when an item is unfavorited or unfollowed.
     */
    public interface OnPushChangeListener {
        void onDataChanged();
    }
}
