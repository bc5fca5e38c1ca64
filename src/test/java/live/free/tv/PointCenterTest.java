/*
 * Robolectric tests of pages reached from the Me tab: the points center with its daily login
 * claim, the invitation code page, and notification settings. Each step is checked against the
 * local server by calling its service endpoint as a given uuid, so the tests see stored points and
 * push settings as the server holds them. Before each test, the static cache in SettingsCache is
 * cleared by reflection, so each test starts as a new install with a user the server has not seen.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import live.free.tv.fragments.InvitationCodeFragment;
import live.free.tv.fragments.NotificationSettingsFragment;
import live.free.tv.fragments.PointCenterFragment;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.SettingsCache;

/** The old points center from the Me tab: daily login, a friend's invitation code, push settings. */
@RunWith(RobolectricTestRunner.class)
public class PointCenterTest {

    /**
     * Started once per class; every test here reads its results back from this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** A new install: no settings of an earlier test's user, so each test is a new user of the server. */
    @Before
    public void newInstall() throws Exception {
        // The private static field is made accessible and set to null; a static field needs no
        // instance, hence the null first argument.
        Field cache = SettingsCache.class.getDeclaredField("settingsCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** The server's answer to a call made as the given user. */
    static JSONObject call(String uuid, String funcs) throws Exception {
        // funcs names the server function and uuid the user; the reply nests the result under the
        // function's name, e.g. funcs=getPointsInfo returns {"getPointsInfo":{...}}, which this
        // method returns.
        URL url = new URL(System.getProperty("server.origin") + "/service?funcs=" + funcs + "&uuid=" + uuid);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(funcs);
        }
    }

    /** The Me tab, then the view with the given id on it clicked. */
    static MainPage openFromMe(int id) {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        main.tabs.get(9).container.performClick();
        View[] row = new View[1];
        // The row is kept in an array so the wait can hand it back; it must be both found and
        // shown before the click.
        assertTrue(AppRun.waitFor(() -> main.tabs.get(9).fragment.getView() != null
                && (row[0] = main.tabs.get(9).fragment.getView().findViewById(id)) != null && row[0].isShown()));
        row[0].performClick();
        return main;
    }

    static String text(MainPage main, int id) {
        View view = main.getCurrentFragment().getView();
        // Null when the current fragment has no view yet; the view at the given id is assumed to
        // be a TextView.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pointCenterClaimsTheDailyLoginOncePerDay() throws Exception {
        MainPage main = openFromMe(R.id.fragment_personal_vc_earn_point_tv);
        // The first visit of a new user must record login day 1 and show 110 points.
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PointCenterFragment
                && AppPrefs.getUserContinueLoginDay(main) == 1 && "110".equals(text(main, R.id.fragment_point_center_point_tv))));
        ViewGroup calendar = main.getCurrentFragment().getView().findViewById(R.id.fragment_point_center_daily_login_calendar_ll);
        // The daily login calendar holds seven child views.
        assertEquals(7, calendar.getChildCount());

        // A second visit the same day: the claim is refused and the points stay.
        main.goBack();
        // Reopens the points center from the Me tab fragment, which goBack has made current again.
        main.tabs.get(9).fragment.getView().findViewById(R.id.fragment_personal_vc_earn_point_tv).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PointCenterFragment && main.getCurrentFragment().isResumed()));
        // A condition that never holds only lets time pass, so any second claim request can finish
        // before the checks below.
        AppRun.waitFor(() -> false);
        assertEquals("110", text(main, R.id.fragment_point_center_point_tv));
        // Both the label and the server must still hold 110, and the login day must still be 1.
        assertEquals(110, call(AppPrefs.getUniqueUuid(main), "getPointsInfo").getInt("points"));
        assertEquals(1, AppPrefs.getUserContinueLoginDay(main));
    }

    @Test
    public void friendsInvitationCodeRewardsBothUsers() throws Exception {
        // The friend's code comes straight from the server, which creates the invitation info for
        // friend-uuid when asked.
        String friendCode = call("friend-uuid", "getInvitationInfo").getString("code");
        MainPage main = openFromMe(R.id.fragment_personal_vc_earn_point_tv);
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PointCenterFragment));
        main.getCurrentFragment().getView().findViewById(R.id.fragment_point_center_share_invitation_code_button_tv).performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof InvitationCodeFragment
                && main.getCurrentFragment().getView() != null));
        View page = main.getCurrentFragment().getView();
        EditText code = page.findViewById(R.id.invitation_code_et);
        View enter = page.findViewById(R.id.invitation_code_input_btn_rl);
        assertTrue(page.findViewById(R.id.invitation_code_input_ll).isShown());

        // An unknown code must be refused with the invalid code toast, leaving the input visible
        // for the valid code that follows.
        code.setText("NO-SUCH-CODE");
        enter.performClick();
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.input_invalid_invitation_code).equals(ShadowToast.getTextOfLatestToast())));

        code.setText(friendCode);
        enter.performClick();
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.input_friends_invitation_code_success).equals(ShadowToast.getTextOfLatestToast())));
        // After success the input area is hidden, so a code can be entered only once.
        assertFalse(page.findViewById(R.id.invitation_code_input_ll).isShown());
        // If this user starts at the 110 that opening the center gives a new user, the code adds
        // 30 here, giving 140; the friend's stored balance must reach 150.
        assertEquals(140, call(AppPrefs.getUniqueUuid(main), "getPointsInfo").getInt("points"));
        assertEquals(150, call("friend-uuid", "getPointsInfo").getInt("points"));
    }

    @Test
    public void switchingAPushGroupOffReachesTheServer() throws Exception {
        MainPage main = openFromMe(R.id.fragment_personal_notification_settings_ll);
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof NotificationSettingsFragment
                && main.getCurrentFragment().getView() != null));
        ViewGroup groups = main.getCurrentFragment().getView().findViewById(R.id.notification_settings_push_ref_groups_ll);
        assertTrue(groups.isShown() && groups.getChildCount() > 0);
        // The first group's switch starts on; one click turns it off before leaving the page.
        Switch first = groups.getChildAt(0).findViewById(R.id.listitem_choice_switch);
        assertTrue(first.isChecked());
        first.performClick();
        main.goBack();
        String uuid = AppPrefs.getUniqueUuid(main);
        assertTrue(AppRun.waitFor(() -> {
            try {
                // Calls updateUserPushSettings with no settings to read what the server stores;
                // group_news must be present and false, and a failed call counts as not yet.
                JSONObject stored = call(uuid, "updateUserPushSettings").getJSONObject("pushSettings").optJSONObject("pushRefGroups");
                return stored != null && stored.has("group_news") && !stored.getBoolean("group_news");
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
