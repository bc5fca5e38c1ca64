/*
 * Launch tests for the app's start against the local server. They cover the first launch's tab
 * bar, tab switching, scheme and web links, onboarding with chosen interests, the first start's
 * registration and announcement, and a privacy policy dialog dismissed without a choice. Most
 * tests treat a home or channels feed as loaded once shownRows, which adds up the adapter item
 * counts of visible lists under a view, is above zero. onboardWith walks the onboarding by finding
 * interest tiles by their visible text, then climbing to the view that takes the click.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.synelix.commonlib.IaaManager;

import live.free.tv.fragments.PersonalFragment;
import live.free.tv.tabs.BaseTab;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.LocalDataStore;

/** The start: `mvn test -Dtest=StartTest` launches the app and saves target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Starts the server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void firstLaunchReachesMainPage() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // pageReady has to be true before the tabs are read.
        assertTrue(AppRun.waitFor(() -> main.pageReady));
        // The server's tab order: home, channels, news, search, personal.
        assertEquals(Arrays.asList(7, 0, 3, 5, 9), new ArrayList<>(main.tabs.keySet()));
        List<String> titles = new ArrayList<>();
        // Titles are collected in the same iteration order, so each title lines up with the key at
        // the same position.
        for (BaseTab tab : main.tabs.values()) {
            titles.add(((TextView) tab.container.findViewById(R.id.main_tab_item_title_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Channels", "News", "Search", "Me"), titles);
        // The home tab, key 7, is the current tab after a first launch.
        assertEquals(7, main.currentTabIndex);
        // The screenshot is taken only once the home feed has rows, so it shows content.
        assertTrue("home feed", AppRun.waitFor(() -> shownRows(main.getCurrentFragment().getView()) > 0));
        AppRun.screenshot(main, "main");
    }

    @Test
    public void tappingATabShowsItsPage() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Key 0 is the channels tab.
        BaseTab channels = main.tabs.get(0);
        channels.container.performClick();
        // The switch is complete only when the current fragment is the tab's own fragment and that
        // fragment is visible.
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 0 && main.getCurrentFragment() == channels.fragment
                && channels.fragment.isVisible()));
        assertTrue("channels feed", AppRun.waitFor(() -> shownRows(channels.fragment.getView()) > 0));
        AppRun.screenshot(main, "channels");
    }

    @Test
    public void schemeLinkOpensItsTab() {
        // This link names the search tab, key 5.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=tab&page=search"));
        MainPage main = AppRun.launch(link);
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 5 && main.getCurrentFragment() == main.tabs.get(5).fragment));
        // A link that arrives while the page is running switches to news, key 3, without a new
        // launch.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=tab&page=news")));
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 3 && main.getCurrentFragment() == main.tabs.get(3).fragment));
        // A web link to the site's root names no channel: the page stays as it is.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tv-app.example/")));
        // The same news tab must still be current after the root web link.
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 3 && main.getCurrentFragment() == main.tabs.get(3).fragment));
    }

    @Test
    public void homeFillsAfterOnboardingWithInterests() {
        // Onboarding picks two interests.
        MainPage main = onboardWith("Food", "Sports");
        assertTrue("home feed", AppRun.waitFor(() -> shownRows(main.getCurrentFragment().getView()) > 0));
        // Exactly the two chosen interests are stored.
        assertEquals(2, LocalDataStore.getInterests(main).length());
        // Onboarding done: the next start goes straight to MainPage.
        MainPage again = AppRun.next(AppRun.start(new Intent(Intent.ACTION_MAIN)), MainPage.class);
        assertTrue("home feed again", AppRun.waitFor(() -> shownRows(again.getCurrentFragment().getView()) > 0));
    }

    @Test
    public void firstStartRegistersAndShowsTheAnnouncement() {
        // The announcement cached before this start is kept, so a change proves that a new one
        // loaded.
        IaaManager.Iaa earlier = IaaManager.cachedIaa;
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // The install is registered once a process, by whichever start comes first.
        assertTrue(AppRun.waitFor(() -> AppRun.server.clientCalls.toString().contains("getconfig")
                && AppRun.server.clientCalls.toString().contains("register")));
        // The server's announcement shows, and the Me tab then offers it again.
        assertTrue(AppRun.waitFor(() -> IaaManager.cachedIaa != earlier && IaaManager.cachedIaa.isLoaded()));
        // Key 9 is the Me tab.
        main.tabs.get(9).container.performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PersonalFragment && main.getCurrentFragment().isVisible()));
        TextView announcement = main.getCurrentFragment().getView().findViewById(R.id.fragment_personal_announcement_tv);
        // The announcement entry must be shown, not merely present in the layout.
        assertTrue(announcement.isShown());
        assertEquals("What's new", announcement.getText().toString());
        // A push carrying an announcement id, tapped while the page runs, shows that announcement.
        IaaManager.Iaa shown = IaaManager.currentIaa;
        // The extra holds JSON whose "data" value is itself a JSON string carrying iaaId 1, so it
        // is parsed twice.
        main.onNewIntent(new Intent().putExtra("remotePushData", "{\"data\":\"{\\\"iaaId\\\":1}\"}"));
        // A different announcement, loaded, proves the push's one was shown.
        assertTrue(AppRun.waitFor(() -> IaaManager.currentIaa != shown && IaaManager.currentIaa.isLoaded()));
    }

    @Test
    public void homeFillsAfterThePrivacyPolicyWasLeftWithoutClosingIt() {
        // A first install: the privacy notice shows.
        AppPreferences.setPrivacyDisclaimerRead(RuntimeEnvironment.getApplication(), false);
        // Clearing the read flag makes this start behave as a first install and show the privacy
        // notice.
        Activity init = AppRun.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Declining the notice opens the policy in its own dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_tv).performClick();
        // The policy's window goes without a cancel, as when the phone turns.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // dismiss(), not cancel(), so no cancel listener runs, as when the screen rotates.
        policy.dismiss();
        // The start activity is finished with the policy left undecided.
        init.finish();
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // A fresh launch must still fill the home feed.
        assertTrue("home feed", AppRun.waitFor(() -> shownRows(main.getCurrentFragment().getView()) > 0));
    }

    /** The tappable tile that shows the text. */
    /** Walks the onboarding from a first start, picking the given interests, to MainPage. */
    static MainPage onboardWith(String... interests) {
        // AppRun.onboarding starts from a first start and returns the onboarding screen.
        Activity onboarding = AppRun.onboarding(new Intent(Intent.ACTION_MAIN));
        View action = onboarding.findViewById(R.id.onboarding_action_tv);
        // The first press of the action moves on to the interests page.
        action.performClick();
        View page = onboarding.getWindow().getDecorView();
        // Waits until the first interest's tile is findable, which means the interests have loaded
        // and are shown.
        assertTrue(AppRun.waitFor(() -> tile(page, interests[0]) != null));
        for (String interest : interests) {
            // Each interest must have a tile; a missing one makes tile return null and the click
            // throw NullPointerException.
            tile(page, interest).performClick();
        }
        // The second press of the action finishes the onboarding with the chosen interests.
        action.performClick();
        return AppRun.next(onboarding, MainPage.class);
    }

    /**
     * Searches depth first in child order and returns the first match.
     */
    private static View tile(View view, String text) {
        // Only a shown TextView with exactly this text counts; contentEquals compares characters,
        // so styled text still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            // Climbs to the nearest view with a click listener, which is the matched view itself
            // if it has one.
            while (view != null && !view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Folding the instanceof check into the loop condition makes a non-group view fall through
        // to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Items in the lists shown under the view. */
    static int shownRows(View view) {
        // Counts adapter items, not rows laid out on screen, so off-screen items count too.
        int rows = 0;
        // A hidden RecyclerView, or one with no adapter, adds nothing of its own.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            rows += ((RecyclerView) view).getAdapter().getItemCount();
        }
        // Recursion carries on into the children, so nested lists add up: a shown list of 5 items
        // holding shown lists of 10 gives 5 + 5 × 10 = 55.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += shownRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }
}
