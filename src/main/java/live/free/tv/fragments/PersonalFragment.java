/*
 * Builds the personal tab as one ListView: a header with the profile, points and campaign panels,
 * middle rows rebuilt from locally stored history, favorites, interests and reminders, and a
 * footer of settings and link rows. onCreate prepares the option lists that the dialogs need.
 * onCreateView inflates the header and footer, wires every click handler and calls notifyAction to
 * fill the adapter. Clicks either open DialogFactory dialogs, often passing this fragment, or call
 * into the hosting MainPage. Between onStart and onStop the fragment listens on EventBus, and
 * onResume and onHiddenChanged refresh the campaign state each time the tab becomes visible.
 */
package live.free.tv.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fennetia.sdk.FenneTiaSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.synelix.commonlib.CommonLibHelper;
import com.skydoves.balloon.Balloon;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ProfileBackgrounds;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.dialogs.RatingDialog;
import live.free.tv.dialogs.SleepTimerDialog;
import live.free.tv.fennetia.rewardTicketCampaign.CampaignInfoLoader;
import live.free.tv.fennetia.rewardTicketCampaign.FenneTiaEnterReferralDialog;
import live.free.tv.fennetia.rewardTicketCampaign.FenneTiaRewardCoffeeDialog;
import live.free.tv.fennetia.rewardTicketCampaign.RewardTicketManager;
import live.free.tv.items.FeedItem;
import live.free.tv.items.ItemListAdapter;
import live.free.tv.items.MarginItem;
import live.free.tv.points.PointsStore;
import live.free.tv.points.dialogs.EnterReferralCodeDialog;
import live.free.tv.services.events.CampaignEvent;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.services.events.InviterChangedEvent;
import live.free.tv.services.events.NicknameUpdateEvent;
import live.free.tv.services.events.PointsUpdateEvent;
import live.free.tv.services.events.RefreshEvent;
import live.free.tv.services.events.RefreshEvent2;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ActionFragment hooks notifyAction and scrollToTop, which rebuild the rows and
 * jump to the top. Most state lives in view references captured in onCreateView, so methods that
 * touch those views must run after it. That is why the public refresh methods and several event
 * handlers check isAdded before doing any work.
 */
@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("ALL")
public class PersonalFragment extends ActionFragment
{
    /**
     * ButterKnife fills these four views when onCreateView calls ButterKnife.bind, and they are
     * null before that. The daily login banner pair is made visible only by
     * showDailyLoginNotification, and the slide animation's end listener hides it again.
     */
    @BindView(R.id.list) ListView mListView;
    @BindView(R.id.list_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.daily_login_reward_cheers_rl) RelativeLayout mDailyLoginNotificationRelativeLayout;
    @BindView(R.id.daily_login_reward_cheers_tv) TextView mDailyLoginNotificationTextView;

    /**
     * Set from getActivity() in onCreate and used by every handler, lambda and callback. Many
     * handlers cast it to MainPage or Activity, so the fragment must be hosted by a MainPage.
     */
    public Context context;
    private View headerView;
    private ViewGroup vcLayout;
    private TextView nicknameText;
    private TextView pointsText;
    private ImageView avatarImage;
    private ImageView profileBackgroundImage;

    /**
     * Header panel for the points campaign. Its visibility is fixed at view creation from the
     * timezone check, and InviterChangedEvent can later force it visible. checkDailyCheckIn
     * anchors its balloons to rewardCampaignEnterView and only runs while this panel is visible.
     */
    private View rewardCampaignLayout;
    private TextView rewardCampaignPointsText;
    private View rewardCampaignEnterView;

    /**
     * Ticket panel filled by refreshFenneTia and updated by the CampaignEvent handler. Its
     * sub-views are looked up again on each call instead of being kept in fields.
     */
    private View fenneTiaTicketView;
    private TextView fenneTiaTicketText;

    /**
     * Divider above the footer rows. buildItems changes its visibility, but only while
     * fenneTiaEnabled is true.
     */
    private View upperSeparateLine;
    private LinearLayout announcementLayout;
    private TextView announcementText;
    private LinearLayout pushCenterLayout;
    private ImageView pushCenterIcon;
    private TextView pushCenterBadge;
    private LinearLayout rateLayout;
    private ImageView rateIcon;
    private LinearLayout feedbackLayout;
    private ImageView feedbackIcon;
    private LinearLayout zipCodeLayout;
    private ImageView prefectureIcon;
    private ImageView zipCodeIcon;
    private LinearLayout countryLayout;
    private ImageView countryIcon;
    private LinearLayout sleepLayout;
    private ImageView sleepIcon;
    private TextView sleepText;
    private LinearLayout autoplayModeLayout;
    private ImageView autoplayModeIcon;
    private LinearLayout notificationSettingsLayout;
    private ImageView notificationSettingsIcon;
    private LinearLayout themeLayout;
    private ImageView themeIcon;
    private LinearLayout faqLayout;
    private ImageView faqIcon;
    private LinearLayout termsLayout;
    private ImageView termsIcon;
    private LinearLayout privacyLayout;
    private ImageView privacyIcon;
    private LinearLayout copyrightLayout;
    private ImageView copyrightIcon;
    private LinearLayout facebookLayout;
    private LinearLayout twitterLayout;
    private ImageView twitterIcon;
    private LinearLayout instagramLayout;
    private LinearLayout shareLayout;
    private ImageView shareIcon;
    private View enterReferralView;

    /**
     * These labels are public, unlike the other view fields, so code outside this class can
     * rewrite them. That includes the dialogs that are created with this fragment as an argument.
     */
    public LinearLayout prefectureLayout;
    public TextView prefectureText;
    public TextView zipCodeText;
    public TextView countryText;
    public TextView autoplayModeText;
    public TextView themeText;
    public TextView userModeText, apiVersionText, groupText, onDayText, appVersionText;

    /**
     * Loaded in onCreate. When the animation ends, its listener hides the daily login banner and
     * clears the pending-banner flag, so the banner plays once for each start.
     */
    private Animation slideAnimation;
    /**
     * Rows shown between the header and the footer. notifyAction replaces this with a fresh list
     * each time and hands it to the adapter.
     */
    private List<FeedItem> items = new ArrayList<>();
    private ItemListAdapter adapter;

    /**
     * countryCodes and countryNames are parallel lists: the name at index i belongs to the code at
     * index i. Any insert or removal must be applied to both, as onCreate does when it moves the
     * device country to the front.
     */
    private List<String> countryCodes = new ArrayList<>();
    private List<Pair<String, String>> countryNames = new ArrayList<>();
    /**
     * Indexed by the stored autoplay mode id. The order on, off, Wi-Fi only therefore defines ids
     * 0, 1 and 2 for the label lookup in onCreateView.
     */
    private List<Pair<String, String>> autoplayOptions = new ArrayList<>();
    private List<Pair<String, String>> themeOptions = new ArrayList<>();
    /**
     * One entry per ProfileBackgrounds index, each tagged "image". The list is passed to the
     * background selection dialog, so a position in it matches the index that
     * loadProfileBackground takes.
     */
    List<Pair<String, String>> imagePairs = new ArrayList<>();
    /**
     * Parallel to prefectureCodes and filled from the japan_prefecture array.
     * AppUtils.joinPairFirsts receives both lists so it can turn stored codes into display names.
     */
    private List<Pair<String, String>> prefectureNames = new ArrayList<>();
    private List<String> prefectureCodes = new ArrayList<>();

    /**
     * Last badge count received. It is kept even before the view exists, so onCreateView can apply
     * it through setNotificationBadge.
     */
    private int badgeCount = 0;
    /**
     * Section switches read from the "personal" tab settings in onCreateView. The defaults here
     * stay in effect when that settings object is missing.
     */
    private boolean showRecentPlays = true, showFavorites = true, showInterest = true, showReminders = true, designerIconEnabled = false;
    /**
     * Becomes true when the fortune reward campaign is active at view creation, or after an
     * enableCampaign event. It gates refreshCampaign, refreshContent and the separator handling in
     * buildItems.
     */
    private boolean fenneTiaEnabled = false;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Captured once here. The same context is used by lambdas and API callbacks that run long
        // after onCreate returns.
        context = getActivity();

        // Builds the selectable countries in display order, then moves the device's country to the
        // front. Example: with a ja_JP locale, cc is "jp", found at index 2. It is removed and
        // reinserted at 0, giving jp, us, es_us, tw, cn, gb, th.
        countryCodes.add("us");
        countryNames.add(Pair.create(getString(R.string.settings_country_option_us), "item"));
        if(!"live.free.tv".contains("_tw"))
        {
            countryCodes.add("es_us");
            countryNames.add(Pair.create(getString(R.string.settings_country_option_es_us), "item"));
        }
        countryCodes.add("jp");
        countryNames.add(Pair.create(getString(R.string.settings_country_option_jp), "item"));
        countryCodes.add("tw");
        countryNames.add(Pair.create(getString(R.string.settings_country_option_tw), "item"));
        countryCodes.add("cn");
        countryNames.add(Pair.create(getString(R.string.settings_country_option_cn), "item"));
        countryCodes.add("gb");
        countryNames.add(Pair.create(getString(R.string.settings_country_option_gb), "item"));
        if(!"live.free.tv".contains("_tw"))
        {
            countryCodes.add("th");
            countryNames.add(Pair.create(getString(R.string.settings_country_option_th), "item"));
        }

        // Spanish in the US maps to es_us, which a match on the country alone could not produce.
        // Any other locale keeps "us" unless its lowercased country equals one of the listed
        // codes, and a later match overwrites an earlier one.
        String lc = Locale.getDefault().getLanguage();
        String cc = Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
        String code = "us";
        if(lc.equals("es") && cc.equals("us"))
        {
            code = "es_us";
        }
        else
        {
            for(int i = 0; i < countryCodes.size(); ++i)
            {
                String checkCode = countryCodes.get(i);
                if(cc.equals(checkCode)) code = checkCode;
            }
        }

