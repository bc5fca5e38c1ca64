/*
 * Hosts the app's main screen: it builds a tab bar from the saved tab order, keeps one fragment
 * per tab, stacks pages over the current tab, and sits under the player overlay. Tab taps, back
 * presses and the many open and switch calls all end in showFragment, pushPage or goBack. Those
 * three edit the fragment container and keep pageStack, mainFragment, overlay and topFragment in
 * step. Refresh hooks and EventBus events reach open pages through notifyPages and update the tab
 * and app bar badges. Player callbacks switch the system bars and choose the dialog shown after a
 * close, while lifecycle methods drive the sleep receiver, the retention alarm and the player
 * heartbeat.
 */
package live.free.tv;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.fennetia.sdk.FenneTiaSdk;
import com.synelix.commonlib.CommonLibHelper;
import live.free.tv.balloon.SnackbarHelper;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabInfo;
import live.free.tv.classes.TabTrace;
import live.free.tv.classes.TagHolder;
import live.free.tv.dialogs.SchemeDialog;
import live.free.tv.fennetia.FenneTiaManager;
import live.free.tv.fragments.ChannelInfoFragment;
import live.free.tv.fragments.InterestFragment;
import live.free.tv.fragments.LibraryFragment;
import live.free.tv.fragments.LocalDataFragment;
import live.free.tv.fragments.InvitationCodeFragment;
import live.free.tv.fragments.NotificationSettingsFragment;
import live.free.tv.fragments.PersonalFragment;
import live.free.tv.fragments.PushCenterFragment;
import live.free.tv.fragments.VectorFragment;
import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.fragments.VectorResultFragment;
import live.free.tv.player.PlayerContainer;
import live.free.tv.points.PointHistoryFragment;
import live.free.tv.points.PointRedeemFragment;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardCampaignFragment;
import live.free.tv.push.MessageFetchCallback;
import live.free.tv.push.PushManager;
import live.free.tv.services.events.CommentCountEvent;
import live.free.tv.services.events.CommentReportedEvent;
import live.free.tv.services.events.DialogShownEvent;
import live.free.tv.services.events.FavoriteChangedEvent;
import live.free.tv.services.events.HistoryChangedEvent;
import live.free.tv.services.events.NewsClosedEvent;
import live.free.tv.services.events.RemindersChangedEvent;
import live.free.tv.services.events.ShowingDialogEvent;
import live.free.tv.tabs.BadgeTab;
import live.free.tv.tabs.BaseTab;
import live.free.tv.tabs.ChannelsTab;
import live.free.tv.tabs.DramasTab;
import live.free.tv.tabs.EventsTab;
import live.free.tv.tabs.KidsTab;
import live.free.tv.tabs.LibraryTab;
import live.free.tv.tabs.MoviesTab;
import live.free.tv.tabs.NewsTab;
import live.free.tv.tabs.PersonalTab;
import live.free.tv.tabs.PushCenterTab;
import live.free.tv.tabs.SearchTab;
import live.free.tv.tabs.SettingsTab;
import live.free.tv.tabs.SportsTab;
import live.free.tv.theme.ThemeStoreFragment;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

/**
 * The main screen: a tab bar in the order of the tab settings, one fragment per tab, a stack of
 * pages opened over the tabs, and the player overlay on top of everything.
 */
public class MainPage extends AppCompatActivity implements PlayerContainer.PlayerListener {

    /** A theme shown once for preview; -1 uses the saved theme. */
    private static int previewThemeIndex = -1;

    /**
     * Both fields hold this activity once onCreate has run; they stay null before that.
     */
    public Context context;
    public Context mainContext;

    /** Tab taps are ignored until the tab bar is built. */
    public boolean pageReady = false;
    /**
     * Stays -1 until selectTab first runs; onPause saves it only when it is 0 or more, and
     * refreshHeader shows an empty title while it is -1.
     */
    public int currentTabIndex = -1;

    /** Tabs by tab index, in tab bar order. */
    public final Map<Integer, BaseTab> tabs = new LinkedHashMap<>();
    /** The fragments of the home, channels and news tabs, or null when the bar lacks the tab. */
    public ActionFragment homeTab;
    public ActionFragment channelsTab;
    public ActionFragment newsTab;

    /**
     * Found in onCreate; the lifecycle, back and orientation handlers all read it, so it is null
     * until setContentView has run.
     */
    public PlayerContainer playerContainer;

    /** isShowing is true while a dialog or overlay covers the page. */
    public OverlayState overlayState = new OverlayState();
    /** The page on top of the tab fragment, or null. */
    public ActionFragment overlay;
    public AdState adState = new AdState();
    public AdManager adManager = new AdManager();
    public PointsManager pointsManager = new PointsManager();
    public FragmentHolder fragmentHolder = new FragmentHolder();

    /**
     * Read once in onCreate from the reward campaign settings; it gates the check-in on resume and
     * the enter dialog after the player closes.
     */
    public boolean rewardCampaignEnabled = false;
    /** False while a check page blocks the tab bar. */
    public boolean canNavigate = true;
    public boolean canShowFragment = true;
    public boolean javascriptInjectionAllowed = true;

    /** Tabs that keep their own icon in dark themes. */
    public Collection<Integer> customIconTabIds = new HashSet<>();

    /**
     * While this container is visible, onBackPressed does nothing.
     */
    public RelativeLayout mMainCheckPageContainer;
    /**
     * Hidden again whenever the player closes.
     */
    public View autoplayFullscreenCover;
    public CardView mCastIconContainerCardView;

