/*
 * Shows the gcc2025 referral page: the user's referral code from PointsStore's cached JSON, an
 * invite action, two headers and three titled rules. Each text defaults to a string resource, is
 * replaced key by key from campaignInfo.gcc2025.referral in that JSON when present, and is then
 * rendered as HTML. Long-pressing the code copies it to the clipboard and opens
 * CheckYourFriendDialog; tapping the action logs analytics and shares the invite message through
 * PointsStore.
 */
package live.free.tv.points;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;
import live.free.tv.points.dialogs.CheckYourFriendDialog;

import org.json.JSONObject;

public class PointInviteFragment extends ActionFragment {
    /**
     * Set from getActivity in onCreate and used for resources, clipboard and analytics, so
     * onCreate must have run before the view is built.
     */
    private Context context;
    @BindView(R.id.point_invite_referral_code_tv) TextView mReferralCodeTextView;
    @BindView(R.id.point_invite_action_tv) TextView mInviteActionTextView;
    @BindView(R.id.point_invite_header1_tv) TextView mHeader1TextView;
    @BindView(R.id.point_invite_header2_tv) TextView mHeader2TextView;
    @BindView(R.id.point_invite_rule1_title_tv) TextView mRule1TitleTextView;
    @BindView(R.id.point_invite_rule1_message_tv) TextView mRule1MessageTextView;
    @BindView(R.id.point_invite_rule2_title_tv) TextView mRule2TitleTextView;
    @BindView(R.id.point_invite_rule2_message_tv) TextView mRule2MessageTextView;
    @BindView(R.id.point_invite_rule3_title_tv) TextView mRule3TitleTextView;
    @BindView(R.id.point_invite_rule3_message_tv) TextView mRule3MessageTextView;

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
        View rootView = inflater.inflate(R.layout.fragment_point_invite, container, false);
        ButterKnife.bind(this, rootView);

        PointsStore.getInstance();
        JSONObject config = PointsStore.getPointsJson(context);
        String referralCode = config.optString("referralCode");
        mReferralCodeTextView.setText(referralCode);
        // The lambda captures the code read now; later changes to the cache are not seen until the
        // view is recreated.
        mReferralCodeTextView.setOnLongClickListener(view -> copyReferralCode(referralCode, view));
        mInviteActionTextView.setOnClickListener(this::inviteFriend);

        String header1 = context.getString(R.string.points_invite_header1);
        String header2 = context.getString(R.string.points_invite_header2);
        String action = context.getString(R.string.points_invite_action);
        String rule1Title = context.getString(R.string.points_invite_rule1_title);
        String rule1Message = context.getString(R.string.points_invite_rule1_message);
        String rule2Title = context.getString(R.string.points_invite_rule2_title);
        String rule2Message = context.getString(R.string.points_invite_rule2_message);
        String rule3Title = context.getString(R.string.points_invite_rule3_title);
        String rule3Message = context.getString(R.string.points_invite_rule3_message);

        // A missing campaignInfo, gcc2025 or referral object leaves all nine resource defaults in
        // place.
        JSONObject campaignInfo = config.optJSONObject("campaignInfo");
        JSONObject gccCampaignInfo = null;
        if (campaignInfo != null) {
            gccCampaignInfo = campaignInfo.optJSONObject("gcc2025");
        }
        if (gccCampaignInfo != null) {
            JSONObject gcc2025 = gccCampaignInfo.optJSONObject("referral");
            if (gcc2025 != null) {
                // optString with a fallback keeps the resource text for any absent key, so the
                // server may override only some entries; if only header1 is sent, the other eight
                // stay as in resources.
                header1 = gcc2025.optString("header1", header1);
                header2 = gcc2025.optString("header2", header2);
                action = gcc2025.optString("action", action);
                rule1Title = gcc2025.optString("rule1Title", rule1Title);
                rule1Message = gcc2025.optString("rule1Message", rule1Message);
                rule2Title = gcc2025.optString("rule2Title", rule2Title);
                rule2Message = gcc2025.optString("rule2Message", rule2Message);
                rule3Title = gcc2025.optString("rule3Title", rule3Title);
                rule3Message = gcc2025.optString("rule3Message", rule3Message);
            }
        }

        // Html.fromHtml lets both resource and server texts carry markup such as bold or
        // line-break tags, which is interpreted rather than shown literally.
        AppUtils.setTextOrHide(Html.fromHtml(header1), mHeader1TextView);
        AppUtils.setTextOrHide(Html.fromHtml(header2), mHeader2TextView);
        AppUtils.setTextOrHide(Html.fromHtml(action), mInviteActionTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule1Title), mRule1TitleTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule1Message), mRule1MessageTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule2Title), mRule2TitleTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule2Message), mRule2MessageTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule3Title), mRule3TitleTextView);
        AppUtils.setTextOrHide(Html.fromHtml(rule3Message), mRule3MessageTextView);

        return rootView;
    }

    private boolean copyReferralCode(String referralCode, View view) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("button", "copyReferralCode");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", eventMap);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("referralCode", referralCode);
        clipboard.setPrimaryClip(clipData);

        // The dialog opens only after the copy, so the code is already on the clipboard when the
        // user sees it.
        CheckYourFriendDialog dialog = new CheckYourFriendDialog(context, true);
        dialog.show();

        // Returning false marks the long press as not consumed, so the view goes on with its
        // normal touch handling after the copy.
        return false;
    }

    private void inviteFriend(View view) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("button", "inviteFriend");
        // The extra from key records that this invite came from this fragment.
        eventMap.put("from", "pointInviteFragment");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", eventMap);

        PointsStore.getInstance();
        PointsStore.shareInviteMessage(context, true);
    }
}
