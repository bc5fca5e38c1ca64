/*
 * Shows the daily check-in result: a title with the points just earned, optional texts taken from
 * the campaign JSON, and day markers where the days already checked in stand out from the rest.
 * Both buttons close the dialog, and the balance button also routes to the reward campaign page.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_check_in_title_tv)
    TextView mTitleTextView;
    @BindView(R.id.dialog_check_in_content_tv)
    TextView mContentTextView;
    @BindView(R.id.dialog_check_in_points_ll)
    ViewGroup mOnDayViewGroup1;
    @BindView(R.id.dialog_check_in_points2_ll)
    ViewGroup mOnDayViewGroup2;
    @BindView(R.id.dialog_check_in_action_tv)
    TextView mActionTextView;
    @BindView(R.id.dialog_check_in_balance_action_tv)
    TextView mBalanceActionTextView;

    /**
     * checkInCount is how many day markers are shown at full opacity; amount is the earned value
     * placed in the title.
     */
    public CheckInDialog(Context context, int checkInCount, long amount) {
        super(context, "checkIn");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_in, null);
        ButterKnife.bind(this, view);

        setView(view);

        // The resource title is set first, so a title is still shown if the JSON lookups below
        // fail.
        mTitleTextView.setText(String.format(this.context.getString(R.string.dialog_check_in_title), amount));

        PointsStore.getInstance();
        JSONObject pointsCampaignInfo = PointsStore.getPointsJson(this.context);
        try {
            // Each getJSONObject throws if its key is missing, which skips every override and
            // leaves the layout texts and the resource title.
            JSONObject checkInJson = pointsCampaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("checkInDialog");

            // optString yields an empty string for a missing key, and an empty value keeps the
            // current text.
            String title = checkInJson.optString("title");
            String content = checkInJson.optString("content");
            String action = checkInJson.optString("action");
            String balanceAction = checkInJson.optString("balanceAction");

            if (!title.isEmpty()) {
                try {
                    mTitleTextView.setText(String.format(title, amount));
                } catch (IllegalFormatException e) {
                    // A title that does not format keeps the default title.
                    e.printStackTrace();
                }
            }
            if (!content.isEmpty()) {
                mContentTextView.setText(content);
            }
            if (!action.isEmpty()) {
                mActionTextView.setText(action);
            }
            if (!balanceAction.isEmpty()) {
                mBalanceActionTextView.setText(balanceAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Children of the first row come before those of the second, so indices run across both
        // rows; with four markers per row and checkInCount 5, markers 0 to 4 stay opaque and
        // markers 5 to 7 are dimmed.
        List<View> childViews = new ArrayList<>();
        if (mOnDayViewGroup1 != null) {
            for (int index = 0; index < mOnDayViewGroup1.getChildCount(); index++) {
                childViews.add(mOnDayViewGroup1.getChildAt(index));
            }
        }
        if (mOnDayViewGroup2 != null) {
            for (int index = 0; index < mOnDayViewGroup2.getChildCount(); index++) {
                childViews.add(mOnDayViewGroup2.getChildAt(index));
            }
        }
        // Days already checked in are fully opaque, the rest are dimmed
        for (int index = 0; index < childViews.size(); index++) {
            childViews.get(index).setAlpha((index < checkInCount) ? 1f : 0.4f);
        }

        mActionTextView.setOnClickListener(this::onGotItClicked);
        mBalanceActionTextView.setOnClickListener(this::onCheckBalanceClicked);
    }

    private void onGotItClicked(View view) {
        TvAnalytics.logCheckInDialogButtonClick(context, "gotIt");

        cancel();
    }

    /**
     * Logs the click, closes the dialog, then hands a deep link to SchemeRouter to open the reward
     * campaign page.
     */
    private void onCheckBalanceClicked(View view) {
        TvAnalytics.logCheckInDialogButtonClick(context, "checkBalance");

        cancel();

        // The from parameter marks this dialog as the origin of the navigation that SchemeRouter
        // handles.
        Uri uri = Uri.parse("mbfreetv://navigate?type=page&page=rewardCampaign&from=checkInDialog");
        SchemeRouter.handleUri(context, uri);
    }
}