    private LinearLayout mTabBarLinearLayout;
    private RelativeLayout mAppBarRelativeLayout;
    private TextView mAppBarTitleTextView;
    private ImageView mAppBarPersonalImageView;
    private ImageView mAppBarPushCenterImageView;
    private TextView mAppBarPushCenterBadgeTextView;

    /** Pages opened over the current tab, last on top. */
    private final List<Fragment> pageStack = new ArrayList<>();
    /** The tab fragment on screen. */
    private ActionFragment mainFragment;
    /** What is on top, kept for reads off the main thread. */
    private volatile Fragment topFragment;
    /**
     * Kept in step with currentTabIndex by selectTab, so getCurrentTabTrace can name the tab from
     * any thread.
     */
    private volatile String currentTabName = "";

    /**
     * Styles the activity and picks every tab icon; it is set once per onCreate.
     */
    private int themeIndex;
    /**
     * Starts true, is cleared by onPlayerOpened and is set again by the first onPlayerClosed, so a
     * repeated close report is ignored.
     */
    private boolean playerClosed = true;

    /** The sleep timer's alarm ("SleepService"): playback stops and the app closes. */
    private final BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing first, so the player's close opens nothing new on the closing page.
            finish();
            // isFinishing is already true here, so onPlayerClosed shows neither the scheme dialog
            // nor the points dialog.
            if (playerContainer.isOpened()) {
                playerContainer.close();
            }
        }
    };

    /**
     * Raised by the dialog events and cleared by NewsClosedEvent, onPlayerExpanded and the window
     * regaining focus.
     */
    public static class OverlayState {
        public boolean isShowing = false;
    }

    /**
     * Set in onCreate from the unlock preference.
     */
    public static class AdState {
        public boolean adsDisabled = false;
    }

    public class AdManager {
        /** Users in a US time zone count as US users. */
        public boolean isUsUser() {
            return AppUtils.isUsTimezone(MainPage.this);
        }
    }

    public class PointsManager {
        /** Reloads the points of the personal tab from the server. */
        public void refresh() {
            // Index 9 is the slot createTab fills with a PersonalTab; when the bar lacks it,
            // nothing is reloaded.
            BaseTab tab = tabs.get(9);
            if (tab instanceof PersonalTab) {
                ((PersonalTab) tab).refreshPersonal();
            }
        }
    }

    /**
     * setupTabs fills this from the tab at index 5 when the bar has it; otherwise the field stays
     * null.
     */
    public static class FragmentHolder {
        public ActionFragment searchFragment;
    }

    /**
     * The order of steps matters. The theme is set before super.onCreate and the layout, and the
     * views are looked up before setupTabs uses them. EventBus registration comes after setupTabs,
     * so the sticky HistoryChangedEvent finds the tab badges and the app bar badge already built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // previewThemeIndex is static, so a value set by previewTheme survives the recreate and is
        // read here before being reset below.
        themeIndex = previewThemeIndex != -1 ? previewThemeIndex : AppPrefs.getThemeId(this);
        setTheme(ThemeUtils.getStyleRes(themeIndex));
        // The tab fragments are built anew by the tabs, so no saved fragment is restored.
        super.onCreate(null);
        context = this;
        mainContext = this;
        // Raised here and lowered in onDestroy, so it is true only while a main page exists.
        InitActivity.initialized = true;

        setContentView(R.layout.activity_main);
        mAppBarRelativeLayout = findViewById(R.id.main_app_bar_rl);
        mAppBarTitleTextView = findViewById(R.id.main_app_bar_title_tv);
        mAppBarPersonalImageView = findViewById(R.id.main_app_bar_personal_iv);
        mAppBarPushCenterImageView = findViewById(R.id.main_app_bar_push_center_iv);
        mAppBarPushCenterBadgeTextView = findViewById(R.id.main_app_bar_push_center_badge_tv);
        mTabBarLinearLayout = findViewById(R.id.main_tab_bar_ll);
        mMainCheckPageContainer = findViewById(R.id.main_check_page_container_rl);
        autoplayFullscreenCover = findViewById(R.id.main_autoplay_fullscreen_cover_v);
        mCastIconContainerCardView = findViewById(R.id.main_cast_icon_container_cv);
        playerContainer = findViewById(R.id.main_player_container);
        playerContainer.setPlayerListener(this);

        // optBoolean yields false when the settings lack "enable".
        rewardCampaignEnabled = AppPrefs.getRewardCampaignSettings(this).optBoolean("enable");
        adState.adsDisabled = AppPrefs.isUnlock(this);

        // The defaults of 10 and 5 apply when the settings have no "main" or "side" count.
        JSONObject poolSettings = AppPrefs.getRecyclerViewPoolSettings(this);
        AppUtils.prefillMainPool(poolSettings.optInt("main", 10));
        AppUtils.prefillSidePool(poolSettings.optInt("side", 5));

        JSONObject actionBarSettings = TabSettings.loadActionBarSettings(this);
        // The personal icon stays hidden unless the settings ask for it, while the push center
        // icon is shown by default.
        if (actionBarSettings.optBoolean("shouldShowPersonal", false)) {
            mAppBarPersonalImageView.setVisibility(View.VISIBLE);
            mAppBarPersonalImageView.setOnClickListener(v -> openPersonalPage());
        }
        // The Me page leaves out its push center row while the app bar carries the entry.
        if (actionBarSettings.optBoolean("shouldShowPushCenter", true)) {
            mAppBarPushCenterImageView.setVisibility(View.VISIBLE);
            mAppBarPushCenterImageView.setOnClickListener(v -> openPushCenter());
        }

        setupTabs();
        EventBus.getDefault().register(this);
        // RECEIVER_NOT_EXPORTED exists from API 33, so older releases register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(sleepReceiver, new IntentFilter("SleepService"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sleepReceiver, new IntentFilter("SleepService"));
        }

        // Exactly one of three starts runs: a theme preview, a rebuild after a theme change, or a
        // normal launch. Only a normal launch syncs, fetches config and push messages, and handles
        // the launch intent.
        if (previewThemeIndex != -1) {
            // A preview comes back to the theme store; the saved theme returns on the next start.
            previewThemeIndex = -1;
            openThemeStore();
        } else if (AppPrefs.isActivityRecreated(this)) {
            // Rebuilt for a new theme: the launch intent was handled by the page before.
            AppPrefs.setActivityRecreated(this, false);
        } else {
            ApiClient.launchSync(this);
            CommonLibHelper.fetchConfig(this, null);
            // The install referrer is fetched only in the first session.
            if (AppPrefs.getSessionCount(this) == 1) {
                new TagHolder().fetchInstallReferrer(this);
            }
            handleIntent(getIntent());
            ApiClient.fetchPushMessages(this, new MessageFetchCallback(PushManager.getInstance(), this, this));
            // After the intent, which keeps the announcement id of a push for it.
            AppUtils.handleIaaLaunch(this);
        }
    }

    /**
     * Builds one tab button per name of the saved tab order; names with no tab are skipped,
     * except "fennetia", which opens the giveaway page.
     */
    private void setupTabs() {
        // A missing "order" array gives an empty bar, with no buttons, no tabs and no start
        // fragment.
        JSONArray order = TabSettings.loadTabSettings(this).optJSONArray("order");
        if (order == null) {
            order = new JSONArray();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < order.length(); i++) {
            String name = order.optString(i);
            // A name that maps to a tab already built is skipped.
            final int tabIndex = AppUtils.getTabIndex(name);
            if (tabs.containsKey(tabIndex)) {
                continue;
            }
            BaseTab tab = createTab(tabIndex);
            // Index 8 is the only index without a tab class that still gets a button; any other
            // unknown name is dropped.
            if (tab == null && tabIndex != 8) {
                continue;
            }
            View item = inflater.inflate(R.layout.main_tab_item, mTabBarLinearLayout, false);
            // A width of 0 with weight 1 gives each button an equal share of the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            mTabBarLinearLayout.addView(item, params);
            ImageView icon = item.findViewById(R.id.main_tab_item_icon_iv);
            TextView title = item.findViewById(R.id.main_tab_item_title_tv);
            title.setText(AppUtils.getTabTitle(tabIndex, this));
            icon.setImageDrawable(ThemeUtils.getThemeIcon(tabIndex, this, themeIndex, false));
            title.setTextColor(ThemeUtils.getTextColor(this, false));
            // The index 8 button gets no BaseTab and is never put in tabs, so selectTab never
            // highlights it and back never targets it.
            if (tab == null) {
                item.setOnClickListener(v -> {
                    if (canNavigate) {
                        openFenneTia(false, "tab");
                    }
                });
                continue;
            }
            tab.context = this;
            tab.container = (ViewGroup) item;
            tab.contentLayout = item.findViewById(R.id.main_tab_item_content_rl);
            tab.icon = icon;
            tab.badgeLayout = item.findViewById(R.id.main_tab_item_badge_rl);
            tab.badgeText = item.findViewById(R.id.main_tab_item_badge_tv);
            // The badge views are also stored under the second pair of names, so tab code using
            // either pair reaches the same views.
            tab.badgeView = tab.badgeLayout;
            tab.badgeCountText = tab.badgeText;
            if (AppPreferences.shouldShowBadge(tabIndex, this)) {
                tab.showBadge();
            } else {
                tab.hideBadge();
            }
            // Counts start at 0 and are filled in by refreshFavoriteBadge and refreshPushBadge
            // once the loop ends.
            tab.setBadgeCount(0);
            final BaseTab clickedTab = tab;
            item.setOnClickListener(v -> onTabClicked(clickedTab));
            tabs.put(tabIndex, tab);
        }

        // Each of these stays null when its index is missing from the bar or its tab has no
        // fragment.
        homeTab = tabs.containsKey(7) ? tabs.get(7).fragment : null;
        channelsTab = tabs.containsKey(0) ? tabs.get(0).fragment : null;
        newsTab = tabs.containsKey(3) ? tabs.get(3).fragment : null;
        BaseTab searchTab = tabs.get(5);
        if (searchTab != null) {
            fragmentHolder.searchFragment = searchTab.fragment;
        }
        refreshFavoriteBadge();
        refreshPushBadge();

        // Set before the start tab is shown, so the selection below already counts as ready.
        pageReady = true;
        // Example: a saved index of 4 with a bar of [0, 3] falls back to 0, the first key in
        // insertion order. With an empty bar, no tab is selected and no fragment is shown.
        int startTab = AppPrefs.getLastBrowsedTabIndex(this);
        if (!tabs.containsKey(startTab) && !tabs.isEmpty()) {
            startTab = tabs.keySet().iterator().next();
        }
        if (tabs.containsKey(startTab)) {
            BaseTab tab = tabs.get(startTab);
            selectTab(startTab);
            showFragment(tab.fragment, false);
        }
    }

    /**
     * Maps a tab index to its tab class; 6, 8 and any index below 0 or above 14 give null.
     */
    private BaseTab createTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return new ChannelsTab();
            case 1:
                return new LibraryTab();
            case 2:
                return new SettingsTab();
            case 3:
                return new NewsTab();
            case 4:
                return new MoviesTab();
            case 5:
                return new SearchTab();
            case 7:
                return new KidsTab();
            case 9:
                return new PersonalTab();
            case 10:
                return new SportsTab();
            case 11:
                return new PushCenterTab();
            case 12:
                return new BadgeTab();
            case 13:
                return new DramasTab();
            case 14:
                return new EventsTab();
            default:
                return null;
        }
    }

    /**
     * A tap on the tab on screen with no page over it scrolls it back to the top; any other tap
     * selects the tab.
     */
    private void onTabClicked(BaseTab tab) {
        // While a check page blocks navigation, the tap is dropped entirely.
        if (!canNavigate) {
            return;
        }
        // With pages open, the same tap instead closes them all through resetToMain and selects
        // the tab again.
        if (tab.tabIndex == currentTabIndex && pageStack.isEmpty()) {
            if (tab.fragment != null) {
                tab.fragment.clearState();
            }
            return;
        }
        resetToMain();
        // This passes "click" as the source, where switchTab passes its caller's source or "none".
        tab.onTabSelected(AppUtils.getTabName(tab.tabIndex), "click");
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The intent is marked with the "handled" extra only after AppUtils has processed it; a
        // null intent is ignored.
        AppUtils.handlePushIntent(this, intent);
        intent.putExtra("handled", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        handleIntent(intent);
        // An announcement pushed by id shows as on a cold start.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("iaaId", -1) != -1) {
            AppUtils.handleIaaLaunch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The heartbeat runs only while a player is open and the page is resumed; onPause stops
        // it.
        playerContainer.inForeground = true;
        if (playerContainer.isOpened()) {
            playerContainer.startHeartbeat();
        }
        // Coming back from the share chooser clears the flag and skips the automatic check-in this
        // one time. Otherwise, with the campaign enabled, a check-in is tried on every resume.
        if (PointsStore.isLeaveForSharing(this)) {
            PointsStore.setLeaveForSharing(this, false);
        } else if (rewardCampaignEnabled) {
            PointsStore.tryAutoCheckIn(this, "enterApp");
        }
    }

    @Override
    protected void onPause() {
        playerContainer.inForeground = false;
        playerContainer.stopHeartbeat();
        // Saved so the next setupTabs starts on this tab; when no tab was ever selected, nothing
        // is written.
        if (currentTabIndex >= 0) {
            AppPrefs.setLastBrowsedTabIndex(this, currentTabIndex);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in the app: the retention push set on leaving is called off.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PushManager.getRetentionIntent(this));
    }

    /** Leaving the app sets a retention push a day later, while notifications are enabled. */
    @Override
    protected void onStop() {
        // 86400000 ms is 24 hours; onStart cancels the intent returned by the same
        // getRetentionIntent call.
        if (PushManager.isNotificationEnabled(this)) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 86400000L, PushManager.getRetentionIntent(this));
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The EventBus listener and the receiver are dropped before the player and the cast
        // controller are released.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(sleepReceiver);
        if (playerContainer.isOpened()) {
            playerContainer.close();
        }
        if (playerContainer.castController != null) {
            playerContainer.castController.release();
        }
        InitActivity.initialized = false;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A dialog takes the window focus; when the page has it back, nothing covers it.
        if (hasFocus) {
            overlayState.isShowing = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a full-size open player follows rotation; a shrunk player, or no player, leaves the
        // page as it is. The player is switched only when its orientation differs from the new
        // one.
        if (playerContainer.isOpened() && !playerContainer.shrunk) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!playerContainer.isLandscape()) {
                    playerContainer.setLandscape();
                }
            } else if (playerContainer.isLandscape()) {
                playerContainer.setPortrait();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            // Back from the share chooser.
            PointsStore.setLeaveForSharing(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: a full-size player first, then a visible check page,
        // which swallows it, then the page stack, then a return to the first tab. Only after all
        // of these does the default handling run.
        if (playerContainer.isOpened() && !playerContainer.shrunk) {
            // Inside the player, back first leaves a sub page, landscape or web history; only when
            // none of these applies does the player shrink.
            if (playerContainer.mInfoView.isSubPageOpen() || playerContainer.isLandscape()
                    || playerContainer.webFullscreenPlayer != null && playerContainer.webFullscreenPlayer.canGoBack()) {
                playerContainer.setPlayerGoBack();
            } else {
                playerContainer.shrink();
            }
            return;
        }
        if (mMainCheckPageContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!pageStack.isEmpty()) {
            goBack();
            return;
        }
        if (!tabs.isEmpty()) {
            int firstTab = tabs.keySet().iterator().next();
            // Example: with a bar of [0, 3, 5] and tab 5 current, back calls switchTab(0); once
            // tab 0 is current, back falls through to super.onBackPressed.
            if (currentTabIndex != firstTab && canNavigate) {
                switchTab(firstTab);
                return;
            }
        }
        super.onBackPressed();
    }

    // ---- navigation ----

    /**
     * Puts the page over the current tab (or over the page on top).
     */
    public void openFragment(ActionFragment fragment, boolean animate) {
        pushPage(fragment, animate);
    }

    /**
     * A tab fragment replaces the tab on screen; any other page opens over it.
     */
    public void showFragment(ActionFragment fragment, boolean animate) {
        // A null fragment is ignored.
        if (fragment == null) {
            return;
        }
        if (!isTabFragment(fragment)) {
            openFragment(fragment, animate);
            return;
        }
        // Pages over the old tab are closed first, so the new tab is never shown beneath them.
        resetToMain();
        // Returning here still leaves the pages that resetToMain closed as closed.
        if (fragment == mainFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // The previous tab fragment is only hidden, never removed, so switching back later just
        // shows it again with its state intact.
        if (mainFragment != null && mainFragment.isAdded()) {
            transaction.hide(mainFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_fragment_container_fl, fragment);
        }
        // commitAllowingStateLoss lets this run after the state has been saved without throwing;
        // the change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        // mainFragment tracks the tab on screen for goBack and getCurrentFragment and changes only
        // here.
        mainFragment = fragment;
        topFragment = fragment;
        refreshHeader();
    }

    public void showInfoFragment(ChannelInfoFragment fragment, boolean animate) {
        if (fragment != null) {
            openFragment(fragment, animate);
        }
    }

    /**
     * Returns the top of pageStack, or the tab fragment when no page is open; it is null before
     * any tab is shown.
     */
    public Fragment getCurrentFragment() {
        if (!pageStack.isEmpty()) {
            return pageStack.get(pageStack.size() - 1);
        }
        return mainFragment;
    }

    /** Closes the page on top; returns false when no page is open. */
    public boolean goBack() {
        if (pageStack.isEmpty()) {
            return false;
        }
        // The page below is shown again rather than re-added, because pushPage only hid it.
        Fragment top = pageStack.remove(pageStack.size() - 1);
        Fragment below = pageStack.isEmpty() ? mainFragment : pageStack.get(pageStack.size() - 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.remove(top);
        if (below != null && below.isAdded()) {
            transaction.show(below);
        }
        transaction.commitAllowingStateLoss();
        // Only ActionFragment pages are marked inactive and get their finish listener called; any
        // other fragment is just removed.
        if (top instanceof ActionFragment) {
            ActionFragment page = (ActionFragment) top;
            page.active = false;
            if (page.finishListener != null) {
                page.finishListener.onFinish();
            }
        }
        updateOverlay();
        return true;
    }

    /** Closes every page opened over the tabs. */
    public void resetToMain() {
        // Each goBack commits its own transaction and runs its finish listener, working from the
        // top page down.
        while (!pageStack.isEmpty()) {
            goBack();
        }
    }

    public void switchTab(int tabIndex) {
        switchTab(tabIndex, "default", "none");
    }

    /**
     * Shows the tab and hands tabPage to its fragment; does nothing for a tab not in the bar.
     */
    public void switchTab(int tabIndex, String tabPage, String source) {
        // Unlike openPersonalPage and openPushCenter, this offers no fallback page for a missing
        // tab.
        BaseTab tab = tabs.get(tabIndex);
        if (tab == null) {
            return;
        }
        resetToMain();
        tab.onTabSelected(tabPage == null ? "default" : tabPage, source);
    }

    public boolean hasTab(int tabIndex) {
        return tabs.containsKey(tabIndex);
    }

    /** Highlights the tab's button and makes it the current tab. */
    public void selectTab(int tabIndex) {
        // The name is derived here so that currentTabName always matches currentTabIndex.
        currentTabIndex = tabIndex;
        currentTabName = AppUtils.getTabName(tabIndex);
        // Every button is redrawn, which clears the old highlight and sets the new one. The index
        // 8 button is not in tabs, so it keeps its unselected look.
        for (BaseTab tab : tabs.values()) {
            boolean selected = tab.tabIndex == tabIndex;
            if (tab.icon != null) {
                tab.icon.setImageDrawable(ThemeUtils.getThemeIcon(tab.tabIndex, this, themeIndex, selected));
            }
            if (tab.container != null) {
                TextView title = tab.container.findViewById(R.id.main_tab_item_title_tv);
                title.setTextColor(ThemeUtils.getTextColor(this, selected));
            }
        }
    }

    /**
     * Compared by identity against each tab's fragment, so a new instance of a tab's fragment
     * class is treated as a page.
     */
    private boolean isTabFragment(Fragment fragment) {
        for (BaseTab tab : tabs.values()) {
            if (tab.fragment == fragment) {
                return true;
            }
        }
        return false;
    }

    private void pushPage(Fragment fragment, boolean animate) {
        if (fragment == null) {
            return;
        }
        // The current top, page or tab, is hidden rather than removed, so goBack can show it
        // again.
        Fragment below = getCurrentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // A tab added by a transaction still pending (a link handled at start) is hidden too.
        if (below != null) {
            transaction.hide(below);
        }
        transaction.add(R.id.main_fragment_container_fl, fragment);
        transaction.commitAllowingStateLoss();
        // The stack is updated right after the commit call, so getCurrentFragment already returns
        // the new page even though the transaction runs later.
        pageStack.add(fragment);
        if (fragment instanceof ActionFragment) {
            ((ActionFragment) fragment).active = true;
        }
        updateOverlay();
    }

    private void updateOverlay() {
        Fragment top = getCurrentFragment();
        // overlay is set only when a page is open and is an ActionFragment. A plain Fragment on
        // top leaves it null, while topFragment still points at it.
        overlay = !pageStack.isEmpty() && top instanceof ActionFragment ? (ActionFragment) top : null;
        topFragment = top;
        refreshHeader();
    }

    // ---- page factories ----

    public VectorFragment getVectorFragment() {
        // Each factory opens the new page at once and returns it, so the caller holds an instance
        // already on the stack.
        VectorFragment fragment = new VectorFragment();
        openFragment(fragment, true);
        return fragment;
    }

    public InterestFragment getInterestFragment() {
        InterestFragment fragment = new InterestFragment();
        openFragment(fragment, true);
        return fragment;
    }

    public VectorResultFragment getVectorResultFragment() {
        VectorResultFragment fragment = new VectorResultFragment();
        openFragment(fragment, true);
        return fragment;
    }

    public ChannelInfoFragment openChannelInfo(Show show, String videoId) {
        // A null show leaves channelRef at the fragment's default, so only the video id is passed.
        ChannelInfoFragment fragment = new ChannelInfoFragment();
        fragment.channel = show;
        if (show != null) {
            fragment.channelRef = show.id;
        }
        fragment.pendingPlayId = videoId;
        openFragment(fragment, true);
        return fragment;
    }

    public ChannelInfoFragment openChannelInfo(String channelId, String videoId) {
        ChannelInfoFragment fragment = new ChannelInfoFragment();
        fragment.channelRef = channelId;
        fragment.pendingPlayId = videoId;
        openFragment(fragment, true);
        return fragment;
    }

    public void openLocalDataPage(int target) {
        openFragment(LocalDataFragment.newInstance(target), true);
    }

    /** The personal page opens as its tab when the bar has one, else over the tabs. */
    public void openPersonalPage() {
        // With tab 9 in the bar, the personal tab is selected instead of a personal page being
        // stacked over the tabs.
        BaseTab tab = tabs.get(9);
        if (tab != null) {
            switchTab(9);
        } else {
            openFragment(new PersonalFragment(), true);
        }
    }

    public void openPushCenter() {
        // The same rule applies to the push center, with index 11.
        BaseTab tab = tabs.get(11);
        if (tab != null) {
            switchTab(11);
        } else {
            openFragment(new PushCenterFragment(), true);
        }
    }

    public void openPushSettings() {
        openFragment(new NotificationSettingsFragment(), true);
    }

    public void openThemeStore() {
        openFragment(new ThemeStoreFragment(), true);
    }

    /**
     * Opens the giveaway page of the giveaway SDK for this build's country.
     */
    public void openFenneTia(boolean fromPersonal, String from) {
        String country = "us";
        if ("live.free.tv".contains("_jp")) {
            country = "jp";
        } else if ("live.free.tv".contains("_tw")) {
            country = "tw";
        }
        // The impression is logged before the duplicate check below, so a repeated request still
        // logs one.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageType", "fennetia");
        data.put("from", fromPersonal ? "personal" : from);
        TvAnalytics.logPageImpression(this, data);
        // A missing "adUnitIds" array gives an empty list.
        JSONArray adUnits = FenneTiaManager.getSettings(this).optJSONArray("adUnitIds");
        List<String> adUnitIds = new ArrayList<>();
        if (adUnits != null) {
            for (int i = 0; i < adUnits.length(); i++) {
                adUnitIds.add(adUnits.optString(i));
            }
        }
        Fragment fragment = FenneTiaSdk.getFragment(this, "freetv", country, adUnitIds, FenneTiaManager.getInstance(), null, null);
        // A link to the giveaway page while it is open keeps that page; a second one would make
        // each entry it is asked for twice.
        Fragment top = getCurrentFragment();
        // The check compares classes and looks only at the top, so a page of the same class lower
        // in the stack does not block a new one.
        if (top != null && top.getClass() == fragment.getClass()) {
            return;
        }
        pushPage(fragment, true);
    }

    // ---- traces ----

    /**
     * The trace of the page on screen. Called off the main thread too, so it reads no view.
     */
    public TabTrace getCurrentTabTrace() {
        // topFragment is read once into a local, so a concurrent update cannot change it between
        // the checks.
        Fragment top = topFragment;
        if (top instanceof VectorPagerFragment) {
            VectorPagerFragment pager = (VectorPagerFragment) top;
            List<VectorFragment> pages = pager.fragments;
            int index = pager.currentTab;
            // An index outside the pager's list, such as -1, falls through to the default trace.
            if (index >= 0 && index < pages.size()) {
                return pages.get(index).getState();
            }
        } else if (top instanceof VectorFragment) {
            return ((VectorFragment) top).getState();
        }
        // The default trace carries only the current tab name.
        TabTrace trace = new TabTrace();
        trace.tab = currentTabName;
        return trace;
    }

    public TabInfo getCurrentTab() {
        // A new snapshot is built on each call; it does not follow later tab changes.
        return new TabInfo(currentTabIndex, currentTabName);
    }

    // ---- refresh hooks ----

    /** Calls notifyAction on every added tab fragment and open page of the given kinds. */
    private void notifyPages(Class<?>... kinds) {
        // Posted to the UI thread so callers on any thread can use it; the open pages and every
        // tab fragment are gathered into a fresh list there.
        runOnUiThread(() -> {
            List<Fragment> pages = new ArrayList<>(pageStack);
            for (BaseTab tab : tabs.values()) {
                pages.add(tab.fragment);
            }
            for (Fragment page : pages) {
                // Null tab fragments, pages that are not ActionFragments, and fragments not yet
                // added are skipped.
                if (!(page instanceof ActionFragment) || !page.isAdded()) {
                    continue;
                }
                for (Class<?> kind : kinds) {
                    if (kind.isInstance(page)) {
                        ((ActionFragment) page).notifyAction();
                        // A page that matches several kinds is notified only once.
                        break;
                    }
                }
            }
        });
    }

    public void refreshFavorites() {
        notifyPages(LibraryFragment.class, LocalDataFragment.class, PersonalFragment.class);
        refreshFavoriteBadge();
    }

    /** The library tab counts the favourites with new videos. */
    public void refreshFavoriteBadge() {
        runOnUiThread(() -> {
            // Index 1 is the slot createTab fills with a LibraryTab; without it, no count is made.
            BaseTab tab = tabs.get(1);
            if (tab == null) {
                return;
            }
            JSONArray favorites = LocalDataStore.getFavorites(this);
            // Example: three favourites with newVideoCount 0, 2 and 5 give a badge of 2; a missing
            // or non-object entry adds nothing.
            int count = 0;
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject favorite = favorites.optJSONObject(i);
                if (favorite != null && favorite.optInt("newVideoCount") > 0) {
                    count++;
                }
            }
            tab.setBadgeCount(count);
        });
    }

    private void refreshPushBadge() {
        // Both the index 11 and index 12 tabs take the unread count. showBadge is called only when
        // the count is above 0, and nothing here hides a badge that is already showing.
        int unread = PushManager.getUnreadCount(this);
        for (int tabIndex : new int[] {11, 12}) {
            BaseTab tab = tabs.get(tabIndex);
            if (tab != null) {
                tab.setBadgeCount(unread);
                if (unread > 0) {
                    tab.showBadge();
                }
            }
        }
        BaseTab me = tabs.get(9);
        if (me != null) {
            ((PersonalFragment) me.fragment).setNotificationBadge(unread);
        }
        // The app bar badge appears only when there are unread messages and the push center icon
        // is visible, so it stays hidden when the settings turn that icon off.
        mAppBarPushCenterBadgeTextView.setText(String.valueOf(unread));
        mAppBarPushCenterBadgeTextView.setVisibility(unread > 0 && mAppBarPushCenterImageView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void refreshRecentPlayed() {
        notifyPages(LibraryFragment.class, LocalDataFragment.class, PersonalFragment.class);
    }

    public void refreshInterests() {
        notifyPages(InterestFragment.class, LocalDataFragment.class, PersonalFragment.class);
    }

    /** The app bar shows the title of the tab on screen. */
    public void refreshHeader() {
        // Posted to the UI thread so page and tab changes from any thread may call it.
        runOnUiThread(() -> mAppBarTitleTextView.setText(currentTabIndex >= 0 ? AppUtils.getTabTitle(currentTabIndex, this) : ""));
    }

    public void refreshHomeTab() {
        // Skipped when the bar has no tab at index 7 or its fragment is not yet added.
        if (homeTab != null && homeTab.isAdded()) {
            homeTab.notifyAction();
        }
    }

    public void refreshPageState() {
        // Recomputes topFragment from the stack without changing overlay.
        topFragment = getCurrentFragment();
        refreshHeader();
    }

    public void onTabPageSelected() {
        refreshPageState();
    }

    /** The pager shows its own tabs under the app bar, which then needs no shadow. */
    public void onNavigationTabsShown() {
        mAppBarRelativeLayout.setElevation(0);
    }

    public void onNavigationTabsHidden() {
        // Restores a 4 dp shadow, converted to pixels for this screen.
        mAppBarRelativeLayout.setElevation(AppUtils.dpToPx(this, 4));
    }

    /** Blocks tab taps while a check page covers the screen. */
    public void setNavigationEnabled(boolean enabled) {
        canNavigate = enabled;
        // The bar is dimmed to half opacity while disabled; the index 8 button's listener also
        // checks canNavigate.
        mTabBarLinearLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    public void showAppBar() {
        // Moves the bar back at once, where resetAppBar slides it back over 200 ms.
        mAppBarRelativeLayout.setVisibility(View.VISIBLE);
        mAppBarRelativeLayout.setTranslationY(0);
    }

    public void resetAppBar() {
        mAppBarRelativeLayout.animate().translationY(0).setDuration(200).start();
    }

    public void onTabReselected() {
        resetAppBar();
    }

    public void onTabScrolledToTop() {
        resetAppBar();
    }

    // ---- settings / location ----

    /** The zip code or prefectures changed: the tabs that depend on them reload. */
    public void onUserLocationChanged() {
        notifyPages(VectorPagerFragment.class);
    }

    public void onPrefecturesSelected(String prefectureNames) {
        // The names are not read; every pager page reloads, as for any location change.
        onUserLocationChanged();
    }

    /** Another country has other channels, so the page is built again. */
    public void onCountryChanged() {
        // recreate runs onDestroy and then onCreate again, which rebuilds the tabs from the
        // settings.
        recreate();
    }

    public void onSettingsReset() {
        resetAppBar();
    }

    /** Shows the page once in the theme, without saving it. */
    public void previewTheme(int themeId) {
        // Stored in the static field so the onCreate after recreate applies it, then clears it and
        // opens the theme store.
        previewThemeIndex = themeId;
        recreate();
    }

    public void shareApp() {
        JSONObject appInfo = AppPrefs.getAppInfo(this);
        // Falls back to the bundled share message when the app info has none.
        String text = appInfo.optString("shareMessage", getString(R.string.share_msg));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Request code 1003 is matched in onActivityResult to clear the leave-for-sharing flag.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.share_title)), 1003);
    }

    // ---- points ----

    public void selectRedeemOption(int option) {
        openFragment(PointRedeemFragment.newInstance(option), true);
    }

    /** 0 opens the points history, 1 the redeem page. */
    public void switchPointsPage(int page) {
        // A points page already on top is closed first, so switching between the two replaces it
        // instead of stacking a second one.
        if (getCurrentFragment() instanceof PointHistoryFragment || getCurrentFragment() instanceof RewardCampaignFragment) {
            goBack();
        }
        // Any value other than 0 takes the second branch.
        if (page == 0) {
            openFragment(new PointHistoryFragment(), true);
        } else {
            openFragment(new RewardCampaignFragment(), true);
        }
    }

    public void inviteFriends() {
        openFragment(new InvitationCodeFragment(), true);
    }

    // ---- player ----

    /**
     * mode is a mask of the system bars to show: 1 status bar, 2 navigation bar. Bars are hidden
     * only while the player fills a landscape screen.
     */
    public void setSystemUiMode(int mode) {
        View decor = getWindow().getDecorView();
        // Example: mode 0 in landscape adds the fullscreen, hide-navigation and immersive-sticky
        // flags. Mode 3, or any mode in portrait, leaves only LAYOUT_STABLE, so both bars show.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (playerContainer.isLandscape()) {
            if ((mode & 1) == 0) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if ((mode & 2) == 0) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    /** True while the screen is mirrored to a presentation display and mirroring is allowed. */
    public boolean isScreenMirroring() {
        // The preference is checked first, so no display lookup is made while mirroring is not
        // allowed.
        if (!AppPrefs.canUseScreenMirror(this)) {
            return false;
        }
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        return displayManager != null
                && displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    @Override
    public void onPlayerOpened() {
        // Clearing the flag lets onPlayerClosed act on the next close.
        playerClosed = false;
        playerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showShrinkTip(View view) {
        // The tip appears as a snackbar, and the spotlight is then recorded as shown.
        SnackbarHelper.getInstance().show(this, SnackbarHelper.TYPE_REWARD, getString(R.string.spotlight_shrink_player_title), 0);
        AppPreferences.setShownExpandPlayerSpotlight(this, true);
    }

    /**
     * The container reports a close both to its listener and to this page, so the second call
     * does nothing.
     */
    @Override
    public void onPlayerClosed() {
        if (playerClosed) {
            return;
        }
        playerClosed = true;
        playerContainer.setVisibility(View.GONE);
        autoplayFullscreenCover.setVisibility(View.GONE);
        // Mode 3 brings back both system bars after a landscape session.
        setSystemUiMode(3);
        refreshRecentPlayed();
        // At most one dialog follows a close. The scheme dialog comes first, and the points enter
        // dialog shows only when the campaign is enabled and the dialog is due; neither shows
        // while the page is finishing.
        if (!isFinishing() && AppUtils.shouldShowSchemeDialog(this)) {
            new SchemeDialog(this).show();
            AppUtils.markSchemeDialogShown(this);
        } else if (!isFinishing() && rewardCampaignEnabled && PointsStore.shouldShowEnterDialog(this)) {
            PointsStore.createEnterDialog(this).show();
        }
    }

    @Override
    public void onPlayerShrunk() {
        // A shrunk player no longer fills the screen, so both bars return.
        setSystemUiMode(3);
    }

    @Override
    public void onPlayerExpanded() {
        overlayState.isShowing = false;
    }

    @Override
    public void onVideoCued() {
    }

    @Override
    public void onVideoStarted() {
        // Once true, inForeground stays true here; otherwise it becomes true when the window has
        // focus.
        playerContainer.inForeground = hasWindowFocus() || playerContainer.inForeground;
    }

    @Override
    public void onLandscape() {
        // Mode 0 hides both bars, which setSystemUiMode does only in landscape.
        setSystemUiMode(0);
    }

    @Override
    public void onPortrait() {
        setSystemUiMode(3);
    }

    @Override
    public void onPlaybackFailed() {
    }

    @Override
    public void onEpisodeChanging() {
    }

    // ---- events ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowingDialogEvent event) {
        overlayState.isShowing = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DialogShownEvent event) {
        overlayState.isShowing = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsClosedEvent event) {
        overlayState.isShowing = false;
    }

    /**
     * The first favourite points the user at the library tab, once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavoriteChangedEvent event) {
        // The preference is written before the snackbar shows, so later favourite changes never
        // show it again.
        if (AppPreferences.getShownFavoriteSpotlight(this)) {
            return;
        }
        AppPreferences.setShownFavoriteSpotlight(this, true);
        BaseTab tab = tabs.get(1);
        if (tab != null) {
            tab.showBadge();
        }
        SnackbarHelper.getInstance().show(this, SnackbarHelper.TYPE_FAVORITE, null, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        playerContainer.setCommentButtonBadgeCount(event.count);
    }

    /**
     * A reported comment or blocked user leaves the player's comment list at once. The list is
     * filtered again after the blacklist is written, which the local thread does in order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentReportedEvent event) {
        // The outer runnable runs on the local thread, so the refresh, which touches views, is
        // sent back to the UI thread.
        LocalDataStore.postToLocalThread(() -> runOnUiThread(() -> playerContainer.mInfoView.infoPagesController.refresh()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemindersChangedEvent event) {
        // Reminder changes reload the same kinds of pages as refreshFavorites.
        notifyPages(LibraryFragment.class, LocalDataFragment.class, PersonalFragment.class);
    }

    /**
     * Sticky, so registering in onCreate delivers the last posted event at once, after setupTabs
     * has built the badges it updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(HistoryChangedEvent event) {
        refreshPushBadge();
    }
}
