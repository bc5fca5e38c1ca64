/*
 * Shows a seven-day login reward dialog. The constructor inflates and binds the layout, then fills
 * each day's ticket label, the title and the content from the campaign JSON held by
 * RewardTicketManager. It then marks the days up to dayCount as claimed. One params map, seeded
 * with the day number, is shared by both button handlers. Each handler closes the dialog and logs
 * the same analytics event with an added action of positive or negative; positive also routes to
 * the personal page.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import java.util.IllegalFormatException;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenneTiaDailyLoginDialog extends AppCompatBaseDialog {

    @BindView(R.id.content) TextView mContentView;

    @BindView(R.id.negative_text_view) TextView mNegativeTextView;

    /**
     * Seven ring icons in day order, so index i is day i+1; the claim loop below swaps their
     * drawables.
     */
    @BindViews({R.id.task_day_1, R.id.task_day_2, R.id.task_day_3, R.id.task_day_4,
    R.id.task_day_5, R.id.task_day_6, R.id.task_day_7}) List<ImageView> mTaskDay;

    /**
     * Reward amount labels in the same day order, filled from dailyLoginReward and hidden once a
     * day is claimed.
     */
    @BindViews({R.id.ticket_day_1, R.id.ticket_day_2, R.id.ticket_day_3, R.id.ticket_day_4,
    R.id.ticket_day_5, R.id.ticket_day_6, R.id.ticket_day_7}) List<TextView> mTicketDay;

    @BindView(R.id.title_text_view) TextView mTitleTextView;

    @BindView(R.id.positive_text_view) TextView mPositiveTextView;

    public FenneTiaDailyLoginDialog(Context context, int dayCount) {
        super(context, "fboxJp2042DailyLogin");

        View content = LayoutInflater.from(context)
                .inflate(R.layout.dialog_fennetia_reward_ticket_daily_login, null);

        // Binding must run before any annotated field is touched, since every bound view comes
        // from the inflated content.
        ButterKnife.bind(this, content);
        setView(content);

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("onDay", dayCount);

        RewardTicketManager.getInstance();
        // Campaign settings are reached by two optional lookups, campaignInfo then fbox2042; if
        // either is absent the whole block is skipped and the layout's own texts stay.
        JSONObject campaignData = RewardTicketManager.getData(context)
                .optJSONObject("campaignInfo");

        if (campaignData != null)
            campaignData = campaignData.optJSONObject("fbox2042");

        if (campaignData != null) {
            // Any missing key or array entry throws JSONException and ends the block at that
            // point: with no dailyLoginDialog object, for example, the amounts are set but the
            // title, content and claimed marks are left untouched.
            try {
                JSONArray dailyLoginReward = campaignData.getJSONArray("dailyLoginReward");

                // dailyLoginReward needs at least seven integer entries; each one is put into the
                // shared amount format string, one label per day.
                mTicketDay.get(0).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(0)));
                mTicketDay.get(1).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(1)));
                mTicketDay.get(2).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(2)));
                mTicketDay.get(3).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(3)));
                mTicketDay.get(4).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(4)));
                mTicketDay.get(5).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(5)));
                mTicketDay.get(6).setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLoginReward.getInt(6)));

                JSONObject dialogInfo = campaignData.getJSONObject("dailyLoginDialog");

                String title;
                try {
                    // dayCount is 1-based, so day 3 reads reward index 2; a remote title whose
                    // format specifiers don't fit an int is caught and treated as empty.
                    title = String.format(dialogInfo.getString("title"), dailyLoginReward.getInt(dayCount - 1));
                } catch (IllegalFormatException e) {
                    title = "";
                }

                // An empty remote title, or one that failed to format, falls back to the local
                // title string formatted with the same reward.
                if (title.equals("")) {
                    mTitleTextView.setText(String.format(context.getString(R.string.dialog_fennetia_daily_login_title), dailyLoginReward.getInt(dayCount - 1)));
                } else {
                    mTitleTextView.setText(title);
                }

                String content_ = dialogInfo.getString("content");

                // An empty remote content keeps whatever the layout already shows.
                if (!content_.equals("")) mContentView.setText(content_);

                // Mark the days that have already been claimed
                for (int i = 0; i < dayCount; ++i) {
                    mTaskDay.get(i).setImageDrawable(context.getDrawable(RewardTicketManager.dailyLoginRingIcons[i]));
                    mTicketDay.get(i).setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mPositiveTextView.setOnClickListener(view -> onPositiveClicked(params, context, view));

        mNegativeTextView.setOnClickListener(view -> onNegativeClicked(params, context, view));
    }

    /**
     * Closes the dialog before logging, then routes through SchemeRouter to the personal page;
     * params gains action=positive, overwriting any earlier action entry.
     */
    private void onPositiveClicked(ArrayMap<String, Object> params, Context context, View view) {
        cancel();

        params.put("action", "positive");
        TvAnalytics.logEvent(context, "fboxJp2042DailyLoginDialog", params);

        SchemeRouter.handleUri(context, Uri.parse("mbfreetv://navigate?type=page&page=personal"));
    }

    /**
     * Logs the same analytics event as the positive path, with action negative, and does no
     * navigation.
     */
    private void onNegativeClicked(ArrayMap<String, Object> params, Context context, View view) {
        cancel();

        params.put("action", "negative");
        TvAnalytics.logEvent(context, "fboxJp2042DailyLoginDialog", params);
    }
}
