/*
 * Feeds gift cards from FenneTiaManager's gift list into a horizontal RecyclerView. The
 * constructor fixes the card width and margins once from the screen size. Each bind sets the
 * margins, image, name and end time, then applies the optional giftCarouselAppearance settings for
 * the texts and the action button's look, and logs an impression. Clicking a card logs a click,
 * then either shows the onboarding dialog once (clearing its preference flag) or posts a sticky
 * ParticipateAtEvent, and then opens the fennetia page.
 */
package live.free.tv.fennetia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.FenneTiaSdk;
import app.fennetia.sdk.results.GiftListResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

/**
 * Adapter for the FenneTia gift carousel.
 */
public final class FenneTiaGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** App context. **/
    private Context context;

    /** Gifts shown in the carousel. **/
    private List<GiftListResult.GiftListItem> gifts;

    /** Spacing between each item. **/
    private final int itemSpacing;

    /** Half spacing between each item. **/
    private final int halfSpacing;

    /** Default width of each item, less spacing. **/
    private final int cardWidth;

    /**
     * View holder for the gift items.
     */
    static final class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView mainImageView;
        TextView titleTextView;
        TextView messageTextView;
        TextView actionTextView;

        /**
         * Constructor for the view holder.
         *
         * @param itemView view of each item
         */
        GiftViewHolder(View itemView) {
            super(itemView);
            mainImageView = itemView.findViewById(
                    R.id.fennetia_carousel_main_image_iv);
            titleTextView = itemView.findViewById(
                    R.id.fennetia_carousel_title_tv);
            messageTextView = itemView.findViewById(
                    R.id.fennetia_carousel_message_tv);
            actionTextView = itemView.findViewById(
                    R.id.fennetia_carousel_action_tv);
        }
    }

    /**
     * Constructor for the adapter.
     *
     * @param context app context
     */
    public FenneTiaGiftAdapter(Context context) {
        this.context = context;
        // The field holds the manager's own list object, not a copy, so later changes to that list
        // are seen here.
        gifts = FenneTiaManager.getInstance().gifts;
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.item_horizontal_spacing);
        halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.item_horizontal_spacing_half);
        // The cast below requires the context to be an Activity; any other Context throws
        // ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Count card width
        int cardWidthTmp = (int)((Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
                - itemSpacing - halfSpacing * 2 * 2) / 2.7);
        // Using the shorter screen side keeps the width the same in either orientation; the full
        // spacing and four half spacings are removed before dividing by 2.7. For example, a 1080
        // px short side with spacing 16 and half spacing 8 gives (1080 - 16 - 32) / 2.7 = 382 px
        // after truncation.
        cardWidth = cardWidthTmp;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
              R.layout.fennetia_carousel_item, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(gifts == null) {
            return;
        }
        GiftViewHolder holder = (GiftViewHolder) viewHolder;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // The first card gets full spacing on its left and the last card gets full spacing on its
        // right, and each neighbour gives half, so every gap is one full spacing. With three cards
        // and spacing 16, the margins are 16/8, 8/8 and 8/16; a single card gets 16/16.
        layoutParams.leftMargin = position == 0 ? itemSpacing : halfSpacing;
        layoutParams.rightMargin = position == gifts.size() - 1 ? itemSpacing : halfSpacing;
        holder.itemView.setLayoutParams(layoutParams);
        // The click position is captured at bind time, so it is the list index this card had when
        // it was bound.
        holder.itemView.setOnClickListener(view -> onGiftClick(position, view));
        AppUtils.loadImage(context, gifts.get(position).getMainPicture(),
                holder.mainImageView, -1, null, null);
        holder.mainImageView.getLayoutParams().width = cardWidth;
        holder.titleTextView.setText(gifts.get(position).getName());
        holder.messageTextView.setText(String.format(
                context.getString(R.string.fennetia_gift_end_time),
                FenneTiaManager.getInstance().formatRelativeTime(gifts.get(position).getEndTime())));

        // Without the appearance key, the card keeps the name, the end time text and the layout's
        // button look set above.
        JSONObject settings = FenneTiaManager.getInstance().getSettings(context);
        JSONObject itemAppearance = settings.optJSONObject("giftCarouselAppearance");
        if(itemAppearance != null) {
            String titleValue = itemAppearance.optString("title");
            String messageValue = itemAppearance.optString("message");
            // When either title or message is set, both are replaced, so a blank one is passed on
            // as empty HTML rather than keeping the default text.
            if(!titleValue.isEmpty() || !messageValue.isEmpty()) {
                titleValue = FenneTiaManager.getInstance().replaceGiftPlaceholders(titleValue, gifts.get(position));
                messageValue = FenneTiaManager.getInstance().replaceGiftPlaceholders(messageValue, gifts.get(position));
                AppUtils.setTextOrHide(Html.fromHtml(titleValue), holder.titleTextView);
                AppUtils.setTextOrHide(Html.fromHtml(messageValue), holder.messageTextView);
            }
            String actionValue = itemAppearance.optString("action");
            if(!actionValue.isEmpty()) {
                AppUtils.setTextOrHide(actionValue, holder.actionTextView);
            }

            // The corner radius is given in dp and converted, while the stroke width is used as
            // raw pixels and the text size goes to setTextSize in sp. The default radius of 10000
            // dp is far above half of any button height, which gives fully rounded ends.
            int actionCornerValue = AppUtils.dpToPx(context, itemAppearance.optInt("actionCorner", 10000));
            // Any color string that Color.parseColor cannot read throws IllegalArgumentException
            // and stops the bind.
            int actionBackgroundColorValue = Color.parseColor(
                    itemAppearance.optString("actionBackgroundColor", "#D51965"));
            int actionStrokeWidthValue = itemAppearance.optInt("actionStrokeWidth", 0);
            int actionStrokeColorValue = Color.parseColor(
                    itemAppearance.optString("actionStrokeColor", "#00000000"));

            int actionTextSizeValue = itemAppearance.optInt("actionTextSize", 14);
            int actionTextColorValue = Color.parseColor(
                    itemAppearance.optString("actionTextColor", "#ffffff"));

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(actionCornerValue);
            shape.setColor(actionBackgroundColorValue);
            // A stroke is drawn only for positive widths, so with the default of 0 the transparent
            // stroke color goes unused.
            if(actionStrokeWidthValue > 0) {
                shape.setStroke(actionStrokeWidthValue, actionStrokeColorValue);
            }
            holder.actionTextView.setBackground(shape);
            holder.actionTextView.setTextSize(actionTextSizeValue);
            holder.actionTextView.setTextColor(actionTextColorValue);
        }
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("type", "carousel");
        eventProps.put("index", position);
        // Logged on every bind, so a card scrolled out and back in is counted again with its
        // index.
        TvAnalytics.logEvent(context, "fenneTiaGiftImpression", eventProps);
    }

    private void onGiftClick(int position, View view) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("type", "carousel");
        TvAnalytics.logEvent(context, "fenneTiaGiftClick", eventProps);
        // The flag is cleared before the dialog shows, so the onboarding dialog appears only on
        // the first card click while the flag is set. That dialog posts its own participate event
        // from its enter button.
        if(AppPreferences.getFenneTiaRuleDialog(context)) {
            AppPreferences.setFenneTiaRuleDialog(context, false);
            new FenneTiaOnboardingDialog(context, gifts.get(position)).show();
        } else {
            // Posting sticky keeps the event in EventBus, so a subscriber that registers
            // afterwards still receives it; position is the card's index in the shared gift list.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                    new FenneTiaSdk.ParticipateAtEvent(position, 1, false));
        }
        // Navigation to the fennetia page happens in both branches.
        String uriString = "mbfreetv://navigate?type=page&page=fennetia&from=giftCarousel";
        Uri uri = Uri.parse(uriString);
        SchemeRouter.handleUri(context, uri);
    }
}
