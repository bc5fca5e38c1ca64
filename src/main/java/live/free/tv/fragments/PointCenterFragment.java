/*
 * Shows the point center: the user's point total, two share tasks with their reward counts, and a
 * seven-day login streak calendar. onCreateView first fills everything from values cached in
 * AppPrefs (share texts, points info, streak day), then starts a points refresh and an invitation
 * info load, and shows a guideline dialog while its flag is set. refreshPoints overwrites the
 * total and reward counts from the server and caches the new info, falling back to the cached
 * total on failure. Both public methods check isAdded before doing anything.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PointCenterFragment extends ActionFragment {

    @BindView(R.id.point_center_personal_page_linearlayout)
    RelativeLayout mPersonalPageLinearLayout;

    @BindView(R.id.personal_page_point_textview)
    TextView mPointTextView;

    @BindView(R.id.my_personal_v2_invite_content_title_tv)
    TextView shareInvitationCodeTitleTextView;

    @BindView(R.id.my_personal_v2_invite_content_content_tv)
    TextView shareInvitationCodeContentTextView;

    @BindView(R.id.my_personal_v2_invite_content_button_tv)
    TextView shareInvitationCodeButtonTextView;

    @BindView(R.id.personal_page_invitation_code_achievement_textview)
    TextView shareInvitationCodeAchievementTextView;

    @BindView(R.id.my_personal_v2_share_episode_title_tv)
    TextView shareEpisodeTitleTextView;

    @BindView(R.id.my_personal_v2_share_episode_content_tv)
    TextView shareEpisodeContentTextView;

    @BindView(R.id.my_personal_v2_share_episode_button_tv)
    TextView shareEpisodeButtonTextView;

    @BindView(R.id.personal_page_episode_achievement_textview)
    TextView shareEpisodeAchievementTextView;

    @BindView(R.id.personal_page_daily_login_calendar_linearlayout)
    LinearLayout mDailyLoginCalendarLinearLayout;

    /**
     * Host activity from onCreate; onInviteClick requires it to be a MainPage.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_point_center, container,
                false);

        ButterKnife.bind(this, view);

        int pointCenterVisibilityOption = View.VISIBLE;
        mPersonalPageLinearLayout.setVisibility(pointCenterVisibilityOption);
        JSONObject personalPageShareText = AppPrefs.getPersonalPageShareText(context);

        // Each share text from the cached JSON replaces the layout's default only when it is
        // non-empty; a null object or a missing key keeps the default.
        if(personalPageShareText!=null){
            if(!personalPageShareText.optString("shareInvitationCodeTitle").equals("")){
                shareInvitationCodeTitleTextView.setText(personalPageShareText.optString("shareInvitationCodeTitle"));
            }
            if(!personalPageShareText.optString("shareInvitationCodeContent").equals("")){
                shareInvitationCodeContentTextView.setText(personalPageShareText.optString("shareInvitationCodeContent"));
            }
        }

        shareInvitationCodeButtonTextView.setOnClickListener(this::onInviteClick);

        if(personalPageShareText!=null){
            if(!personalPageShareText.optString("shareEpisodeTitle").equals("")){
                shareEpisodeTitleTextView.setText(personalPageShareText.optString("shareEpisodeTitle"));
            }
            if(!personalPageShareText.optString("shareEpisodeContent").equals("")){
                shareEpisodeContentTextView.setText(personalPageShareText.optString("shareEpisodeContent"));
            }
        }
        shareEpisodeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a play deep link and hands it to SchemeRouter, then logs the task click
                // as shareEpisode.
                String deepLinkUri = "mbfreetv://play?channel=playlist:109745004";
                if ("live.free.tv".contains("_tw")) {
                    deepLinkUri = "mbfreetv://play?channel=playlist:75683809";
                } else if ("live.free.tv".contains("_jp")) {
                    deepLinkUri = "mbfreetv://play?channel=playlist:27450904";
                }

                SchemeRouter.handleUri(context, Uri.parse(deepLinkUri));
                TvAnalytics.logPointCenterTaskClick(context, "shareEpisode");
            }
        });

        // Until a server reply arrives, the cached points are shown, with 100 when the cache has
        // no points key.
        mPointTextView.setText(AppPrefs.getPointsInfo(context).optString("points","100"));

        JSONObject myRewards = AppPrefs.getPointsInfo(context).optJSONObject("rewards");

        if(myRewards!=null) {
            // The invitation reward count is the sum of the inviter and invitee counts, each 0
            // when missing. Example: inviter count 2 and invitee count 3 show 5.
            int shareInvitationCodeAchievementValue = 0;

            JSONObject inviter = myRewards.optJSONObject("inviter");
            if (inviter != null) shareInvitationCodeAchievementValue = shareInvitationCodeAchievementValue + inviter.optInt("count");
            JSONObject invitee = myRewards.optJSONObject("invitee");
            if (invitee != null) shareInvitationCodeAchievementValue = shareInvitationCodeAchievementValue + invitee.optInt("count");
            shareInvitationCodeAchievementTextView.setText(String.valueOf(shareInvitationCodeAchievementValue));

            JSONObject shareLink = myRewards.optJSONObject("shareLink");
            // The episode share count is shown as stored, defaulting to 0.
            if (shareLink != null) shareEpisodeAchievementTextView.setText(shareLink.optString("count","0"));
            else shareEpisodeAchievementTextView.setText("0");
        }
        else{
            // Without cached rewards, both counts read 0.
            shareEpisodeAchievementTextView.setText("0");
            shareInvitationCodeAchievementTextView.setText("0");
        }

        // Cached values are drawn first; refreshPoints overwrites them when its callback succeeds.
        refreshPoints();
        ApiClient.loadInvitationInfo(context);
        showDailyLoginCalendar(AppPrefs.getUserContinueLoginDay(context));

        // The guideline dialog opens only while AppPrefs reports it as pending, and the flag is
        // cleared before the dialog is shown.
        if(AppPrefs.isShowCollectPointGuideline(context)){
            AppPrefs.hideCollectPointGuideline(context);
            DialogFactory.createCollectPointGuidelineDialog(context).show();
        }

        return view;
    }

    private void onInviteClick(View view) {
        // The cast assumes the host activity is MainPage; any other host throws ClassCastException
        // here.
        MainPage activity = (MainPage) context;
        activity.inviteFriends();
        TvAnalytics.logPointCenterTaskClick(context, "invite");
    }

    public void refreshPoints() {
        // Returns before any request when the fragment is not attached.
        if (!isAdded()) return;
        Context context = this.context;
        // The callback writes to this fragment's views and saves through the fragment's context;
        // only a non-null getPointsInfo object changes anything.
        ApiCallback cb = new ApiCallback(context) {
            @Override
            public void reportSuccess(Request call, Response response, String body) {
                super.reportSuccess(call, response, body);

                try {
                    JSONObject pointInfo = new JSONObject(body).optJSONObject("getPointsInfo");
                    if (pointInfo != null) {
                        // Unlike the cached path, a missing points key shows an empty string, not
                        // 100.
                        mPointTextView.setText(pointInfo.optString("points"));

                        JSONObject myRewards = pointInfo.optJSONObject("rewards");
                        if(myRewards!=null){
                            int shareInvitationCodeAchievementValue = 0;

                            JSONObject inviter = myRewards.optJSONObject("inviter");
                            if (inviter != null) shareInvitationCodeAchievementValue = shareInvitationCodeAchievementValue + inviter.optInt("count");
                            JSONObject invitee = myRewards.optJSONObject("invitee");
                            if (invitee != null) shareInvitationCodeAchievementValue = shareInvitationCodeAchievementValue + invitee.optInt("count");
                            shareInvitationCodeAchievementTextView.setText(String.valueOf(shareInvitationCodeAchievementValue));

                            JSONObject shareLink = myRewards.optJSONObject("shareLink");
                            // When shareLink is absent, the episode count keeps its previous text;
                            // the invitation count uses the same inviter plus invitee sum as
                            // onCreateView.
                            if (shareLink != null) shareEpisodeAchievementTextView.setText(shareLink.optString("count","0"));
                        }

                        // Caching the new info lets the next onCreateView show these numbers
                        // before its own refresh returns.
                        AppPrefs.setPointsInfo(PointCenterFragment.this.context, pointInfo);
                    }

                } catch (JSONException e) {
                    // An unparsable body leaves the views and the cache as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void reportFailure(Request call, Response response, String body, Throwable error) {
                super.reportFailure(call, response, body, error);

                // On failure only the point total is reset from the cache; the reward counts stay
                // as drawn.
                JSONObject pointInfo = AppPrefs.getPointsInfo(PointCenterFragment.this.context);
                mPointTextView.setText(pointInfo.optString("points"));
            }
        };

        ApiClient.fetchPointsInfo(context, cb);
    }

    /**
     * Draws seven equal-width icons, filled for days up to day and unfilled after. Example: day 3
     * gives filled icons 1 to 3 and unfilled 4 to 7; day 0 or less gives all unfilled, and day 7
     * or more gives all filled.
     */
    public void showDailyLoginCalendar(int day) {

        if (!isAdded()) return;

        int[] calendarContinueIcons = new int[] {
                        R.drawable.calendar_continue_1,
                        R.drawable.calendar_continue_2,
                        R.drawable.calendar_continue_3,
                        R.drawable.calendar_continue_4,
                        R.drawable.calendar_continue_5,
                        R.drawable.calendar_continue_6,
                        R.drawable.calendar_continue_7};

        int[] calendarUnContinueIcons = new int[] {
                        R.drawable.calendar_non_continue_1,
                        R.drawable.calendar_non_continue_2,
                        R.drawable.calendar_non_continue_3,
                        R.drawable.calendar_non_continue_4,
                        R.drawable.calendar_non_continue_5,
                        R.drawable.calendar_non_continue_6,
                        R.drawable.calendar_non_continue_7};

        // Old icons are removed first, so repeated calls replace the row instead of adding to it.
        mDailyLoginCalendarLinearLayout.removeAllViews();
        for(int i=1; i<8; i++){
            ImageView iv = new ImageView(context);
            // Each icon asks for a 37dp square, and weight 1 spreads the seven icons evenly across
            // the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 37), AppUtils.dpToPx(context, 37));
            params.weight = 1;
            if(i<=day){
                iv.setImageDrawable(context.getResources().getDrawable(calendarContinueIcons[i-1]));
            }
            else{
                iv.setImageDrawable(context.getResources().getDrawable(calendarUnContinueIcons[i-1]));
            }
            iv.setLayoutParams(params);
            mDailyLoginCalendarLinearLayout.addView(iv);
        }

    }


}
