/*
 * Tells the user they lack points for something, and closes when the action view is tapped. One
 * constructor shows a caller-supplied title and content as HTML. The other builds the text from
 * the needed points and the current balance. It switches to an "almost there" layout, with a
 * referral count, when the need fits within five referrals. Points per referral default to 30000
 * and are overridden by the campaign's "valuePerReferral" when the points JSON has it.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PointInsufficientDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_point_insufficient_title_tv)
    TextView mTitleTextView;

    @BindView(R.id.dialog_point_insufficient_content_tv)
    TextView mContentTextView;

    @BindView(R.id.dialog_point_insufficient_action_tv)
    TextView mActionTextView;

    public PointInsufficientDialog(Context context, String title, String content) {
        super(context, "pointInsufficient");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_point_insufficient, null);
        ButterKnife.bind(this, view);
        setView(view);
        // Both strings go through Html.fromHtml, so callers may pass markup.
        mTitleTextView.setText(Html.fromHtml(title));
        mContentTextView.setText(Html.fromHtml(content));
        mActionTextView.setOnClickListener(view1 -> closeDialog(view1));
    }

    private void closeDialog(View view) {
        cancel();
    }

    /**
     * Chooses the "almost there" layout when the needed points are at most five referrals' worth
     * of points.
     */
    public PointInsufficientDialog(Context context, long neededPoints, long pointBalance) {
        super(context, "pointInsufficient");
        // The 30000 stays in effect when campaignInfo is absent or when any nested lookup below
        // throws.
        long pointsPerReferral = 30000;

        JSONObject rewardInfo = PointsStore.getInstance().getPointsJson(this.context);
        JSONObject campaignInfo = rewardInfo.optJSONObject("campaignInfo");
        // optJSONObject returns null for a missing key rather than throwing, so only the nested
        // lookups need the try block.
        if (campaignInfo != null) {
            try {
                JSONObject gcc2025 = campaignInfo.getJSONObject("gcc2025");
                JSONObject referral = gcc2025.getJSONObject("referral");
                pointsPerReferral = referral.getLong("valuePerReferral");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The plain layout is inflated first and replaced when the need is small, so the views are
        // bound only once, to the final choice.
        View view = inflater.inflate(R.layout.dialog_point_insufficient, null);

        // almost there
        if (neededPoints <= pointsPerReferral * 5) {
            // With 30000 per referral the limit is 150000: a need of 150000 takes this layout,
            // 150001 keeps the plain one.
            view = inflater.inflate(R.layout.dialog_point_insufficient_almost_there, null);
        }

        ButterKnife.bind(this, view);
        setView(view);
        // Integer division, so 25999 needed points give 2.
        long estimatedPoints = neededPoints / 10000;
        // The plain text takes two arguments, the needed points and the estimate.
        String estimatedPointsText = String.format(context.getString(R.string.dialog_point_insufficient_content), neededPoints, estimatedPoints);

        // almost there
        if (neededPoints <= pointsPerReferral * 5) {
            String content = context.getString(R.string.dialog_point_insufficient_almost_there_content);
            // Rounds up the shortfall in referrals: needing 100000 with 35000 held at 30000 each
            // gives 65000 / 30000 = 2.17, so 3. A balance at or above the need gives zero or
            // fewer.
            int referrals = (int) Math.ceil((double) (neededPoints - pointBalance) / (double) pointsPerReferral);
            estimatedPointsText = String.format(content, neededPoints, estimatedPoints, referrals);
        }
        // This constructor never sets the title, so the chosen layout's own title shows.
        mContentTextView.setText(Html.fromHtml(estimatedPointsText));
        mActionTextView.setOnClickListener(view1 -> closeAfterAction(view1));
    }

    private void closeAfterAction(View view) {
        cancel();
    }
}
