/*
 * Builds the settings screen. onCreate fills the option lists that the row labels and selection
 * dialogs read: countries with parallel codes, two themes, three autoplay modes, and prefectures
 * parsed from a string array. onCreateView inflates the layout, binds views with ButterKnife, and
 * writes each label from AppPrefs. It also wires click handlers that log to TvAnalytics and open
 * DialogFactory dialogs, external pages or MainPage screens. Labels index into the lists, so
 * onCreate must run first, and the host activity must be a MainPage because several handlers cast
 * to it. Nickname changes reach their label through EventBus between onStart and onStop.
 */
package live.free.tv.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.TvScrollView;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.dialogs.RatingDialog;
import live.free.tv.dialogs.SleepTimerDialog;
import live.free.tv.services.events.NicknameUpdateEvent;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import com.synelix.commonlib.CommonLibHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class SettingsFragment
        extends ActionFragment {

    @BindView(R.id.settings_scroll_view)
    TvScrollView mScrollView;
    @BindView(R.id.settings_select_theme_layout)
    LinearLayout mSelectThemeLinearLayout;
    @BindView(R.id.settings_edit_nickname_text)
    TextView mEditNicknameTextView;
    @BindView(R.id.settings_select_country_text)
    public TextView mSelectCountryTextView;
    @BindView(R.id.settings_edit_nickname_Layout)
    LinearLayout mEditNicknameLinearLayout;
    @BindView(R.id.settings_python_version_text)
    public TextView mDevelopApiVersionTextView;
    @BindView(R.id.settings_select_country_Layout)
    LinearLayout mSelectCountryLinearLayout;
    @BindView(R.id.settings_python_version_Layout)
    ViewGroup mDevelopApiVersionButton;
    @BindView(R.id.settings_python_version_Layout_version_text)
    public TextView mDevelopAppVersionTextView;
    @BindView(R.id.settings_python_version_Layout_genre_version_text)
    public TextView mDevelopGroupIdTextView;
    @BindView(R.id.settings_python_version_Layout_genre_version_Layout)
    ViewGroup mDevelopGroupIdButton;
    @BindView(R.id.settings_edit_zip_code_Layout)
    public LinearLayout mEditZipCodeLinearLayout;
    @BindView(R.id.settings_python_version_Layout_user_mode_text)
    public TextView mDevelopUserModeTextView;
    @BindView(R.id.settings_python_version_Layout_user_mode_Layout)
    ViewGroup mDevelopUserModeButton;
    @BindView(R.id.settings_python_version_Layout_version_Layout)
    ViewGroup mDevelopAppVersionButton;
    @BindView(R.id.settings_select_autoplay_mode_Layout)
    LinearLayout mSelectAutoplayModeLinearLayout;
    @BindView(R.id.settings_edit_zip_code_text)
    public TextView mEditZipCodeTextView;
    @BindView(R.id.settings_select_autoplay_mode_text)
    public TextView mSelectAutoplayModeTextView;
    @BindView(R.id.settings_select_prefecture_Layout)
    public LinearLayout mSelectPrefectureLinearLayout;
    @BindView(R.id.settings_select_theme_text)
    public TextView mSelectThemeTextView;
    @BindView(R.id.settings_sleep_Layout)
    LinearLayout mSleepLinearLayout;
    @BindView(R.id.settings_select_prefecture_text)
    public TextView mSelectPrefectureTextView;
    @BindView(R.id.settings_sleep_text)
    TextView mSleepTextView;

    @BindView(R.id.settings_rate_layout)
    LinearLayout mRateLinearLayout;
    @BindView(R.id.settings_faq_Layout)
    LinearLayout mFaqLinearLayout;
    @BindView(R.id.settings_feedback_Layout)
    LinearLayout mFeedbackLinearLayout;
    @BindView(R.id.settings_share_Layout)
    LinearLayout mShareLinearLayout;

    @BindView(R.id.settings_facebook_page_Layout)
    ViewGroup mFacebookPageButton;
    @BindView(R.id.settings_twitter_page_Layout)
    ViewGroup mTwitterPageButton;
    @BindView(R.id.settings_instagram_page_Layout)
    ViewGroup mInstagramPageButton;

    @BindView(R.id.settings_python_version_Layout_on_day_text)
    public TextView mDevelopOnDayTextView;
    @BindView(R.id.settings_python_version_Layout_on_day_Layout)
    ViewGroup mDevelopOnDayButton;
    /**
     * Develop section, which onCreateView sets to GONE every time the view is created; the develop
     * rows still receive their labels and click handlers.
     */
    @BindView(R.id.settings_python_version_Layout_develop_Layout)
    LinearLayout mDevelopLinearLayout;
    @BindView(R.id.settings_announce_Layout)
    LinearLayout mAnnounceLinearLayout;
    /**
     * Badge for the push center row. setPushBadgeCount hides it at zero and otherwise shows the
     * count as text.
     */
    @BindView(R.id.settings_push_center_badge_text)
    TextView mPushCenterBadgeTextView;
    @BindView(R.id.settings_push_settings_Layout)
    LinearLayout mPushSettingsLinearLayout;
    @BindView(R.id.settings_push_center_Layout)
    LinearLayout mPushCenterLinearLayout;
    @BindView(R.id.settings_announce_text)
    TextView mAnnounceTextView;
    @BindView(R.id.settings_copyright_Layout)
    LinearLayout mCopyrightLinearLayout;

    /**
     * Host activity held as a Context and set in onCreate. Handlers cast it to MainPage, which
     * throws ClassCastException if the fragment sits in any other activity.
     */
    public Context activity;

    /**
     * Country codes kept index-aligned with countryOptions: the code at index i and the label at i
     * name the same country. Both lists are reordered together in onCreate and handed together to
     * the country dialog.
     */
    private List<String> countryCodes = new ArrayList<>();
    private List<Pair<String, String>> countryOptions = new ArrayList<>();
    /**
     * Prefecture labels, each paired with a second value from the resource, aligned by index with
     * prefectureCodes.
     */
    private List<Pair<String, String>> prefectureOptions = new ArrayList<>();
    private List<String> prefectureCodes = new ArrayList<>();
    /**
     * Autoplay labels whose index is the stored autoplay mode: 0 is on, 1 is off and 2 is Wi-Fi
     * only, so the label shown is autoplayOptions.get(mode).
     */
    private List<Pair<String, String>> autoplayOptions = new ArrayList<>();
    /**
     * Light, then dark theme labels, passed to the theme selection dialog.
     */
    private List<Pair<String, String>> themeOptions = new ArrayList<>();
    /**
     * Last count given to setPushBadgeCount. It is kept so that a count set before the view exists
     * is applied when onCreateView calls setPushBadgeCount again.
     */
    private int pushBadgeCount = 0;

    /**
     * Builds every option list once per fragment instance. The order of entries here is the order
     * passed to the dialogs, except that the default country is moved to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after attach; the value is kept for
        // every later handler.
        activity = getActivity();

        // Set country options.
        countryCodes.add("us");
        // Each code is added together with its label so both lists grow in step. The second
        // element of each Pair is the fixed "item" string, also used for the theme and autoplay
        // options.
        countryOptions.add(Pair.create(getString(R.string.settings_country_option_us),
                "item"));
        // es_us, like th below, is listed only when the package string does not contain "_tw".
        if (!"live.free.tv".contains("_tw")) {
            countryCodes.add("es_us");
            countryOptions.add(Pair.create(getString(R.string.settings_country_option_es_us),
                    "item"));
        }
        countryCodes.add("jp");
        countryOptions.add(Pair.create(getString(R.string.settings_country_option_jp),
                "item"));
        countryCodes.add("tw");
        countryOptions.add(Pair.create(getString(R.string.settings_country_option_tw),
                "item"));
        countryCodes.add("cn");
        countryOptions.add(Pair.create(getString(R.string.settings_country_option_cn),
                "item"));
        countryCodes.add("gb");
        countryOptions.add(Pair.create(getString(R.string.settings_country_option_gb),
                "item"));
        if (!"live.free.tv".contains("_tw")) {
            countryCodes.add("th");
            countryOptions.add(Pair.create(getString(R.string.settings_country_option_th),
                    "item"));
        }

        // Move the default country at the first of the list.
        String language = Locale.getDefault().getLanguage();
        // Lowercased so it can be compared with the lowercase codes in countryCodes.
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
        String myLocale = "us";
        // Spanish in the US is checked first because es_us is not a plain country code, and the
        // loop below would otherwise map such a device to us.
        if (language.equals("es") && country.equals("us")) {
            myLocale = "es_us";
        } else {
            // Otherwise a code equal to the device country is chosen, and with no match the
            // default stays us. Example: a ja-JP device gives country "jp", so myLocale becomes
            // "jp".
            for (int i = 0; i < countryCodes.size(); i++) {
                String current = countryCodes.get(i);
                if (country.equals(current)) {
                    myLocale = current;
                }
            }
        }
        // Removes the default from both lists at the same index and reinserts it at index 0,
        // keeping the lists aligned. Example: from us, es_us, jp, tw, cn, gb, th with device
        // country tw, index 3 moves to give tw, us, es_us, jp, cn, gb, th. myLocale must be one of
        // the listed codes, since a -1 index makes remove throw.
        int indexOfDefault = countryCodes.indexOf(myLocale);
        String saveDefaultCode = countryCodes.remove(indexOfDefault);
        String saveDefaultOption = countryOptions.remove(indexOfDefault).first;
        countryCodes.add(0, saveDefaultCode);
        countryOptions.add(0, Pair.create(saveDefaultOption, "item"));

        // Set theme options.
        themeOptions.add(Pair.create(activity.getString(R.string.theme_store_light_title),
                "item"));
        themeOptions.add(Pair.create(activity.getString(R.string.theme_store_dark_title),
                "item"));

        // Set autoplay options
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_on),
                "item"));
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_off),
                "item"));
        autoplayOptions.add(Pair.create(getString(R.string.settings_autoplay_option_wifi_only),
                "item"));

        // Set prefecture options.
        String[] prefectureSettings = activity.getResources().getStringArray(R.array.japan_prefecture);
        // Each array entry is a comma-separated string with at least three fields. Field 0 becomes
        // the label, field 2 the Pair's second value, and field 1 the code stored at the same
        // index in prefectureCodes. An entry with fewer fields throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < prefectureSettings.length; i++) {
            String[] pref_ini = prefectureSettings[i].split(",");
            prefectureOptions.add(Pair.create(pref_ini[0], pref_ini[2]));
            prefectureCodes.add(pref_ini[1]);
        }
    }

    /**
     * Stores the count before the isAdded check so it survives until onCreateView replays it. Once
     * added, zero hides the badge and any other value is shown as its decimal text; for example, 3
     * shows "3".
     */
    public final void setPushBadgeCount(int badgeCount) {
        pushBadgeCount = badgeCount;
        if (!isAdded()) return;

        if (0 == badgeCount) {
            mPushCenterBadgeTextView.setVisibility(View.GONE);
        } else {
            mPushCenterBadgeTextView.setText(String.valueOf(badgeCount));
            mPushCenterBadgeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds views first, because every later step writes to bound fields. Each row label is read
     * from AppPrefs once here, so it changes afterwards only when a handler, callback or event
     * rewrites it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // Announce button
        if (CommonLibHelper.isReady(activity)) {
            // The announce row appears only when CommonLibHelper reports ready and takes its title
            // from it; otherwise the row is hidden with GONE.
            mAnnounceTextView.setText(CommonLibHelper.getIaaTitle(activity));
            mAnnounceLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvAnalytics.logMoreBtnClick(activity, "iaa");
                    TvAnalytics.logDialogShow(activity, "iaa");
                    AppUtils.showIaaAd(activity);
                }
            });
        } else {
            mAnnounceLinearLayout.setVisibility(View.GONE);
        }

        // Push center and settings button
        setPushBadgeCount(pushBadgeCount);
        // The push center and push settings rows hand off to MainPage. The badge count stored
        // earlier was reapplied just above, now that the badge view is bound.
        mPushCenterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "pushCenter");
                ((MainPage) activity).openPushCenter();
            }
        });
        mPushSettingsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "pushSettings");
                ((MainPage) activity).openPushSettings();
            }
        });

        // Set sleep timer title and onClick function.
        mSleepTextView.setText(
                getString(R.string.settings_btn_sleep_timer) +
                        ":  " + getString(R.string.settings_off));
        // The sleep row keeps its on or off state only in the label text. A click compares the
        // text with the "off" label to choose between opening the timer dialog and cancelling the
        // alarm. Each newly created view starts with the off label.
        mSleepLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "sleepTimer");
                if (mSleepTextView
                        .getText()
                        .toString()
                        .equals(
                                getString(R.string.settings_btn_sleep_timer) +
                                        ":  " + getString(R.string.settings_off))) {
                    // Given to SleepTimerDialog so the label can switch to the on text; this
                    // handler itself leaves the label unchanged on this path.
                    Runnable afterTurnedOn = () -> {
                        mSleepTextView.setText(
                                getString(R.string.settings_btn_sleep_timer) +
                                        ":  " + getString(R.string.settings_on));
                    };
                    SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(activity, afterTurnedOn);
                    sleepTimerDialog.show();
                } else {
                    // Cancelling only matches an alarm whose broadcast intent is equal, with
                    // action "SleepService", the app's package and request code 1. All must match
                    // whatever scheduled the timer.
                    AlarmManager alarmManager = (AlarmManager) activity
                            .getSystemService(Context.ALARM_SERVICE);
                    Intent sleep_intent = new Intent("SleepService");
                    sleep_intent.setPackage(activity.getPackageName());
                    PendingIntent sender =
                            PendingIntent.getBroadcast(activity, 1,
                                    sleep_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.cancel(sender);

                    // Back to the off text, so the next click opens the timer dialog again.
                    mSleepTextView.setText(
                            getString(R.string.settings_btn_sleep_timer) +
                                    ":  " + getString(R.string.settings_off));
                }
            }
        });

        // Set select theme title onClick function.
        final int themeId = AppPrefs.getThemeId(activity);
        // The theme label shows the localized name of the saved theme id.
        mSelectThemeTextView.setText(
                activity.getString(R.string.settings_btn_select_theme) +
                        ":  " + ThemeUtils.getLocalizedName(activity, themeId));
        mSelectThemeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "selectTheme");

                // When the virtual currency "enable" flag is true, or AppUtils.isJpBelowMinVersion
                // holds, the theme store opens instead of the two-option dialog. optBoolean gives
                // false for a missing key.
                if (AppPrefs.getVirtualCurrencySettings(activity).optBoolean("enable") || AppUtils.isJpBelowMinVersion(activity)) {
                    ((MainPage) activity).openThemeStore();
                    return;
                }

                // Otherwise a dialog built from themeOptions opens, with this fragment passed in.
                Dialog alertDialog = DialogFactory
                        .createThemeSelectionDialog(
                                activity, themeOptions, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Set edit nickname title onClick function.
        final String userNickname = AppPrefs.getUserNickname(activity);
        // Written once here. Later nickname changes arrive through onEvent, because the edit
        // dialog is given no reference to this fragment.
        mEditNicknameTextView.setText(
                getString(R.string.settings_btn_edit_nickname) +
                        ":  " + userNickname);
        mEditNicknameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createEditNicknameDialog(activity);
                alertDialog.show();
            }
        });

        // Set select country title onClick function.
        final String channelcountry = AppPrefs.getChannelCountry(activity);
        // The saved channel country must be one of countryCodes, because indexOf returns -1
        // otherwise and get(-1) throws. The label is looked up by index since the code and label
        // lists are aligned.
        final int channelCountryIndex = countryCodes.indexOf(channelcountry);
        mSelectCountryTextView.setText(
                getString(R.string.settings_btn_select_country) +
                        ":  " + countryOptions.get(channelCountryIndex).first);
        mSelectCountryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "selectCountry");
                // Both aligned lists go to the dialog together, with the default country first.
                final Dialog alertDialog = DialogFactory
                        .createCountrySelectionDialog(
                                activity, countryOptions, countryCodes, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Set select zip code title onClick function.
        if ("live.free.tv".contains("_us")) {
            // The zip code row is shown only in this branch. Its label reads the button text
            // followed by the saved zip, or just the button text when the saved zip is empty.
            mEditZipCodeLinearLayout.setVisibility(View.VISIBLE);
            mEditZipCodeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passed to the zip dialog. It re-reads the saved zip from AppPrefs, rebuilds
                    // the label with the same rule as below, and tells MainPage the user location
                    // changed.
                    final Runnable refreshZipCode = new Runnable() {
                        @Override
                        public void run() {
                            String localZipCode = AppPrefs.getUserZipCode(activity);
                            String drawerText = getString(R.string.settings_btn_edit_zip_code);
                            if (!localZipCode.isEmpty()) {
                                drawerText += ":  " + localZipCode;
                            }
                            mEditZipCodeTextView.setText(drawerText);
                            ((MainPage) activity).onUserLocationChanged();
                        }
                    };
                    TvAnalytics.logMoreBtnClick(activity, "changeLocation");
                    Dialog alertDialog = DialogFactory
                            .createEditZipCodeDialog(activity, refreshZipCode);
                    alertDialog.show();
                }
            });

            final String userZipCode = AppPrefs.getUserZipCode(activity);
            String zipCodeText = getString(R.string.settings_btn_edit_zip_code);
            if (!userZipCode.isEmpty()) {
                zipCodeText += ":  " + userZipCode;
            }
            mEditZipCodeTextView.setText(zipCodeText);
        }

        // Set select prefecture title onClick function.
        if ("live.free.tv".contains("_jp")) {
            // The prefecture row is shown only in this branch and logs the same "changeLocation"
            // click as the zip row.
            mSelectPrefectureLinearLayout.setVisibility(View.VISIBLE);
            mSelectPrefectureLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvAnalytics.logMoreBtnClick(activity, "changeLocation");
                    Dialog alertDialog = DialogFactory
                            .createPrefectureSelectionDialog(activity, prefectureOptions,
                                    prefectureCodes, SettingsFragment.this);
                    alertDialog.show();
                }
            });

            // A null or empty list of saved codes leaves the plain button text. Otherwise
            // joinPairFirsts receives the aligned option and code lists plus the saved codes to
            // build the suffix.
            final List<String> userPrefecture = AppPrefs.getUserPrefectureCodes(activity);
            String prefectureText = getString(R.string.settings_prefecture_btn);
            if (null != userPrefecture && 0 != userPrefecture.size()) {
                prefectureText += ":  " + AppUtils
                        .joinPairFirsts(prefectureOptions, prefectureCodes, userPrefecture);
            }
            mSelectPrefectureTextView.setText(prefectureText);
        }

        // Set select autoplay mode onClick function.
        final int autoPlayMode = AppPrefs.getAutoPlayMode(activity);
        // The stored mode indexes autoplayOptions directly, so it must be 0, 1 or 2; mode 2, for
        // example, shows the Wi-Fi only label.
        mSelectAutoplayModeTextView.setText(getString(R.string.settings_btn_select_autoplay_mode) +
                ":  " + autoplayOptions.get(autoPlayMode).first);
        mSelectAutoplayModeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "changeInlinePlayMode");
                final Dialog alertDialog = DialogFactory
                        .createAutoplayModeDialog(
                                activity, autoplayOptions, SettingsFragment.this);
                alertDialog.show();
            }
        });
        // The row is hidden only when the autoplay config has "enable" set to false. A missing or
        // non-boolean key makes getBoolean throw JSONException, which is printed and leaves the
        // row visible.
        try {
            final Boolean enable = AppPrefs.getAutoplayConfig(activity).getBoolean("enable");
            if (!enable) {
                mSelectAutoplayModeLinearLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set FAQ onClick function.
        mFaqLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "faq");
                if (!AppUtils.isNetworkConnected()) {
                    Dialog alertDialog = DialogFactory.createNetworkErrorDialog(activity);
                    alertDialog.show();
                    return;
                }

                String title = getString(R.string.settings_btn_faq);
                String url = AppUtils.getFaqUrl();

                // The FAQ page opens inside a web view dialog with the FAQ title and the tag
                // "faq".
                Dialog alertDialog = DialogFactory
                        .createWebViewDialog(activity, title, url, "faq");

                alertDialog.show();
            }
        });

        // Set copyright onClick function.
        mCopyrightLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "copyright");
                if (!AppUtils.isNetworkConnected()) {
                    Dialog alertDialog = DialogFactory.createNetworkErrorDialog(activity);
                    alertDialog.show();
                    return;
                }

                String title = getString(R.string.settings_btn_copyright);
                String url = AppUtils.getCopyrightUrl();

                Dialog alertDialog = DialogFactory
                        .createWebViewDialog(activity, title, url, "copyright");

                alertDialog.show();
            }
        });

        // Set go Facebook page onClick function.
        mFacebookPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "facebookPage");
                if (!AppUtils.isNetworkConnected()) {
                    Dialog alertDialog = DialogFactory.createNetworkErrorDialog(activity);
                    alertDialog.show();
                    return;
                }

                // Opening the page is left entirely to AppUtils.openFacebookPage.
                AppUtils.openFacebookPage(activity);
            }
        });

        // Set go twitter page onClick function
        mTwitterPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "twitterPage");
                if (!AppUtils.isNetworkConnected()) {
                    Dialog alertDialog = DialogFactory.createNetworkErrorDialog(activity);
                    alertDialog.show();
                    return;
                }

                // Build twitter URL using intent
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/example_page"));
                // A successful startActivity returns at once. Any exception, such as no app being
                // able to view the link, falls through to the try-again toast.
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                }
                AppUtils.showToast(activity,
                        activity.getString(R.string.try_again), Toast.LENGTH_SHORT);
            }
        });

        // Set go instagram page onClick function.
        mInstagramPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "instagramPage");
                if (!AppUtils.isNetworkConnected()) {
                    Dialog alertDialog = DialogFactory.createNetworkErrorDialog(activity);
                    alertDialog.show();
                    return;
                }

                // Build instagram URL using intent
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://instagram.com/example_page"));
                // Same launch-or-toast pattern as the Twitter row.
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                }
                AppUtils.showToast(activity,
                        activity.getString(R.string.try_again), Toast.LENGTH_SHORT);
            }
        });

        String rateButtonText = AppPrefs.getRateButtonText(activity);
        // A non-empty rate text from AppPrefs replaces the label the layout provides; otherwise
        // the layout's text stays.
        if (!rateButtonText.equals("")) {
            TextView rateTextView = mRateLinearLayout.findViewById(R.id.fragment_settings_rate_tv);
            rateTextView.setText(rateButtonText);
        }
        // Set rate onClick function.
        mRateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "review");
                new RatingDialog(activity, "settings", null).show();
            }
        });

        // Set feedback onClick function.
        mFeedbackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvAnalytics.logMoreBtnClick(activity, "feedback");
                Dialog alertDialog = DialogFactory.createFeedbackOrFaqDialog(activity);
                alertDialog.show();
            }
        });

        // The share row builds and sends its message in shareApp.
        mShareLinearLayout.setOnClickListener(v -> shareApp(v));

        // Hide the develop options.
        mDevelopLinearLayout.setVisibility(View.GONE);

        // Set user mode title and onClick function.
        mDevelopUserModeTextView.setText("User Mode: " +
                AppPrefs.getDevelopUserMode(activity));
        // Each develop label is read once from AppPrefs when the view is created, and each develop
        // row opens a dialog that receives this fragment.
        mDevelopUserModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createUserModeDialog(activity, SettingsFragment.this);
                alertDialog.show();
            }
        });
        // Set api version title and onClick function.
        mDevelopApiVersionTextView.setText("Api Version: " +
                AppPrefs.getDevelopApiVersion(activity));
        mDevelopApiVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createApiVersionDialog(activity, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Set group title and onClick function.
        mDevelopGroupIdTextView.setText("Group: " +
                AppPrefs.getDevelopGroup(activity));
        mDevelopGroupIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createGroupDialog(activity, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Set on day title and onClick function.
        mDevelopOnDayTextView.setText("On Day: " +
                AppPrefs.getDevelopOnDay(activity));
        mDevelopOnDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createChangeOnDayDialog(activity, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Set app version title and onClick function.
        mDevelopAppVersionTextView.setText("App Version: " +
                AppPrefs.getDevelopAppVersion(activity));
        mDevelopAppVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog alertDialog = DialogFactory
                        .createChangeAppVersionDialog(activity, SettingsFragment.this);
                alertDialog.show();
            }
        });

        // Show version number.
        TextView versionTextView = view.findViewById(R.id.fragment_settings_version_number_tv);
        String latestVersion = "8.69";
        versionTextView.setText("v " + latestVersion);
        // The tag holds the toggle state for the click listener. Starting at true, the first tap
        // flips it to false and keeps the version text, and the second tap flips it to true and
        // shows the troubleshooting ID. Later taps alternate.
        versionTextView.setTag(true);

        // Show uniqueUUID
        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is the new state: true shows the ID from AppPrefs, false shows the version.
                boolean flag = !(Boolean) v.getTag();
                String showText = "v " + latestVersion;

                if (flag) {
                    String deviceID = AppPrefs.getUniqueUuid(activity);
                    showText = "Troubleshooting ID: " + deviceID;
                }

                versionTextView.setText(showText);
                v.setTag(flag);
            }
        });

        // Copy uniqueUUID
        versionTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press copies the unique ID to the clipboard as plain text labelled
                // "UniqueUUID", then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String deviceID = AppPrefs.getUniqueUuid(activity);
                ClipData clip = ClipData.newPlainText("UniqueUUID", deviceID);
                clipboard.setPrimaryClip(clip);

                String toastMsg = activity.getString(R.string.copy_uuid);
                AppUtils.showToast(activity, toastMsg, Toast.LENGTH_SHORT);

                // Returning false reports the long click as not consumed.
                return false;
            }
        });


        return view;
    }

    /**
     * Starts from share_msg. The package-string branches swap in share_app_message with their own
     * store links, while the final branch appends a single Android link to share_msg. The text
     * goes out as a text/plain ACTION_SEND through a chooser titled share_title.
     */
    private void shareApp(View view) {
        TvAnalytics.logMoreBtnClick(activity, "share");
        String shareMessage = getString(R.string.share_msg);

        if ("live.free.tv".contains("_tw")) {
            shareMessage = getString(R.string.share_app_message);
            shareMessage += "\nAndroid: https://link.example/android-tw";
            shareMessage += "\niOS: http://link.example/ios-tw";
        } else if ("live.free.tv".contains("_us")) {
            shareMessage = getString(R.string.share_app_message);
            shareMessage += "\nhttp://static.example/store_app_us.html";
        } else if ("live.free.tv".contains("_jp")) {
            shareMessage = getString(R.string.share_app_message);
            shareMessage += "\nAndroid: https://link.example/android-jp";
            shareMessage += "\niOS: http://link.example/ios-jp";
        } else {
            shareMessage += "\nAndroid: https://link.example/android";
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Scrolls back to the top and lets MainPage reset its settings state. mScrollView must already
     * be bound, so this needs the view to have been created.
     */
    @Override
    public final void clearState() {
        mScrollView.scrollTo(0, 0);
        ((MainPage) activity).onSettingsReset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop: events arrive between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the text view can be set directly. The event's
     * own contents are not read, because the nickname is re-read from AppPrefs. The null check
     * covers an event arriving before the view is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NicknameUpdateEvent nicknameUpdateEvent) {
        if (null != mEditNicknameTextView) {
            mEditNicknameTextView.setText(activity.getString(R.string.settings_btn_edit_nickname) +
                    ":  " + AppPrefs.getUserNickname(activity));
        }
    }
}
