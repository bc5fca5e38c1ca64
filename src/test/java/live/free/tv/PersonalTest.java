/*
 * Robolectric tests that launch MainPage against a local test server, open the tab at index 9 (the
 * Me page, PersonalFragment), and drive it by clicking views and polling with AppRun.waitFor until
 * the expected fragment or text appears. The points helper asks the server directly, using the
 * same base URL the app builds, so the tests can compare what the screen shows with what the
 * server holds. The shows helper searches a view tree for visible text, including ListView rows
 * built from the adapter. The tests cover favourites, the unread push badge, buying and applying
 * themes against a point balance, and the sleep alarm.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import live.free.tv.classes.ApiClient;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.SchemeDialog;
import live.free.tv.fragments.ChannelInfoFragment;
import live.free.tv.fragments.LocalDataFragment;
import live.free.tv.fragments.NotificationSettingsFragment;
import live.free.tv.fragments.PersonalFragment;
import live.free.tv.push.PushManager;
import live.free.tv.push.TvFirebaseMessagingService;
import live.free.tv.theme.ThemeStoreFragment;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;

/** The Me tab, favourites and the theme store, driven from the start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * Starts the local server once for the whole class, before any test launches the app; the
     * tests read points from it and the app talks to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Returns null when the root is null, so waitFor conditions can probe a fragment whose view is
     * not built yet without throwing.
     */
    private static View find(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    private static int points(MainPage main) throws Exception {
        // ApiClient.buildBaseUrl identifies this app instance to the server, so the call reads
        // this user's points; the reply nests each function's result under its name, e.g.
        // {"getPointsInfo":{"points":110}} gives 110.
        URL url = new URL(ApiClient.buildBaseUrl(main) + "&funcs=getPointsInfo");
        // try-with-resources closes the stream even when reading or JSON parsing throws.
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("getPointsInfo").getInt("points");
        }
    }

    private static MainPage openMe() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // A click only starts the fragment transaction, so the wait below needs both the right
        // fragment type and visibility before the page's views are used.
        main.tabs.get(9).container.performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment
                && main.getCurrentFragment().isVisible()));
        return main;
    }

    @Test
    public void meTabShowsServerPointsAndItsEntries() throws Exception {
        MainPage main = openMe();
        View page = main.getCurrentFragment().getView();
        // The favourite is added straight to the store after the page is already built, so the
        // wait below checks that this same page view shows its more row for it.
        LocalDataStore.addFavorite(main, new Show(new JSONObject(
                "{\"type\":\"channel\",\"_id\":\"news24\",\"ref\":\"news24\",\"mainTitle\":\"News 24\"}")), "test");
        assertTrue(AppRun.waitFor(() -> find(page, R.id.vectoritem_divider_more_cl) != null
                && find(page, R.id.vectoritem_divider_more_cl).isShown()));
        // The more row opens the favourites list, which must show the channel just added.
        find(page, R.id.vectoritem_divider_more_cl).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof LocalDataFragment
                && shows(main.getCurrentFragment().getView(), "News 24")));
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment));
        // Read only after coming back, so the label is compared with the server's current value as
        // a decimal string, e.g. 110 must read "110".
        int serverPoints = points(main);
        assertTrue(AppRun.waitFor(() -> find(page, R.id.fragment_personal_vc_points_tv) != null
                && ((TextView) find(page, R.id.fragment_personal_vc_points_tv)).getText().toString().equals(String.valueOf(serverPoints))));

        // The notification settings row and then the change theme link must each open their own
        // fragment; back returns to the Me page in between.
        find(page, R.id.fragment_personal_notification_settings_ll).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof NotificationSettingsFragment));
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment));

        find(main.getCurrentFragment().getView(), R.id.fragment_personal_vc_change_theme_tv).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof ThemeStoreFragment));
    }

    @Test
    public void meTabOffersMoreInterestsAfterOnboardingWithOne() {
        // Onboarding with a single interest, Food, should leave the Me page offering to add more
        // interests, with its settings circle visible.
        MainPage main = StartTest.onboardWith("Food");
        main.tabs.get(9).container.performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment
                && shows(main.getCurrentFragment().getView(), main.getString(R.string.message_interests_add_more))));
        assertTrue(find(main.getCurrentFragment().getView(), R.id.carouselitem_circle_settings_iv).isShown());
    }

    @Test
    public void mePageCountsUnreadPushesWhenTheBarHasNoPushCenter() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Turning off shouldShowPushCenter in the saved action bar settings makes the Me page
        // badge the place where unread pushes are counted.
        TabSettings.saveActionBarSettings(main, new JSONObject().put("shouldShowPushCenter", false));
        main.tabs.get(9).container.performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment && main.getCurrentFragment().isVisible()));
        TextView badge = (TextView) find(main.getCurrentFragment().getView(), R.id.fragment_personal_push_center_badge_tv);
        Bundle data = new Bundle();
        data.putString("title", "Breaking news");
        data.putString("body", "Watch the headlines");
        // Builds the messaging service with Robolectric and hands it a RemoteMessage made from a
        // Bundle with a title and body, so no Firebase connection is involved.
        Robolectric.buildService(TvFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The footer row may lie below the screen: the badge is set visible with the count.
        assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE && PushManager.getUnreadCount(main) > 0
                && badge.getText().toString().equals(String.valueOf(PushManager.getUnreadCount(main)))));
    }

    @Test
    public void favouriteChannelShowsOnTheFavouritesPageUntilRemoved() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Deep link to the channel info page, as a scheme URI from outside would route it; the
        // action button must be shown before it is clicked.
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=page&page=channelInfo&channelId=cookingtime"));
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof ChannelInfoFragment
                && find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll) != null
                && find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll).isShown()));
        // The first click on the action button makes the channel a favourite.
        find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll).performClick();

        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=page&page=favorite"));
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof LocalDataFragment));
        View page = main.getCurrentFragment().getView();
        assertTrue(AppRun.waitFor(() -> shows(page, "Cooking Time")));
        // With one favourite, the empty state view must be gone.
        assertEquals(View.GONE, find(page, R.id.fragment_local_data_empty_rl).getVisibility());

        // Reopening the same channel and clicking the action button again takes the favourite
        // away.
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=page&page=channelInfo&channelId=cookingtime"));
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof ChannelInfoFragment
                && find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll) != null
                && find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll).isShown()));
        find(main.getCurrentFragment().getView(), R.id.fragment_channel_info_action_button_ll).performClick();
        // Back returns to the favourites page; the old page view is checked, so it must refresh to
        // show the empty view and drop the channel.
        main.onBackPressed();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof LocalDataFragment
                && find(page, R.id.fragment_local_data_empty_rl).isShown() && !shows(page, "Cooking Time")));
    }

    @Test
    public void boughtThemeSpendsPointsAndAppliesWhileDearOneIsRefused() throws Exception {
        MainPage main = openMe();
        find(main.getCurrentFragment().getView(), R.id.fragment_personal_vc_change_theme_tv).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof ThemeStoreFragment));
        ListView list = (ListView) find(main.getCurrentFragment().getView(), R.id.fragment_theme_store_lv);
        // The balance before any purchase; both cases below are measured against it.
        int before = points(main);

        // themeUSA costs 1000: refused, nothing spent.
        int usa = ThemeUtils.indexOf("themeUSA");
        // Rows are built from the adapter rather than taken from the list's children, so a row can
        // be clicked whether or not the list has laid it out.
        list.getAdapter().getView(usa, null, list).findViewById(R.id.listitem_theme_buy_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        main.getString(R.string.dialog_not_enough_point_to_unlock_title))));
        ShadowDialog.getLatestDialog().dismiss();
        // The refused purchase must leave the server balance unchanged.
        assertEquals(before, points(main));

        // Light costs 100: bought on the server, then applied.
        int light = ThemeUtils.indexOf("Light");
        // The row is kept, because the buy click changes this row's buttons and the apply button
        // is then polled on this same view.
        View row = list.getAdapter().getView(light, null, list);
        row.findViewById(R.id.listitem_theme_buy_btn).performClick();
        assertTrue(AppRun.waitFor(() -> row.findViewById(R.id.listitem_theme_apply_btn).getVisibility() == View.VISIBLE));
        // The 100 point price must have been taken on the server, e.g. 110 before leaves 10.
        assertEquals(before - 100, points(main));
        row.findViewById(R.id.listitem_theme_apply_btn).performClick();
        // A condition that never holds only lets time pass, so queued work such as rebuilding the
        // page can run; the result is ignored.
        AppRun.waitFor(() -> false);
        assertEquals(light, AppPrefs.getThemeId(main));
        // The page is built again, in the bought theme.
        MainPage rebuilt = null;
        // Keeps the last resumed MainPage; it must be a different instance from main, showing that
        // applying the theme rebuilt the page.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainPage) rebuilt = (MainPage) activity;
        }
        assertTrue(rebuilt != null && rebuilt != main);
        // The rebuilt page's bar colour must equal the colour the Light style gives when applied
        // to a wrapper around main.
        assertEquals(ThemeUtils.getBarBackgroundColor(new ContextThemeWrapper(main, ThemeUtils.getStyleRes(light))),
                ThemeUtils.getBarBackgroundColor(rebuilt));
        // Light and Dark must differ in bar colour, otherwise the equality above would hold
        // without any theme change.
        assertTrue(ThemeUtils.getBarBackgroundColor(new ContextThemeWrapper(main, ThemeUtils.getStyleRes(light)))
                != ThemeUtils.getBarBackgroundColor(new ContextThemeWrapper(main, ThemeUtils.getStyleRes(ThemeUtils.indexOf("Dark")))));
    }

    @Test
    public void sleepTimerStopsPlaybackAndClosesTheAppWhenItFires() {
        MainPage main = openMe();
        // Starts playing a channel so the sleep timer has playback to stop; back then leaves the
        // player shrunk over the Me page.
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=sportsdaily"));
        assertTrue(AppRun.waitFor(() -> main.playerContainer.isOpened()));
        main.onBackPressed();
        View page = main.getCurrentFragment().getView();
        assertTrue(AppRun.waitFor(() -> find(page, R.id.fragment_personal_sleep_ll) != null));
        // The sleep row opens a dialog with a number field; 5 is entered and confirmed, which
        // schedules the alarm.
        find(page, R.id.fragment_personal_sleep_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText("5");
        dialog.findViewById(R.id.dialog_positive_tv).performClick();

        // Past half an hour of playing, a player closed on a live page shows the scheme promo.
        AppPrefs.setAccumulatedPlayedMinute(main, 31);
        // Instead of waiting for the alarm, every scheduled alarm whose PendingIntent carries the
        // action SleepService is fired at once through Robolectric's shadow.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Checked before firing, so finishing below can only come from the alarm.
        assertFalse(main.isFinishing());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("SleepService".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        // The alarm must both close the player and finish the activity.
        assertTrue(AppRun.waitFor(() -> main.isFinishing() && !main.playerContainer.isOpened()));
        // Although the played minutes set above pass the promo threshold, no scheme promo dialog
        // may show while the app closes.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no promo on the closing app", shown instanceof SchemeDialog);
        }
    }

    /**
     * Hidden views return false, so text inside a hidden subtree never counts; a TextView matches
     * when it contains the text, e.g. "News 24" matches inside "News 24 Live".
     */
    private static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        // Children are searched depth first; a ListView, being a ViewGroup, has its current
        // children searched here too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // Every adapter row is also built and searched, so rows the list has not laid out or
        // scrolled to still count.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) return true;
            }
        }
        return false;
    }
}
