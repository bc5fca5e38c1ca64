/*
 * Shows the balance and history of the gcc2025 points campaign on two tabs, earned rewards and
 * spent expenditures. onCreateView fills the views from PointsStore's cached JSON, selects the
 * reward tab and asks RewardPointsApi for fresh history. While the fragment is started, EventBus
 * deliveries of PointsUpdateEvent and HistoryEvent replace the balance and the two lists. The tab
 * views' selected tags tell the history handler which list to push into the adapter, and
 * updateExpireText recomputes the footer line from whatever data is current.
 */
package live.free.tv.points;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.services.events.HistoryEvent;
import live.free.tv.services.events.PointsUpdateEvent;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PointHistoryFragment extends ActionFragment {
    /**
     * Taken from getActivity in onCreate, so it is set before onCreateView and before the click
     * and event handlers use it.
     */
    private Context context;
    @BindView(R.id.point_history_points_tv) TextView mPointsTextView;
    @BindView(R.id.point_history_expire_points_tv) TextView mExpirePointsTextView;
    @BindView(R.id.point_history_rv) RecyclerView mRecyclerView;
    @BindView(R.id.point_history_expenditure_history_tab_tv) View mExpenditureHistoryTab;
    @BindView(R.id.point_history_reward_history_tab_tv) View mRewardHistoryTab;
    @BindView(R.id.point_history_redeem_tv) View mRedeemButton;
    private long points;
    private PointHistoryAdapter adapter;
    private JSONArray rewards = new JSONArray();
    private JSONArray expenditures = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstatnceState) {
        super.onCreate(savedInstatnceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_point_history, container, false);
        ButterKnife.bind(this, rootView);

        PointsStore.getInstance();
        JSONObject obj = PointsStore.getPointsJson(context);

        // A missing balance object is replaced by an empty one, so optLong yields 0 and the label
        // reads 0. Locale.US grouping turns 1234567 into 1,234,567 whatever the device locale.
        JSONObject balance = obj.optJSONObject("balance");
        if (balance == null)
            balance = new JSONObject();
        points = balance.optLong("gcc2025");
        mPointsTextView.setText(String.format(Locale.US,"%,d", points));

        adapter = new PointHistoryAdapter(context);
        mRecyclerView.setAdapter(adapter);

        JSONObject history = obj.optJSONObject("history");
        // Without cached history the footer keeps its layout text until an event handler calls
        // updateExpireText.
        if (history != null) {
            if (history.has("rewards")) {
                rewards = history.optJSONArray("rewards");
            }
            if (history.has("expenditures")) {
                expenditures = history.optJSONArray("expenditures");
            }
            updateExpireText();
        }

        mRewardHistoryTab.setOnClickListener(this::showRewardHistory);
        mExpenditureHistoryTab.setOnClickListener(this::showExpenditureHistory);
        // The programmatic click sets both selected tags before any HistoryEvent arrives, because
        // that handler unboxes them; it also logs the pointHistory analytics event each time the
        // view is created.
        mRewardHistoryTab.performClick();

        mRedeemButton.setOnClickListener(this::onRedeemClick);

        // Requests fresh history on every view creation; the views change only when the
        // subscribers below receive events.
        RewardPointsApi.fetchPointsHistory(context);

        return rootView;
    }

    private void showRewardHistory(View view) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("button", "pointHistory");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", eventMap);
        // The tag, not the alpha, is what onEvent(HistoryEvent) reads to pick which list to
        // refresh.
        mRewardHistoryTab.setTag(R.id.view_tag_selected, true);
        mExpenditureHistoryTab.setTag(R.id.view_tag_selected, false);
        mRewardHistoryTab.setAlpha(1f);
        mExpenditureHistoryTab.setAlpha(0.4f);
        adapter.setItems(rewards);
    }

    private void showExpenditureHistory(View view) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("button", "redeemHistory");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", eventMap);
        mRewardHistoryTab.setTag(R.id.view_tag_selected, false);
        mExpenditureHistoryTab.setTag(R.id.view_tag_selected, true);
        mRewardHistoryTab.setAlpha(0.4f);
        mExpenditureHistoryTab.setAlpha(1f);
        adapter.setItems(expenditures);
    }

    /**
     * The hosting activity must be a MainPage or this cast throws ClassCastException.
     */
    private void onRedeemClick(View view) {
        ((MainPage) context).switchPointsPage(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only between onStart and onStop; these subscribers are not
        // sticky, so anything posted while stopped is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transitions keep the existing view, so coming back into view triggers a
        // new fetch instead.
        if (!hidden) {
            RewardPointsApi.fetchPointsHistory(context);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PointsUpdateEvent data) {
        // Updates for other campaigns are ignored; the footer is refreshed because its
        // estimated-value branch depends on points.
        if (data.campaignId.equals("gcc2025")) {
            points = data.points;
            mPointsTextView.setText(String.format(Locale.US,"%,d", points));
            updateExpireText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryEvent data) {
        rewards = data.rewards;
        expenditures = data.expenditures;
        // adapter is null until onCreateView has run; the new lists are still stored so the next
        // tab click shows them.
        if (adapter != null) {
            if ((Boolean) (mRewardHistoryTab.getTag(R.id.view_tag_selected))) {
                adapter.setItems(rewards);
            } else if ((Boolean) mExpenditureHistoryTab.getTag(R.id.view_tag_selected)) {
                adapter.setItems(expenditures);
            }
        }
        updateExpireText();
    }

    /**
     * Picks the first reward in list order that has an expiration and subtracts what was spent
     * since it. With no such reward it shows an estimated value of points / 10000.0, so 25000
     * points gives 2.5.
     */
    private void updateExpireText() {
        JSONObject reward = null;
        for (int i = 0; i < rewards.length(); i ++) {
            JSONObject r = rewards.optJSONObject(i);
            if (r != null && r.has("expiration")) {
                reward = r;
                break;
            }
        }
        if (reward != null) {
            HistoryItem expiringReward = new HistoryItem(reward);

            // Points spent since the expiring reward was granted no longer expire
            int totalSpent = 0;
            // Assumes expenditures are newest first: the loop stops at the first one older than
            // the reward. With remaining 500 and later expenditures of 100 and 50 followed by an
            // older 30, totalSpent is 150 and 350 is shown; a larger spend clamps to 0.
            for (int i = 0; i < expenditures.length(); i ++) {
                JSONObject e = expenditures.optJSONObject(i);
                if (e == null)
                    continue;
                HistoryItem expenditure = new HistoryItem(e);
                if (expenditure.timestampMillis < expiringReward.timestampMillis)
                    break;
                totalSpent += expenditure.amount;
            }

            long remain = expiringReward.remaining - totalSpent;
            if (remain <= 0)
                remain = 0;

            String expire = AppUtils.formatDate(expiringReward.expiresAfterMillis, "yyyy-MM-dd");
            String msg = String.format(context.getString(R.string.point_history_expire_points), remain, expire);
            mExpirePointsTextView.setText(msg);
        }
        else {
            String msg = String.format(context.getString(R.string.point_history_estimated_value),
                    points / 10000.0);
            mExpirePointsTextView.setText(msg);
        }
    }
}