        // indexOf returns -1 when the code is absent, so this step relies on code being one of the
        // listed values. The moved name is rewrapped with the same "item" tag the other entries
        // carry.
        int index = countryCodes.indexOf(code);
        //move the default country to the front
        String cCode = countryCodes.remove(index);
        String cName = countryNames.remove(index).first;
        countryCodes.add(0, cCode);
        countryNames.add(0, Pair.create(cName, "item"));

        // One image pair per background that ProfileBackgrounds reports; the loop index becomes
        // the position used by loadProfileBackground.
        for (int i = 0; i < ProfileBackgrounds.count(); i++){
            imagePairs.add(Pair.create(ProfileBackgrounds.getUrl(i), "image"));
        }

        themeOptions.add(Pair.create(context.getString(R.string.theme_store_light_title), "item"));
        themeOptions.add(Pair.create(context.getString(R.string.theme_store_dark_title), "item"));

        // The insertion order here is the mode id order that AppPrefs.getAutoPlayMode is looked up
        // against.
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_on), "item"));
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_off), "item"));
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_wifi_only), "item"));

        //prefecture
        String[] prefectures = context.getResources().getStringArray(R.array.japan_prefecture);
        // Each array entry must have at least three comma-separated fields. Field 0 becomes the
        // display name, field 1 the code, and field 2 the pair's second element. An entry with
        // fewer fields throws ArrayIndexOutOfBoundsException and stops onCreate.
        for(int i = 0; i < prefectures.length; ++i)
        {
            String[] split = prefectures[i].split(",");
            prefectureNames.add(Pair.create(split[0], split[2]));
            prefectureCodes.add(split[1]);
        }

        // When the slide-down-then-up animation finishes, the listener hides the banner and clears
        // the pending flag. A banner started here is then not replayed by the next view creation.
        slideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down_then_slide_up);
        slideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mDailyLoginNotificationRelativeLayout.setVisibility(View.GONE);
                AppPrefs.setShouldShowDailyLoginNotification(context, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // Runs once per fragment creation, not once per view creation. Recreating only the view
        // does not repeat this daily login check.
        if(AppUtils.isFortuneRewardActive(context)) RewardTicketManager.getInstance().canDailyLogin(context, "personal");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_personal, container, false);
        // The bind must come first: mListView, mSwipeRefreshLayout and the banner fields are used
        // below.
        ButterKnife.bind(this, v);

        // Header and footer are inflated without a parent, because ListView.addHeaderView and
        // addFooterView attach them further down.
        headerView = inflater.inflate(R.layout.fragment_personal_header, null);


        profileBackgroundImage = headerView.findViewById(R.id.fragment_personal_profile_background_iv);
        // The stored background position is an index into ProfileBackgrounds.
        loadProfileBackground(AppPrefs.getUserProfileBackground(context));
        headerView.findViewById(R.id.fragment_personal_edit_profile_background_iv).setOnClickListener(view -> onEditBackgroundClick(view));

        avatarImage = headerView.findViewById(R.id.fragment_personal_avatar_iv);
        avatarImage.setOnClickListener(view -> onAvatarClick(view));
        // loadAvatar shows the default drawable and clears the stored path when the saved file no
        // longer exists.
        loadAvatar(AppPrefs.getUserAvatarUri(context));

        nicknameText = headerView.findViewById(R.id.fragment_personal_edit_nickname_tv);
        nicknameText.setText(AppPrefs.getUserNickname(context));
        View clNickname = headerView.findViewById(R.id.fragment_personal_edit_nickname_cl);
        clNickname.setOnClickListener(view -> onEditNicknameClick(view));

        // optBoolean returns false when "enable" is missing, so absent settings hide the points
        // panel.
        boolean enableVC = AppPrefs.getVirtualCurrencySettings(context).optBoolean("enable");

        vcLayout = headerView.findViewById(R.id.fragment_personal_vc_cl);
        vcLayout.setVisibility(enableVC ? View.VISIBLE : View.GONE);

        // With virtual currency on, the header shows the cached points at once, with "0" when the
        // cache has none. refreshPointsFromServer then replaces the value when its request reports
        // back.
        if(enableVC)
        {
            JSONObject pointsInfo = AppPrefs.getPointsInfo(context);

            pointsText = headerView.findViewById(R.id.fragment_personal_vc_points_tv);
            pointsText.setText(pointsInfo.optString("points", "0"));

            // A banner deferred by showDailyLoginNotification while the fragment was detached
            // plays now. The flag is cleared immediately, so a second view creation does not
            // replay it.
            if(AppPrefs.isShouldShowDailyLoginNotification(context))
            {
                showDailyLoginNotification(context, AppPrefs.getUserContinueLoginDay(context));
                AppPrefs.setShouldShowDailyLoginNotification(context, false);
            }
            else
            {
                mDailyLoginNotificationRelativeLayout.setVisibility(View.GONE);
            }

            refreshPointsFromServer();

            headerView.findViewById(R.id.fragment_personal_vc_earn_point_tv).setOnClickListener(view -> onEarnPointsClick(view));
            headerView.findViewById(R.id.fragment_personal_vc_change_theme_tv).setOnClickListener(view -> onChangeThemeClick(view));
        }
        else if(AppUtils.isJpBelowMinVersion(context) && !AppUtils.isFortuneRewardActive(context))
        {
            vcLayout.setVisibility(View.VISIBLE);

            JSONObject pointsInfo = AppPrefs.getPointsInfo(context);

            pointsText = headerView.findViewById(R.id.fragment_personal_vc_points_tv);
            pointsText.setText(pointsInfo.optString("points", "0"));

            headerView.findViewById(R.id.fragment_personal_vc_earn_point_tv).setVisibility(View.GONE);

            View changeTheme = headerView.findViewById(R.id.fragment_personal_vc_change_theme_tv);
            changeTheme.setOnClickListener(view -> onChangeThemeVcClick(view));

            // The cast holds because the theme button's parent in the header layout is a
            // ConstraintLayout. Changing that parent would make this cast throw.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)changeTheme.getLayoutParams();
            params.setMargins(0, AppUtils.dpToPx(context, 10), 0, 0);
            changeTheme.setLayoutParams(params);
        }

        //reward campaign
        rewardCampaignLayout = headerView.findViewById(R.id.fragment_personal_reward_campaign_cl);
        // Visibility depends only on the timezone check at creation. InviterChangedEvent can later
        // make the panel visible regardless.
        rewardCampaignLayout.setVisibility(AppUtils.isUsTimezone(context) ? View.VISIBLE : View.GONE);
        rewardCampaignPointsText = headerView.findViewById(R.id.fragment_personal_reward_campaign_points_tv);
        // Formats the gcc2025 balance with grouping separators; for example, 12345 becomes
        // "12,345". Locale.US keeps the comma whatever the device locale, and PointsUpdateEvent
        // rewrites the label in the same format.
        rewardCampaignPointsText.setText(String.format(Locale.US, "%,d", PointsStore.getInstance().getBalance(context, "gcc2025", "currentBalance")));
        rewardCampaignEnterView = headerView.findViewById(R.id.fragment_personal_reward_campaign_enter_ll);
        rewardCampaignEnterView.setOnClickListener(view -> onRewardCampaignClick(view));

        //fortune box daily campaign
        fenneTiaTicketView = headerView.findViewById(R.id.fennetia_reward_ticket_v);
        fenneTiaTicketText = headerView.findViewById(R.id.fragment_personal_fennetia_reward_ticket_tv);
        // The flag is set before refreshFenneTia, so later buildItems and refreshCampaign calls
        // treat the campaign as active.
        if(AppUtils.isFortuneRewardActive(context))
        {
            fenneTiaEnabled = true;
            refreshFenneTia();
        }

        // Every footer row is looked up once here. The handlers below and buildItems rely on these
        // fields being non-null afterwards.
        View footer = inflater.inflate(R.layout.fragment_personal_footer, null);
        upperSeparateLine = footer.findViewById(R.id.fragment_personal_upper_separate_line_v);
        announcementLayout = footer.findViewById(R.id.fragment_personal_announcement_ll);
        announcementText = footer.findViewById(R.id.fragment_personal_announcement_tv);
        pushCenterLayout = footer.findViewById(R.id.fragment_personal_push_center_ll);
        pushCenterIcon = footer.findViewById(R.id.fragment_personal_push_center_icon_iv);
        pushCenterBadge = footer.findViewById(R.id.fragment_personal_push_center_badge_tv);
        rateLayout = footer.findViewById(R.id.fragment_personal_rate_ll);
        rateIcon = footer.findViewById(R.id.fragment_personal_rate_iv);
        feedbackLayout = footer.findViewById(R.id.fragment_personal_feedback_ll);
        feedbackIcon = footer.findViewById(R.id.fragment_personal_feedback_iv);
        zipCodeLayout = footer.findViewById(R.id.fragment_personal_edit_zip_code_ll);
        zipCodeIcon = footer.findViewById(R.id.fragment_personal_edit_zip_code_iv);
        zipCodeText = footer.findViewById(R.id.fragment_personal_edit_zip_code_tv);
        countryLayout = footer.findViewById(R.id.fragment_personal_select_country_ll);
        countryIcon = footer.findViewById(R.id.fragment_personal_select_country_iv);
        countryText = footer.findViewById(R.id.fragment_personal_select_country_tv);
        prefectureLayout = footer.findViewById(R.id.fragment_personal_select_prefecture_ll);
        prefectureIcon = footer.findViewById(R.id.fragment_personal_select_prefecture_iv);
        prefectureText = footer.findViewById(R.id.fragment_personal_select_prefecture_tv);
        sleepLayout = footer.findViewById(R.id.fragment_personal_sleep_ll);
        sleepIcon = footer.findViewById(R.id.fragment_personal_sleep_iv);
        sleepText = footer.findViewById(R.id.fragment_personal_sleep_tv);
        autoplayModeLayout = footer.findViewById(R.id.fragment_personal_select_autoplay_mode_ll);
        autoplayModeIcon = footer.findViewById(R.id.fragment_personal_select_autoplay_mode_iv);
        autoplayModeText = footer.findViewById(R.id.fragment_personal_select_autoplay_mode_tv);
        notificationSettingsLayout = footer.findViewById(R.id.fragment_personal_notification_settings_ll);
        notificationSettingsIcon = footer.findViewById(R.id.fragment_personal_notification_settings_iv);
        themeLayout = footer.findViewById(R.id.fragment_personal_theme_ll);
        themeIcon = footer.findViewById(R.id.fragment_personal_theme_iv);
        themeText = footer.findViewById(R.id.fragment_personal_theme_tv);
        faqLayout = footer.findViewById(R.id.fragment_personal_faq_ll);
        faqIcon = footer.findViewById(R.id.fragment_personal_faq_iv);
        termsLayout = footer.findViewById(R.id.fragment_personal_terms_of_use_ll);
        termsIcon = footer.findViewById(R.id.fragment_personal_terms_of_use_iv);
        privacyLayout = footer.findViewById(R.id.fragment_personal_privacy_policy_ll);
        privacyIcon = footer.findViewById(R.id.fragment_personal_privacy_policy_iv);
        copyrightLayout = footer.findViewById(R.id.fragment_personal_copyright_ll);
        copyrightIcon = footer.findViewById(R.id.fragment_personal_copyright_iv);
        facebookLayout = footer.findViewById(R.id.fragment_personal_facebook_page_ll);
        twitterLayout = footer.findViewById(R.id.fragment_personal_twitter_page_ll);
        twitterIcon = footer.findViewById(R.id.fragment_personal_twitter_page_iv);
        instagramLayout = footer.findViewById(R.id.fragment_personal_instagram_page_ll);
        shareLayout = footer.findViewById(R.id.fragment_personal_share_ll);
        shareIcon = footer.findViewById(R.id.fragment_personal_share_iv);
        enterReferralView = footer.findViewById(R.id.fragment_personal_enter_referral_code_ll);

        //developer options, hidden
        footer.findViewById(R.id.fragment_personal_develop_ll).setVisibility(View.GONE);
        userModeText = footer.findViewById(R.id.fragment_personal_develop_user_mode_tv);
        userModeText.setText("User Mode: " + AppPrefs.getDevelopUserMode(context));
        footer.findViewById(R.id.fragment_personal_develop_user_mode_ll).setOnClickListener(view -> onUserModeClick(view));
        apiVersionText = footer.findViewById(R.id.fragment_personal_develop_api_version_tv);
        apiVersionText.setText("API Version: " + AppPrefs.getDevelopApiVersion(context));
        footer.findViewById(R.id.fragment_personal_develop_api_version_ll).setOnClickListener(view -> onApiVersionClick(view));
        groupText = footer.findViewById(R.id.fragment_personal_develop_group_tv);
        groupText.setText("Group: " + AppPrefs.getDevelopGroup(context));
        footer.findViewById(R.id.fragment_personal_develop_group_ll).setOnClickListener(view -> onGroupClick(view));
        onDayText = footer.findViewById(R.id.fragment_personal_develop_on_day_tv);
        onDayText.setText("On Day: " + AppPrefs.getDevelopOnDay(context));
        footer.findViewById(R.id.fragment_personal_develop_on_day_ll).setOnClickListener(view -> onOnDayClick(view));
        appVersionText = footer.findViewById(R.id.fragment_personal_develop_app_version_tv);
        appVersionText.setText("App Version: " + AppPrefs.getDevelopAppVersion(context));
        footer.findViewById(R.id.fragment_personal_develop_app_version_ll).setOnClickListener(view -> onAppVersionClick(view));

        TextView version =  footer.findViewById(R.id.fragment_personal_version_number_tv);
        // The Boolean tag is negated by toggleVersionText on each tap, and the ID is shown
        // whenever the new value is true. A long press copies the ID.
        version.setText("v 8.69");
        version.setTag(Boolean.TRUE);
        version.setOnClickListener(view->toggleVersionText(version, view));
        version.setOnLongClickListener(view -> onCopyUuidLongClick(view));

        TextView firebaseTv = footer.findViewById(R.id.fragment_personal_firebase_token_tv);
        firebaseTv.setVisibility(View.GONE);

        if("live.free.tv".contains("_us"))
        {
            View tmdbInfo = inflater.inflate(R.layout.infoitem_tmdb, null);
            tmdbInfo.setOnClickListener(null);
            ((LinearLayout) footer).addView(tmdbInfo);
        }

        // The announcement row appears only when CommonLibHelper reports that it is ready. Its
        // title and click handler are set only in that case.
        boolean announcementOn = CommonLibHelper.isReady(context);
        announcementLayout.setVisibility(announcementOn ? View.VISIBLE : View.GONE);
        if(announcementOn)
        {
            announcementText.setText(CommonLibHelper.getIaaTitle(context));
            announcementLayout.setOnClickListener(view -> onAnnouncementClick(view));
        }

        // An empty stored text leaves the label from the layout in place.
        String rateBtnText = AppPrefs.getRateButtonText(context);
        if(!rateBtnText.isEmpty())
        {
            ((TextView) rateLayout.findViewById(R.id.fragment_personal_rate_tv)).setText(rateBtnText);
        }
        rateLayout.setOnClickListener(view -> onRateClick(view));
        feedbackLayout.setOnClickListener(view -> onFeedbackClick(view));
        JSONObject actionBarSettings = TabSettings.loadActionBarSettings(context);
        // A missing "shouldShowPushCenter" counts as true, which hides the footer row.
        boolean shouldShowPushCenter = actionBarSettings.optBoolean("shouldShowPushCenter", true);

        //a push center tab makes the footer entry redundant
        if(!shouldShowPushCenter)
        {
                // When the action bar setting is false, a "pushCenter" entry in the tab order sets
                // the flag back to true. The footer row, with its badge and click handler, appears
                // only when both the action bar setting and the tab order leave push center out.
                JSONArray order = TabSettings.loadTabSettings(context).optJSONArray("order");
                if(order != null)
                {
                    for(int i = 0; i < order.length(); ++i)
                    {
                        if(order.optString(i).equals("pushCenter"))
                        {
                            shouldShowPushCenter = true;
                            break;
                        }
                    }
                }
        }
        pushCenterLayout.setVisibility(shouldShowPushCenter ? View.GONE : View.VISIBLE);
        if(!shouldShowPushCenter)
        {
            // Reapplies any badge count that arrived before this view existed.
            setNotificationBadge(badgeCount);
            pushCenterLayout.setOnClickListener(view -> onPushCenterClick(view));
        }

        if("live.free.tv".contains("_us"))
        {
            String inviter = PointsStore.getInstance().getPointsJson(context).optString("inviter");
            boolean isPersonalTabBelow = AppUtils.isUsTimezone(context) && inviter.isEmpty() && !AppUtils.isOldInstall(context);
            enterReferralView.setVisibility(isPersonalTabBelow ? View.VISIBLE : View.GONE);
            if(isPersonalTabBelow) enterReferralView.setOnClickListener(view -> onEnterReferralClick(view));
        }
        else if("live.free.tv".contains("_jp"))
        {
            String inviter = RewardTicketManager.getInstance().getData(context).optString("inviter");
            boolean isPersonalTabBelow = inviter.isEmpty() && !AppUtils.isOldInstall(context);
            enterReferralView.setVisibility(isPersonalTabBelow ? View.VISIBLE : View.GONE);
            if (isPersonalTabBelow) enterReferralView.setOnClickListener(view -> onFenneTiaReferralClick(view));
        }

        notificationSettingsLayout.setOnClickListener(view -> onPushSettingsClick(view));

        // The stored channel country must be in countryCodes, or indexOf gives -1 and get throws.
        // The label format "<label>:  <value>", with two spaces, is shared by the other settings
        // rows.
        int countryIndex = countryCodes.indexOf(AppPrefs.getChannelCountry(context));
        countryText.setText(getString(R.string.settings_btn_select_country) + ":  " + countryNames.get(countryIndex).first);
        countryLayout.setOnClickListener(view -> onSelectCountryClick(view));

        if("live.free.tv".contains("_us"))
        {
            zipCodeLayout.setVisibility(View.VISIBLE);
            zipCodeLayout.setOnClickListener(view -> onZipCodeClick(view));
            String zipCode = AppPrefs.getUserZipCode(context);
            String zipCodeLabel = getString(R.string.settings_btn_edit_zip_code);
            if(!zipCode.isEmpty()) zipCodeLabel += ":  " + zipCode;
            zipCodeText.setText(zipCodeLabel);
        }

        //jp only
        if("live.free.tv".contains("_jp"))
        {
            prefectureLayout.setVisibility(View.VISIBLE);
            prefectureLayout.setOnClickListener(view -> onChangeLocationClick(view));
            List<String> codes = AppPrefs.getUserPrefectureCodes(context);
            String prefectureLabel = getString(R.string.settings_prefecture_btn);
            if(codes != null && codes.size() != 0)
            {
                prefectureLabel += ":  " + AppUtils.joinPairFirsts(prefectureNames, prefectureCodes, codes);
            }
            prefectureText.setText(prefectureLabel);
        }

        // ThemeUtils supplies the localized name for the stored theme id.
        int themeId = AppPrefs.getThemeId(context);
        themeText.setText(context.getString(R.string.settings_btn_select_theme) + ":  " + ThemeUtils.getLocalizedName(context, themeId));
        themeLayout.setOnClickListener(view -> onThemeClick(view));

        // The sleep row always starts in the off state. onSleepTimerClick later compares the label
        // text with this exact string to decide whether a timer is running, so both must be built
        // from the same resources.
        sleepText.setText(getString(R.string.settings_btn_sleep_timer) + ":  " + getString(R.string.settings_off));
        sleepLayout.setOnClickListener(view -> onSleepTimerClick(view));

        JSONObject autoplayConfig = AppPrefs.getAutoplayConfig(context);
        // The autoplay row is shown only when the config enables it. The stored mode id must be 0
        // to 2 to index autoplayOptions.
        boolean enableAutoplayMode = autoplayConfig.optBoolean("enable");

        autoplayModeLayout.setVisibility(enableAutoplayMode ? View.VISIBLE : View.GONE);

        if(enableAutoplayMode)
        {
            int autoplayModeId = AppPrefs.getAutoPlayMode(context);
            autoplayModeText.setText(getString(R.string.settings_btn_select_autoplay_mode) + ":  " + autoplayOptions.get(autoplayModeId).first);
            autoplayModeLayout.setOnClickListener(view -> onAutoplayModeClick(view));
        }

        facebookLayout.setVisibility("live.free.tv".contains("_jp") ? View.GONE : View.VISIBLE);
        facebookLayout.setOnClickListener(view -> onFanPageClick(view));
        twitterLayout.setOnClickListener(view -> onTwitterClick(view));
        instagramLayout.setVisibility("live.free.tv".contains("_us") ? View.VISIBLE : View.GONE);
        instagramLayout.setOnClickListener(view -> onInstagramClick(view));
        shareLayout.setOnClickListener(view -> onShareClick(view));
        faqLayout.setOnClickListener(view -> onFaqClick(view));
        termsLayout.setOnClickListener(view -> onTermsClick(view));
        privacyLayout.setOnClickListener(view -> onPrivacyPolicyClick(view));
        copyrightLayout.setOnClickListener(view -> onCopyrightClick(view));

        // A pull-to-refresh calls refreshContent, which stops the spinner through notifyAction.
        mSwipeRefreshLayout.setOnRefreshListener(() -> refreshContent());

        // getJSONObject throws when "personal" is missing. The first call then aborts the whole
        // block, and all five switches keep their field defaults.
        JSONObject tabSettings = TabSettings.loadTabSettings(context);
        try
        {
            showRecentPlays = tabSettings.getJSONObject("personal").optBoolean("showRecentPlays", true);
            showFavorites = tabSettings.getJSONObject("personal").optBoolean("showFavorites", true);
            showInterest = tabSettings.getJSONObject("personal").optBoolean("showInterest", true);
            showReminders = tabSettings.getJSONObject("personal").optBoolean("showReminders", true);
            designerIconEnabled = tabSettings.getJSONObject("personal").optBoolean("buttonDesignerIconEnable", false);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // Header and footer are added before setAdapter, as ListView on older Android versions
        // requires. notifyAction later replaces the list held by the adapter through setItems.
        adapter = new ItemListAdapter(context, items);
        mListView.addHeaderView(headerView);
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);

        // First fill of the rows. It needs the adapter, mSwipeRefreshLayout and the footer
        // separator to be set up already, which is why it comes after them.
        notifyAction();

        // When enabled, every footer icon is swapped for its designer drawable and tinted with the
        // theme's primary text color. SRC_IN keeps each icon's shape and replaces its colors. The
        // zip code and prefecture rows share one drawable.
        if(designerIconEnabled)
        {
            int color = ContextCompat.getColor(context, AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));

            rateIcon.setImageDrawable(context.getDrawable(R.drawable.rate_designer_icon));
            rateIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            pushCenterIcon.setImageDrawable(context.getDrawable(R.drawable.push_center_designer_icon));
            pushCenterIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            feedbackIcon.setImageDrawable(context.getDrawable(R.drawable.feedback_designer_icon));
            feedbackIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            zipCodeIcon.setImageDrawable(context.getDrawable(R.drawable.select_prefecture_designer_icon));
            zipCodeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            prefectureIcon.setImageDrawable(context.getDrawable(R.drawable.select_prefecture_designer_icon));
            prefectureIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            notificationSettingsIcon.setImageDrawable(context.getDrawable(R.drawable.notification_settings_designer_icon));
            notificationSettingsIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            countryIcon.setImageDrawable(context.getDrawable(R.drawable.select_country_designer_icon));
            countryIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            themeIcon.setImageDrawable(context.getDrawable(R.drawable.select_theme_designer_icon));
            themeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            autoplayModeIcon.setImageDrawable(context.getDrawable(R.drawable.select_autoplay_designer_icon));
            autoplayModeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            sleepIcon.setImageDrawable(context.getDrawable(R.drawable.sleep_designer_icon));
            sleepIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            twitterIcon.setImageDrawable(context.getDrawable(R.drawable.twitter_designer_icon));
            twitterIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            shareIcon.setImageDrawable(context.getDrawable(R.drawable.share_designer_icon));
            shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            faqIcon.setImageDrawable(context.getDrawable(R.drawable.faq_designer_icon));
            faqIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            termsIcon.setImageDrawable(context.getDrawable(R.drawable.terms_of_use_designer_icon));
            termsIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            privacyIcon.setImageDrawable(context.getDrawable(R.drawable.privacy_policy_designer_icon));
            privacyIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            copyrightIcon.setImageDrawable(context.getDrawable(R.drawable.copyright_designer_icon));
            copyrightIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        //show nickname editor the first time the personal tab is opened
        if("live.free.tv".contains("us") && AppPrefs.isFirstTimeSwitchPersonalTab(context) &&
           !AppPrefs.hasEditedNickname(context))
        {
            AppPrefs.clearFirstTimeSwitchPersonalTab(context);
            clNickname.performClick();
        }

        return v;
    }

    private void onEditBackgroundClick(View v){
        // The dialog receives this fragment along with the background list. loadProfileBackground
        // is public and takes a position that matches an index in imagePairs.
        DialogFactory.createBackgroundSelectionDialog(context, imagePairs, this).show();
    }

    private void onAvatarClick(final View v)
    {
        // Below API 23, permissions are granted at install, so the picker opens at once. From API
        // 23 on, a missing read permission triggers a request on the activity with code 1000. The
        // picker is not opened from here in that case.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int hasSDReadPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasSDReadPermission != PackageManager.PERMISSION_GRANTED)
            {
                ((Activity)context).requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        1000);
            }
            else
            {
                pickAvatarImage();
            }
        }
        else
        {
            pickAvatarImage();
        }
    }

    private void onEditNicknameClick(final View v)
    {
        //Dialog to enter nickname
        DialogFactory.createEditNicknameDialog(context).show();
    }

    private void onEarnPointsClick(final View v)
    {
        // Opens the point center only when MainPage allows showing a fragment. With currency
        // enabled, the points manager is refreshed first. After showFragment, the new fragment and
        // this one are both passed to claimDailyLogin.
        TvAnalytics.logMoreBtnClick(context, "pointCenter");

        MainPage mainPage = (MainPage)context;
        if(mainPage.canShowFragment)
        {
            TvAnalytics.logPageTypeImpression(mainPage.context, "pointCenter");
            if(AppPrefs.getVirtualCurrencySettings(mainPage.context).optBoolean("enable"))
            {
                mainPage.pointsManager.refresh();
            }
            PointCenterFragment pointCenterFragment = new PointCenterFragment();
            mainPage.showFragment(pointCenterFragment, true);
            ApiClient.claimDailyLogin(context, pointCenterFragment, this);
        }
    }

    private void onChangeThemeClick(final View v)
    {
        // Same behavior as onChangeThemeVcClick. Each header branch in onCreateView wires one of
        // the two.
        TvAnalytics.logMoreBtnClick(context, "selectTheme");
        ((MainPage)context).openThemeStore();
    }

    private void onChangeThemeVcClick(final View v)
    {
        TvAnalytics.logMoreBtnClick(context, "selectTheme");
        ((MainPage)context).openThemeStore();
    }

    private void onRewardCampaignClick(final View v)
    {
        // Navigation goes through SchemeRouter with an in-app URI that names the rewardCampaign
        // page and personal as its source.
        SchemeRouter.handleUri(context, Uri.parse("mbfreetv://navigate?type=page&page=rewardCampaign&from=personal"));
    }

    private void onAnnouncementClick(final View v)
    {
        // Both the click and a dialog impression are logged under "iaa" before the ad is
        // requested.
        TvAnalytics.logMoreBtnClick(context, "iaa");
        TvAnalytics.logDialogShow(context, "iaa");
        AppUtils.showIaaAd(context);
    }

    //Rate app
    private void onRateClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "review");
        new RatingDialog(context, "myTV", null).show();
    }

    //Feedback
    private void onFeedbackClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "feedback");
        DialogFactory.createFeedbackOrFaqDialog(context).show();
    }

    private void onPushCenterClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "pushCenter");
        ((MainPage)context).openPushCenter();
    }

    private void onEnterReferralClick(View v)
    {
        // Logs under the gcc2025 campaign event name with the personal source, then opens the
        // referral dialog with false as its second argument.
        Map<String, Object> params = new ArrayMap<>();
        params.put("button", "enterReferralCode");
        params.put("from", "personal");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", params);
        new EnterReferralCodeDialog(context, false).show();
    }

    private void onFenneTiaReferralClick(View v)
    {
        // Opens the dialog first, then logs. The event name matches the other campaign button logs
        // further down.
        new FenneTiaEnterReferralDialog(context).show();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "enterReferralCode");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }

    //Push settings
    private void onPushSettingsClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "pushSettings");
        ((MainPage)context).openPushSettings();
    }

    //Select country
    private void onSelectCountryClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "selectCountry");
        // The names and codes go to the dialog together, so they must still be index-aligned.
        DialogFactory.createCountrySelectionDialog(context, countryNames, countryCodes, this).show();
    }

    //Edit zip code
    private void onZipCodeClick(View v)
    {
        // The dialog receives refreshZipCodeText as its callback.
        Runnable callback = this::refreshZipCodeText;
        TvAnalytics.logMoreBtnClick(context, "changeLocation");
        DialogFactory.createEditZipCodeDialog(context, callback).show();
    }

    private void refreshZipCodeText()
    {
        // Rebuilds the label the same way onCreateView does, as the label alone or with ":  <zip>"
        // when a zip is stored. It then asks MainPage to reload the home tab.
        String zipCode = AppPrefs.getUserZipCode(context);
        String zipCodeLabel = getString(R.string.settings_btn_edit_zip_code);
        if(!zipCode.isEmpty()) zipCodeLabel += ":  " + zipCode;
        zipCodeText.setText(zipCodeLabel);
        //refresh home tab
        ((MainPage)context).refreshHomeTab();
    }

    //Select prefecture
    private void onChangeLocationClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "changeLocation");
        // The names and codes are passed as a pair and must stay aligned, as with the country
        // lists.
        DialogFactory.createPrefectureSelectionDialog(context, prefectureNames, prefectureCodes, this).show();
    }

    //Select theme
    private void onThemeClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "selectTheme");
        JSONObject vcConfig = AppPrefs.getVirtualCurrencySettings(context);
        // Opens the theme store when currency is on or the JP version check is true, matching the
        // header theme buttons. Otherwise a plain light/dark list from themeOptions is shown.
        if(vcConfig.optBoolean("enable") || AppUtils.isJpBelowMinVersion(context))
        {
            ((MainPage)context).openThemeStore();
        }
        else
        {
            DialogFactory.createThemeSelectionDialog(context, themeOptions, this).show();
        }
    }

    //Sleep timer
    private void onSleepTimerClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "sleepTimer");
        // The timer is off if the label shows "off"
        boolean isFinished = (sleepText.getText().toString().equals(getString(R.string.settings_btn_sleep_timer) + ":  " + getString(R.string.settings_off)));
        // If the timer is off, SleepTimerDialog opens with showSleepTimerOnText as its callback.
        // If it is on, the alarm is cancelled and the label reset.
        if(isFinished)
        {
            Runnable r = this::showSleepTimerOnText;
            new SleepTimerDialog(context, r).show();
        }
        else
        {
            AlarmManager a = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling only works if this PendingIntent matches the one that scheduled the
            // timer, with the same "SleepService" action, package and request code 1. Otherwise
            // AlarmManager finds nothing to cancel.
            Intent i = new Intent("SleepService");
            i.setPackage(context.getPackageName());
            // FLAG_IMMUTABLE states the intent's mutability, which Android 12 and later require
            // for every PendingIntent.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            a.cancel(pi);

            sleepText.setText(getString(R.string.settings_btn_sleep_timer) + ":  " + getString(R.string.settings_off));
        }
    }

    private void showSleepTimerOnText()
    {
        // This label is the only record this class keeps of whether a timer is running.
        sleepText.setText(getString(R.string.settings_btn_sleep_timer) + ":  " + getString(R.string.settings_on));
    }

    //Autoplay mode
    private void onAutoplayModeClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "changeInlinePlayMode");
        DialogFactory.createAutoplayModeDialog(context, autoplayOptions, this).show();
    }

    //Facebook
    private void onFanPageClick(View v)
    {
        // The click is logged before the network check, so offline taps are counted as well.
        TvAnalytics.logMoreBtnClick(context, "fanPage");
        // Every external link is gated on AppUtils.isNetworkConnected. When it returns false, a
        // network error dialog is shown instead.
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        AppUtils.openFacebookPage(context);
    }

    //Twitter
    private void onTwitterClick(View v)
    {
       TvAnalytics.logMoreBtnClick(context, "twitterPage");
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        String url = "live.free.tv".contains("_jp") ?

                "https://twitter.com/example_official" : "https://twitter.com/example_app";

        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws when no app can handle the URI. The catch shows a try-again toast
        // instead of letting the exception escape.
        try
        {
            context.startActivity(twitterIntent);
        }
        catch(Exception e)
        {
            AppUtils.showToast(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT);
        }
    }

    //Instagram
    private void onInstagramClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "instagramPage");
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        String url = "https://instagram.com/example_app";

        // Same pattern as onTwitterClick: a view intent for the page URL, with a toast when no app
        // can handle it.
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
            context.startActivity(instagramIntent);
        }
        catch(Exception e)
        {
            AppUtils.showToast(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT);
        }
    }

    //Share app
    private void onShareClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "share");
        if("live.free.tv".contains("_tw"))
        {
            ((MainPage)context).shareApp();
            return;
        }

        String shareBody = getString(R.string.share_msg);

        if("live.free.tv".contains("_tw"))
        {
            shareBody = getString(R.string.share_app_message) + "\nAndroid: https://goo.gl/9i2KAk";
            shareBody += "\niOS: http://goo.gl/5k2Nic";
        }
        else if("live.free.tv".contains("_us"))
        {
            shareBody = getString(R.string.share_app_message) + "\nhttp://static.app.example/store_app_us.html";
        }
        else if("live.free.tv".contains("_jp"))
        {
            shareBody = getString(R.string.share_app_message) + "\nAndroid: https://goo.gl/Nz9XXc";
            shareBody += "\niOS: http://goo.gl/JjVIOv";
        }
        else
        {
            shareBody += "\nAndroid: https://goo.gl/ujRmvc";
        }

        // Sends the message as plain text in EXTRA_TEXT through the system chooser titled
        // share_title.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
    }

    //FAQ
    private void onFaqClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "faq");
        // The FAQ dialog opens only when the network check passes; otherwise the error dialog
        // replaces it.
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        DialogFactory.createFaqDialog(context).show();
    }

    //Term of use
    private void onTermsClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "termsOfUse");
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        // Each legal page opens in a WebView dialog titled with its settings label. The last
        // argument repeats the string used for the click log.
        DialogFactory.createWebViewDialog(
                context,
                getString(R.string.settings_btn_terms_of_use),
                AppUtils.getEulaUrl(), "termsOfUse").show();
    }

    //Privacy policy
    private void onPrivacyPolicyClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "privacyPolicy");
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        DialogFactory.createWebViewDialog(
                context,
                getString(R.string.settings_btn_privacy_policy),
                AppUtils.getPrivacyUrl(), "privacyPolicy").show();
    }

    //Copyright
    private void onCopyrightClick(View v)
    {
        TvAnalytics.logMoreBtnClick(context, "copyright");
        if(!AppUtils.isNetworkConnected())
        {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        DialogFactory.createWebViewDialog(
                context,
                getString(R.string.settings_btn_copyright),
                AppUtils.getCopyrightUrl(), "copyright").show();
    }

    //user mode
    private void onUserModeClick(View v){
        // The developer dialogs receive this fragment. The labels they can rewrite are its public
        // developer text fields.
        DialogFactory.createUserModeDialog(context, this).show();
    }

    //api version
    private void onApiVersionClick(View v){
        DialogFactory.createApiVersionDialog(context, this).show();
    }

    //group
    private void onGroupClick(View v){
        DialogFactory.createGroupDialog(context, this).show();
    }

    //on day
    private void onOnDayClick(View v){
        DialogFactory.createChangeOnDayDialog(context, this).show();
    }

    //app version
    private void onAppVersionClick(View v){
        DialogFactory.createChangeAppVersionDialog(context, this).show();
    }

    /**
     * Reads the Boolean tag, negates it and stores the result back, so successive taps alternate
     * between the troubleshooting ID and the version string.
     */
    private void toggleVersionText(TextView versionText, View v){
        boolean showId = !(Boolean)v.getTag();
        String text = showId ? "Troubleshooting ID: " + AppPrefs.getUniqueUuid(context) : "v 8.69";
        versionText.setText(text);
        v.setTag(showId);
    }

    /**
     * Copies the unique UUID as plain text labeled "UniqueUUID" and confirms with a toast.
     */
    private boolean onCopyUuidLongClick(View version){
        ClipboardManager clipboard = (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("UniqueUUID", AppPrefs.getUniqueUuid(context));
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(context, context.getString(R.string.copy_uuid), Toast.LENGTH_SHORT);
        // Returning false leaves the long press unconsumed, so the tap handler may also run when
        // the finger lifts.
        return false;
    }

    private void refreshContent()
    {
        // Rebuilds the rows and stops the spinner first, then starts the server refreshes. Their
        // results arrive through their own callbacks.
        notifyAction();
        mListView.requestFocus();
        if(AppPrefs.getVirtualCurrencySettings(context).optBoolean("enable"))
        {
            refreshPointsFromServer();
        }
        if(fenneTiaEnabled)
        {
            refreshCampaign();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // EventBus registration spans onStart to onStop, so the @Subscribe handlers run only while
        // the fragment is started. EventBus throws if a subscriber registers twice, so these two
        // calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hide and show transactions do not call onResume, so onHiddenChanged covers that path.
        // Both run the check-in and campaign refresh only while the tab is visible.
        if(!isHidden())
        {
            checkDailyCheckIn();
            refreshCampaign();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            checkDailyCheckIn();
            refreshCampaign();
        }
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void notifyAction()
    {
        // Event handlers and refreshContent can reach this while the fragment is detached. The
        // isAdded check keeps it from touching views then.
        if (!isAdded()) return;
        mSwipeRefreshLayout.setRefreshing(false);
        // A new list is built each time and handed over through setItems. The old list object is
        // not modified.
        items = buildItems();
        adapter.setItems(items);
    }

    @Override
    public final void scrollToTop() {
        // Jumps to the first row, which is the header, then notifies MainPage.
        mListView.setSelectionFromTop(0, 0);
        ((MainPage)context).onTabScrolledToTop();
    }

    public final void pickAvatarImage()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        ((Activity)context).startActivityForResult(intent, 500);
    }

    /**
     * Both paths crop the avatar to a circle. A path that no longer exists, including an empty
     * stored path, shows the default avatar and resets the stored path to empty.
     */
    public final void loadAvatar(String url){
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
        File file = new File(url);
        if(file.exists()){
            AppUtils.loadFileImage(context, file, avatarImage, transformations);
        } else{
            AppUtils.loadResourceImage(context, R.drawable.avatar, avatarImage, transformations);
            AppPrefs.setUserAvatarUri(context, "");
        }
    }

    /**
     * pos indexes ProfileBackgrounds, the same index the background selection list uses. Passing a
     * transformation list applies the black_alpha30 color filter over the image.
     */
    public final void loadProfileBackground(int pos){
        String url = ProfileBackgrounds.getUrl(pos);
        if("live.free.tv".contains("jp")){
            AppUtils.loadImage(context, url, profileBackgroundImage, -1, null, null);
        } else{
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new jp.wasabeef.picasso.transformations.ColorFilterTransformation(context.getResources().getColor(R.color.black_alpha30)));
            AppUtils.loadImage(context, url, profileBackgroundImage, -1, transformations, null);
        }
    }


    public final void refreshPointsFromServer()
    {
        // Skipped while detached. On success, the "getPointsInfo" object updates the label, if the
        // header created one, and replaces the cached points info. A response without that object
        // changes nothing. On failure, the cached value is shown again.
        if(isAdded())
        {
            ApiClient.fetchPointsInfo(context, new ApiCallback(context, true)
            {
                @Override
                public void reportSuccess(Request request, Response response, String responseBody)
                {
                    super.reportSuccess(request, response, responseBody);
                    JSONObject pointsInfo;
                    JSONObject obj;
                    try
                    {
                        obj = new JSONObject(responseBody);
                        pointsInfo = obj.optJSONObject("getPointsInfo");
                        if(pointsInfo != null)
                        {
                            // pointsText is null when neither points branch in onCreateView ran,
                            // so both callbacks check it.
                            if(PersonalFragment.this.pointsText != null)
                            {
                                PersonalFragment.this.pointsText.setText(pointsInfo.optString("points"));
                            }
                            AppPrefs.setPointsInfo(PersonalFragment.this.context, pointsInfo);
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void reportFailure(Request request, Response response, String responseBody, Throwable error)
                {
                    super.reportFailure(request, response, responseBody, error);
                    JSONObject pointsInfo = AppPrefs.getPointsInfo(PersonalFragment.this.context);
                    if(PersonalFragment.this.pointsText != null)
                    {
                        PersonalFragment.this.pointsText.setText(pointsInfo.optString("points"));
                    }
                }
            });
        }
    }



    /**
     * Plays the banner when attached. Otherwise it records that a banner is pending, so the next
     * onCreateView with currency enabled plays it.
     */
    public final void showDailyLoginNotification(Context context, int day)
    {
        if(isAdded())
        {
            // Day 7 gets its own message; every other day value uses the daily message.
            if(day == 7)
            {
                mDailyLoginNotificationTextView.setText(context.getString(R.string.seven_days_login_notification));
            }
            else
            {
                mDailyLoginNotificationTextView.setText(context.getString(R.string.daily_login_notification));
            }
            mDailyLoginNotificationRelativeLayout.setVisibility(View.VISIBLE);
            mDailyLoginNotificationRelativeLayout.startAnimation(slideAnimation);
        }
        else
        {
            AppPrefs.setShouldShowDailyLoginNotification(context, true);
        }
    }

    public final void setNotificationBadge(int count)
    {
        // The count is stored before the isAdded check, so a count that arrives early survives
        // until onCreateView applies it.
        badgeCount = count;
        if(!isAdded()) return;

        // Zero hides the badge; any other count shows its decimal value.
        if(count == 0)
        {
            pushCenterBadge.setVisibility(View.GONE);
        }
        else
        {
            pushCenterBadge.setText(String.valueOf(count));
            pushCenterBadge.setVisibility(View.VISIBLE);
        }
    }

    //Tabs and Views
    private List<FeedItem> buildItems()
    {
        // For each enabled section with data, appends a divider row carrying an edit link, a
        // "more" object with an edit-<section> ref, followed by a non-shuffled carousel. The
        // sections come in the order recent plays, favorites, interests, reminders.
        // AppUtils.addRowForType adds the rows for each JSON description to items.
        List<FeedItem> items = new ArrayList<>();

        try
        {
            // The no* flags record which sections produced rows. They are used only for the
            // separator visibility at the end.
            boolean noRecentPlays = true, noFavorites = true, noInterest = true, noReminders = true;
            if(showRecentPlays)
            {
                // The helpers below rebuild their arrays from LocalDataStore on every call, so
                // each notifyAction reflects the current stored data.
                JSONArray recentPlays = recentPlaysJson();
                if(recentPlays.length() != 0)
                {
                    noRecentPlays = false;
                    //edit button
                    JSONObject more = new JSONObject();
                    more.put("type", "internal");
                    more.put("title", context.getString(R.string.sort_edit));
                    more.put("ref", "edit-recentPlays");

                    //divider
                    JSONObject divider = new JSONObject();
                    divider.put("type", "divider");
                    divider.put("title", context.getString(R.string.divider_recent_played));
                    divider.put("icon", "gmd_history");
                    divider.put("more", more);

                    AppUtils.addRowForType(context, divider, items);

                    //recent plays list
                    JSONObject recentPlaysRow = new JSONObject();
                    recentPlaysRow.put("type", "carousel");
                    recentPlaysRow.put("shouldShuffle", false);
                    recentPlaysRow.put("items", recentPlays);

                    AppUtils.addRowForType(context, recentPlaysRow, items);
                }
            }
            if(showFavorites)
            {
                JSONArray favorites = favoritesJson();
                if(favorites.length() != 0)
                {
                    noFavorites = false;

                    //edit button
                    JSONObject more = new JSONObject();
                    more.put("type", "internal");
                    more.put("title", context.getString(R.string.sort_edit));
                    more.put("ref", "edit-favorites");

                    //divider
                    JSONObject divider = new JSONObject();
                    divider.put("type", "divider");
                    divider.put("title", context.getString(R.string.divider_favorite));
                    divider.put("icon", "gmd_favorite");
                    divider.put("more", more);

                    AppUtils.addRowForType(context, divider, items);

                    //favorites list
                    JSONObject favoritesRow = new JSONObject();
                    favoritesRow.put("type", "carousel");
                    favoritesRow.put("shouldShuffle", false);
                    favoritesRow.put("items", favorites);

                    AppUtils.addRowForType(context, favoritesRow, items);
                }
            }
            if(showInterest)
            {
                JSONArray interests = interestsJson();
                if(interests.length() != 0)
                {
                    noInterest = false;
                    //divider
                    JSONObject divider = new JSONObject();
                    divider.put("type", "divider");
                    divider.put("title", context.getString(R.string.divider_interest));
                    divider.put("icon", "gmd_rss_feed");

                    // The edit link is attached after the divider's other keys; the resulting row
                    // has the same shape as in the other sections.
                    JSONObject more = new JSONObject();
                    more.put("type", "internal");
                    more.put("title", context.getString(R.string.sort_edit));
                    more.put("ref", "edit-interests");
                    divider.put("more", more);

                    AppUtils.addRowForType(context, divider, items);

                    //interest list
                    JSONObject interestRow = new JSONObject();
                    interestRow.put("type", "carousel");
                    interestRow.put("shouldShuffle", false);
                    // Interests use the circle style, unlike the other carousels.
                    interestRow.put("style", "circle");
                    interestRow.put("items", interests);

                    AppUtils.addRowForType(context, interestRow, items);
                }
            }
            if(showReminders)
            {
                // remindersJson also writes the filtered list back to the store, so building rows
                // removes expired reminders.
                JSONArray reminders = remindersJson();
                if(reminders.length() != 0)
                {
                    noReminders = false;
                    //edit button
                    JSONObject more = new JSONObject();
                    more.put("type", "internal");
                    more.put("title", context.getString(R.string.sort_edit));
                    more.put("ref", "edit-reminders");

                    //divider
                    JSONObject divider = new JSONObject();
                    divider.put("type", "divider");
                    divider.put("title", context.getString(R.string.divider_reminder));
                    divider.put("icon", "gmd_notifications");
                    divider.put("more", more);

                    AppUtils.addRowForType(context, divider, items);

                    //reminders list
                    JSONObject remindersRow = new JSONObject();
                    remindersRow.put("type", "carousel");
                    remindersRow.put("shouldShuffle", false);
                    remindersRow.put("items", reminders);

                    AppUtils.addRowForType(context, remindersRow, items);
                }
            }

            // A margin item follows the sections whenever any section is enabled, even if every
            // section turned out empty.
            boolean getEnabled = showRecentPlays || showFavorites || showInterest || showReminders;
            if(getEnabled) items.add(new MarginItem(context));

            // With the campaign active, the separator above the footer hides when no section
            // produced rows. Example: all four sources empty gives GONE, while a single recent
            // play gives VISIBLE.
            if(fenneTiaEnabled) upperSeparateLine.setVisibility(noRecentPlays && noFavorites && noInterest && noReminders ? View.GONE : View.VISIBLE);
        }
        catch(JSONException e)
        {
            // A JSONException stops the building. Rows added before it are still returned.
            e.printStackTrace();
        }
        return items;
    }

    //Recent plays
    private JSONArray recentPlaysJson()
    {
        JSONArray result = new JSONArray();

        try
        {
            // A missing "recentPlayedChannels" array throws. The result then stays empty and
            // buildItems skips the section.
            JSONArray log = LocalDataStore.getHistory(context).getJSONArray("recentPlayedChannels");
            // Walks backwards, so the last stored entry comes first; stored [A, B, C] yields [C,
            // B, A]. Each entry is tagged with vectorName "history".
            for(int i = log.length() - 1; i >= 0; --i)
            {
                JSONObject obj = log.getJSONObject(i);
                obj.put("vectorName", "history");
                result.put(obj);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    //Favorites
    private JSONArray favoritesJson()
    {
        JSONArray data = LocalDataStore.getFavorites(context);

        JSONArray result = new JSONArray();
        // Reversed like recent plays. Entries that are not JSON objects are skipped, and the rest
        // are tagged "favorite".
        for(int i = data.length() - 1; i >= 0; --i)
        {
            JSONObject item = data.optJSONObject(i);
            if(item != null)
            {
                try
                {
                    item.put("vectorName", "favorite");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                result.put(item);
            }
        }

        return result;
    }

    //Reminders
    private JSONArray remindersJson()
    {
        JSONArray result = new JSONArray();

        //clear stale reminders and save latest back to local data store
        try
        {
            // Keeps reminders whose Show reports isComing, sorts them by getExpiryTime, keeps only
            // those whose expiry is still after now, tags them "reminder" and saves that list
            // back. Every stored element must be a JSONObject for the casts to hold.
            JSONArray rawReminders = LocalDataStore.getReminders(context);
            List<?> reminderList = AppUtils.jsonArrayToList(rawReminders);
            List<JSONObject> nonstaleReminderList = new ArrayList<>();
            for(int i = 0; i < reminderList.size(); ++i)
            {
                if((new Show((JSONObject)reminderList.get(i))).isComing(context))
                {
                    nonstaleReminderList.add((JSONObject)reminderList.get(i));
                }
            }

            // compareReminders orders the list ascending by expiry, so the soonest entry comes
            // first in the carousel.
            Collections.sort(nonstaleReminderList, this::compareReminders);

            for(int i = 0; i < nonstaleReminderList.size(); ++i)
            {
                Show reminder = new Show(nonstaleReminderList.get(i));
                if(reminder.getExpiryTime(context) > System.currentTimeMillis())
                {
                    reminder.getJson().put("vectorName", "reminder");
                    result.put(reminder.getJson());
                }
            }

            // Reached only when no JSONException occurred. On an exception, the stored reminders
            // stay as they were.
            LocalDataStore.saveReminders(context, result);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    // Orders reminders by ascending start time
    private int compareReminders(JSONObject lhs, JSONObject rhs){
        // Both sides are compared by getExpiryTime. Long.compare gives the sign directly, with
        // none of the overflow that subtracting two long timestamps and narrowing to int could
        // cause.
        Show l = new Show(lhs);
        Show r = new Show(rhs);
        return Long.compare(l.getExpiryTime(context), r.getExpiryTime(context));
    }

    //Interests
    private JSONArray interestsJson(){
        // An empty store returns the store's array itself, so buildItems skips the section.
        // Otherwise an "interestsPage" tile with the add-more title comes first, followed by the
        // interests in reverse stored order; [A, B] becomes [add-more, B, A].
        JSONArray data = LocalDataStore.getInterests(context);

        if(data.length() == 0){
            return data;
        }

        JSONArray result = new JSONArray();

        try{
            JSONObject appearance = new JSONObject();
            appearance.put("mainTitle", context.getString(R.string.message_interests_add_more));
            JSONObject element = new JSONObject();
            element.put("type", "interestsPage");
            element.put("appearance", appearance);
            // put(0, …) on the empty array places the tile at index 0 before the loop appends the
            // interests.
            result.put(0, element);
        } catch(JSONException e){
            e.printStackTrace();
        }

        for(int i = data.length() - 1; i >= 0; --i){
            JSONObject channel = data.optJSONObject(i);
            if(channel != null){
                try{
                    // Any existing "type" on the entry is overwritten with "interest".
                    channel.put("type", "interest");
                } catch(JSONException e){
                    e.printStackTrace();
                }
                result.put(channel);
            }
        }

        return result;
    }

    // Shows the check-in balloon on the reward campaign entry, at most once a day
    private void checkDailyCheckIn()
    {
        // rewardCampaignEnterView is null before onCreateView, and balloons appear only while the
        // campaign panel is visible.
        if(rewardCampaignEnterView != null && rewardCampaignLayout.getVisibility() == View.VISIBLE)
        {
            long now = System.currentTimeMillis();
            // 86400000 ms is 24 hours since the last recorded balloon; within that window nothing
            // is shown.
            if(now - PointsStore.getInstance().getTimestamp(context, PointsStore.balloonCheckInReminderKey) > 86400000L)
            {
                // The stored expiry is in seconds and is scaled to milliseconds; 1,700,000,000
                // becomes 1,700,000,000,000. A missing value reads as 0, so the reminder branch
                // below is taken.
                long expireTime = PointsStore.getInstance().getPointsJson(context).optLong("dailyCheckInExpireTimestamp") * 1000L;
                // Mission status 0 shows the onboarding balloon with no auto-dismiss, records the
                // time and returns.
                if(PointsStore.getInstance().getMissionStatus(context, PointsStore.gcc2025DailyCheckInKey) == 0)
                {
                    BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_CHECK_IN_ONBOARDING).showAlignBottom(rewardCampaignEnterView);
                    PointsStore.getInstance().recordTimestamp(context, PointsStore.balloonCheckInReminderKey);
                    return;
                }
                // Otherwise, once the check-in window has expired, the reminder balloon shows and
                // dismisses itself after 6000 ms. When neither case applies, no timestamp is
                // recorded, so the check repeats on the next resume or show.
                if(now >= expireTime)
                {
                    Balloon balloon = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_CHECK_IN_REMINDER);
                    balloon.showAlignBottom(rewardCampaignEnterView);
                    balloon.dismissWithDelay(6000L);
                    PointsStore.getInstance().recordTimestamp(context, PointsStore.balloonCheckInReminderKey);
                }
            }
        }
    }

    /**
     * Opens the campaign page through MainPage, passing true and "personal" as the source.
     */
    private void onFenneTiaRewardClick(View v){
        ((MainPage)context).openFenneTia(true, "personal");
    }

    /**
     * Reads the campaign data from RewardTicketManager. "campaignInfo" then "fbox2042" holds the
     * reward amounts and button texts and may be null, in which case only the count-based parts
     * below are updated. Every sub-view is looked up afresh on each call.
     */
    private void refreshFenneTia(){
        JSONObject fenneTiaData = RewardTicketManager.getInstance().getData(context);

        JSONObject fenneTiaInfo = fenneTiaData.optJSONObject("campaignInfo");
        if(fenneTiaInfo != null){
            fenneTiaInfo  = fenneTiaInfo.optJSONObject("fbox2042");
        }

        View fenneTia = headerView.findViewById(R.id.fragment_personal_fennetia_reward_ticket_cl);
        TextView enter = headerView.findViewById(R.id.fragment_personal_fennetia_enter_tv);

        //fennetia daily login
        ImageView dailyLoginDivider = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_divider_iv);
        ImageView inviteDivider = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_friend_divider_iv);
        ImageView shareDivider = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_share_context_divider_iv);

        ConstraintLayout day1 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day1_cl);
        ConstraintLayout day2 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day2_cl);
        ConstraintLayout day3 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day3_cl);
        ConstraintLayout day4 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day4_cl);
        ConstraintLayout day5 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day5_cl);
        ConstraintLayout day6 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day6_cl);
        ConstraintLayout day7 = (ConstraintLayout)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day7_cl);

        TextView dailyLoginTicket1 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket1_tv);
        TextView dailyLoginTicket2 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket2_tv);
        TextView dailyLoginTicket3 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket3_tv);
        TextView dailyLoginTicket4 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket4_tv);
        TextView dailyLoginTicket5 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket5_tv);
        TextView dailyLoginTicket6 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket6_tv);
        TextView dailyLoginTicket7 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_ticket7_tv);

        //fennetia invite friend
        ImageView inviteFriend1 = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_first_friend_iv);
        ImageView inviteFriend2 = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_second_friend_iv);
        ImageView inviteFriend3 = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_third_friend_iv);

        TextView inviteFriendTicket1 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_first_friend_ticket_tv);
        TextView inviteFriendTicket2 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_second_friend_ticket_tv);
        TextView inviteFriendTicket3 = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_invite_third_friend_ticket_tv);

        //fennetia referral code
        TextView redeemCoffee = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_redeem_coffee_tv);
        TextView referralCode = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_tv);
        ImageView codeCopy = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_copy_iv);
        TextView shareButton = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_share_button_tv);
        TextView referralButton = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_enter_button_tv);
        TextView fenneTiaRuleText = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_rule_tv);

        //fennetia share context
        ImageView shareContextRuleText = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_share_context_rule_iv);

        fenneTia.setVisibility(View.VISIBLE);
        // Updates the remaining entry count from the SDK before the rest of the panel is filled.
        refreshRemainEntry();//remaining entries

        enter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFenneTiaRewardClick(v);
            }
        });

        //fennetia theme
        int themeId = AppPrefs.getThemeId(context);
        // Theme id 1 keeps the layout's dividers, and any other id swaps in the light variants.
        // This method never swaps them back.
        if(themeId != 1){
            //light theme, change divider
            dailyLoginDivider
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.fennetia_daily_login_divider_theme_light));
            inviteDivider
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.fennetia_invite_friend_divider_theme_light));
            shareDivider
                    .setImageDrawable(context.getResources().getDrawable(R.drawable.fennetia_share_context_theme_light));
        }

        //data
        if(fenneTiaInfo != null){
            try{
                // dailyLoginReward must hold at least seven ints and inviteFriendReward at least
                // two. A shorter array throws, leaving the labels after that point unchanged. Only
                // the first two invite tickets get amounts here, so the third keeps its layout
                // text.
                JSONArray dailyLogin = fenneTiaInfo.getJSONArray("dailyLoginReward");
                dailyLoginTicket1
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(0)));
                dailyLoginTicket2
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(1)));
                dailyLoginTicket3
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(2)));
                dailyLoginTicket4
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(3)));
                dailyLoginTicket5
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(4)));
                dailyLoginTicket6
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(5)));
                dailyLoginTicket7
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), dailyLogin.getInt(6)));

                JSONArray inviteFriend = fenneTiaInfo.getJSONArray("inviteFriendReward");
                inviteFriendTicket1
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), inviteFriend.getInt(0)));
                inviteFriendTicket2
                        .setText(String.format(context.getString(R.string.fennetia_reward_amount), inviteFriend.getInt(1)));
            } catch(JSONException e){
                e.printStackTrace();
            }
        }

        //daily login days
        int onDay = fenneTiaData.optInt("onDay");
        List<View> daysView = new ArrayList<>();
        daysView.add(day1);
        daysView.add(day2);
        daysView.add(day3);
        daysView.add(day4);
        daysView.add(day5);
        daysView.add(day6);
        daysView.add(day7);
        for(int i = 0; i < onDay && i < 7; i++){
            daysView.get(i).setAlpha(1.0f);
        }

        //invite friend friends
        int inviteeCount = fenneTiaData.optInt("inviteeCount");
        List<ImageView> inviteFriendView = new ArrayList<>();
        inviteFriendView.add(inviteFriend1);
        inviteFriendView.add(inviteFriend2);
        inviteFriendView.add(inviteFriend3);
        List<TextView> inviteFriendViewTicket = new ArrayList<>();
        inviteFriendViewTicket.add(inviteFriendTicket1);
        inviteFriendViewTicket.add(inviteFriendTicket2);
        inviteFriendViewTicket.add(inviteFriendTicket3);
        for(int i = 0; i < inviteeCount && i < 3; i++){
            inviteFriendView.get(i).setImageDrawable(context.getDrawable(RewardTicketManager.inviteFriendBadgeIcons[i]));
            inviteFriendViewTicket.get(i).setVisibility(View.INVISIBLE);
        }

        //redeem coffee
        boolean redeem = fenneTiaData.optBoolean("redeemed");
        // The redeem button is styled active and given a listener only with three or more invitees
        // and no redemption yet. Otherwise it keeps its layout look and gets no listener here.
        if(inviteeCount >= 3 && !redeem){
            redeemCoffee.setBackgroundResource(R.drawable.bg_capsule_fennetia_dark_blue);
            redeemCoffee.setTextColor(context.getResources().getColor(R.color.white));
            redeemCoffee.setOnClickListener(this::onRedeemCoffeeButtonClick);
        }

        //referral code
        String code = fenneTiaData.optString("referralCode");
        // The code is shown after a fixed label prefix. The copy and share handlers capture this
        // same code value.
        referralCode.setText(String.format("招待コード: %s", code));

        codeCopy.setOnClickListener(view -> copyReferralCode(code, view));
        if(fenneTiaInfo != null){
            // Server-provided texts replace the layout's button and rule texts only when they are
            // non-empty.
            String infoShareButton = fenneTiaInfo.optString("shareReferralButton");
            if(!infoShareButton.equals("")){
                shareButton.setText(infoShareButton);
            }
            String infoReferralButton = fenneTiaInfo.optString("enterReferralButton");
            if(!infoReferralButton.equals("")){
                referralButton.setText(infoReferralButton);
            }
            String infoReferralText = fenneTiaInfo.optString("referralCodeDescription");
            if(!infoReferralText.equals("")){
                fenneTiaRuleText.setText(infoReferralText);
            }
            String infoRedeemCoffee = fenneTiaInfo.optString("redeemCoffeeButton");
            if(!infoRedeemCoffee.equals("")){
                redeemCoffee.setText(infoRedeemCoffee);
            }
        }
        shareButton.setOnClickListener(view -> shareReferralCode(code, view));
        // The enter-referral button stays only for a new install with no inviter yet. The
        // "enterReferralButton" campaign event can hide it later.
        boolean showReferralButton = fenneTiaData.optString("inviter").isEmpty() && !AppUtils.isOldInstall(context);
        if(showReferralButton){
            referralButton.setOnClickListener(this::onFenneTiaEnterReferralClick);
        } else{
            referralButton.setVisibility(View.GONE);
        }

        //Share context
        int shareCount = fenneTiaData.optInt("shareCount");
        // Ten or more shares dim the share rule image to 0.4 alpha. The "shareMedia" event can set
        // it back.
        if (shareCount >= 10)
        {
            shareContextRuleText.setAlpha(0.4f);
        }

        fenneTiaTicketView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as onRedeemCoffeeClick. This handler is attached by refreshFenneTia, the other by the
     * "redeem" campaign event.
     */
    private void onRedeemCoffeeButtonClick(View v){
        new FenneTiaRewardCoffeeDialog(context).show();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "redeemCoffee");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }

    private void copyReferralCode(String code, View view){
        // Copies the referral code as plain text labeled "InvitationCode", confirms with a toast
        // and logs the button.
        ClipboardManager clipboard = (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("InvitationCode", code);
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(context, context.getString(R.string.invitation_code_has_copied_toast), Toast.LENGTH_SHORT);

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "copyReferralCode");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }

    private void shareReferralCode(String code, View view){
        // The share text is the localized message with the code filled in and a fixed link
        // appended, sent through the chooser as onShareClick does.
        String shareMessage = String.format(context.getString(R.string.fennetia_invitation_code_share_message), code) + "\nhttps://pse.is/coffee_share";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "shareReferralCode");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }

    private void onFenneTiaEnterReferralClick(View v){
        new FenneTiaEnterReferralDialog(context).show();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "enterReferralCode");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }

    private void refreshRemainEntry(){
        // Reads the count from FenneTiaSdk and formats it with the same reward amount string the
        // ticket labels use.
        int remainEntryNum = FenneTiaSdk.getRemainEntryNum(context);
        fenneTiaTicketText.setText(String.format(context.getString(R.string.fennetia_reward_amount), remainEntryNum));
    }

    private void refreshCampaign(){
        // Runs only while attached and with the campaign active. It reloads campaign info, credits
        // invite tickets not yet received, and updates the entry count from the SDK at once.
        if(isAdded() && fenneTiaEnabled){
            //Get Fortune Box status
            CampaignInfoLoader.loadCampaignInfo(context);
            RewardTicketManager.getInstance().earnUnreceivedInviteFriendTicket(context);
            refreshRemainEntry();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataChangedEvent e){
        // Redraws the existing rows only. The items list is not rebuilt, unlike with the refresh
        // events.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent e){
        // Both refresh event types rebuild the rows in full through notifyAction.
        notifyAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent2 e){
        notifyAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NicknameUpdateEvent e){
        // Rereads the nickname from AppPrefs rather than taking it from the event.
        if(nicknameText != null){
            nicknameText.setText(AppPrefs.getUserNickname(context));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InviterChangedEvent event)
    {
        // Once an inviter is set, the referral entry and the points panel are hidden and the
        // reward campaign panel is shown, regardless of the timezone check in onCreateView.
        enterReferralView.setVisibility(View.GONE);
        vcLayout.setVisibility(View.GONE);
        rewardCampaignLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PointsUpdateEvent event)
    {
        // Only gcc2025 updates reach the label; other campaign ids are ignored.
        if(event.campaignId.equals("gcc2025"))
        {
            rewardCampaignPointsText.setText(String.format(Locale.US, "%,d", event.points));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CampaignEvent event)
    {
        // Dispatches on event.type. Types not listed fall through the switch and do nothing.
        if(!isAdded()) return;
        switch(event.type)
        {
            case "onDay":
                int onDay = event.value;
                List<View> daysView = new ArrayList<>();
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day1_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day2_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day3_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day4_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day5_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day6_cl));
                daysView.add(fenneTiaTicketView.findViewById(R.id.fennetia_daily_login_day7_cl));

                // onDay 1 starts a new cycle: day 1 becomes opaque and days 2 to 7 dim to 0.4. Any
                // other value lights only that day as a 1-based index, which must lie in 2 to 7;
                // onDay 4 makes the fourth tile opaque.
                if (onDay == 1){
                    daysView.get(0).setAlpha(1.0f);
                    for (int i = 1; i < 7; ++i) {
                        daysView.get(i).setAlpha(0.4f);
                    }
                    break;
                }
                daysView.get(onDay - 1).setAlpha(1.0f);
                break;
            case "inviteFriend":
                int inviteCount = event.value;
                List<ImageView> inviteFriendsView = new ArrayList<>();
                inviteFriendsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_first_friend_iv));
                inviteFriendsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_second_friend_iv));
                inviteFriendsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_third_friend_iv));
                List<TextView> inviteTicketsView = new ArrayList<>();
                inviteTicketsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_first_friend_ticket_tv));
                inviteTicketsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_second_friend_ticket_tv));
                inviteTicketsView.add(fenneTiaTicketView.findViewById(R.id.fennetia_invite_third_friend_ticket_tv));
                // Same badge update as in refreshFenneTia, capped at three invitees.
                for(int i = 0; i < inviteCount && i < 3; i++){
                    inviteFriendsView.get(i).setImageDrawable(context.getDrawable(RewardTicketManager.inviteFriendBadgeIcons[i]));
                    inviteTicketsView.get(i).setVisibility(View.INVISIBLE);
                }
                break;
            case "redeem":
                int redeem = event.value;
                TextView redeemView = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_redeem_coffee_tv);
                // A value of 0 turns redeem off, with the neutral capsule, the secondary text
                // color and no listener. Any other value restores the active style and its
                // handler.
                if(redeem == 0){
                    redeemView.setBackgroundResource(R.drawable.bg_capsule_neutral);
                    redeemView.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary)));
                    redeemView.setOnClickListener(null);
                    break;
                }
                redeemView.setBackgroundResource(R.drawable.bg_capsule_fennetia_dark_blue);
                redeemView.setTextColor(context.getResources().getColor(R.color.white));
                redeemView.setOnClickListener(view -> onRedeemCoffeeClick(view));
                break;
            case "shareMedia":
                int shareMedia = event.value;
                ImageView shareContextRuleText = (ImageView)fenneTiaTicketView.findViewById(R.id.fennetia_share_context_rule_iv);
                // A value of 0 dims the share rule image; any other value restores full opacity.
                if (shareMedia == 0)
                {
                    shareContextRuleText.setAlpha(0.4f);
                    break;
                }
                shareContextRuleText.setAlpha(1.0f);
                break;
            case "enterReferralButton":
                TextView referralButton = (TextView)fenneTiaTicketView.findViewById(R.id.fennetia_referral_code_enter_button_tv);
                referralButton.setVisibility(View.GONE);
                break;
            case "onEntryEarned":
                // The event carries the new entry count, so the SDK is not queried here.
                int entry = event.value;
                fenneTiaTicketText.setText(String.format(context.getString(R.string.fennetia_reward_amount), entry));
                break;
            case "enableCampaign":
                // The flag is set first, so refreshCampaign and buildItems treat the campaign as
                // active. Campaign info is then loaded and the daily login check runs with
                // "newlyEnabled".
                fenneTiaEnabled = true;

                //Get Fortune Box status
                CampaignInfoLoader.loadCampaignInfo(context);
                RewardTicketManager.getInstance().canDailyLogin(context, "newlyEnabled");

                // The panel refresh is posted 500 ms later on a Handler for the current thread,
                // which is the main thread because this subscriber runs in MAIN mode.
                new Handler().postDelayed(() -> refreshAfterEnable(), 500);
                break;
        }
    }

    private void refreshAfterEnable(){
        // Builds the ticket panel, hides the plain referral entry and rebuilds the rows, so
        // buildItems now also sets the separator visibility.
        refreshFenneTia();

        enterReferralView.setVisibility(View.GONE);
        notifyAction();
    }

    /**
     * Attached by the "redeem" campaign event; it behaves the same as onRedeemCoffeeButtonClick.
     */
    private void onRedeemCoffeeClick(View v){
        new FenneTiaRewardCoffeeDialog(context).show();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("button", "redeemCoffee");
        TvAnalytics.logEvent(context, "fboxJp2042ButtonClick", params);
    }
}
