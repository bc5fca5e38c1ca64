/*
 * Robolectric integration tests that run MainPage against a local server started once per class by
 * AppRun. Each test reaches a feature the way the app does, through SchemeRouter deep links, tab
 * switches or ApiClient and RewardPointsApi calls. It then polls with AppRun.waitFor until the
 * fragment views, list adapters or stored preferences reflect the server's answer. The helpers
 * shows, holds and texts search view trees for text, and call queries the server directly to see
 * what it recorded.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.free.tv.classes.ApiClient;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.fragments.ChannelInfoFragment;
import live.free.tv.fragments.SearchFragment;
import live.free.tv.player.InfoView;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.LocalDataStore;

/** The server's answers, as the app's own callers ask for them and show them. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /**
     * A fresh activity is launched before every test, so no test sees another test's screens.
     */
    private MainPage main;

    @BeforeClass
    public static void server() throws Exception {
        // The server starts once for the whole class, before any activity is launched.
        AppRun.startServer();
    }

    @Before
    public void start() {
        main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
    }

    private boolean pageShows(String text) {
        // The current fragment is read again on every poll, because navigation replaces it.
        return AppRun.waitFor(() -> main.getCurrentFragment() != null && shows(main.getCurrentFragment().getView(), text));
    }

    private static boolean shows(View view, String text) {
        // The view itself must be shown on screen; below it, holds only checks that each level is
        // VISIBLE, so children that are not laid out yet still count.
        return view != null && view.isShown() && holds(view, text);
    }

    /** A text view under the view, shown or not yet laid out, holds the text. */
    private static boolean holds(View view, String text) {
        // A GONE or INVISIBLE view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return false;
        // The match uses contains, so an empty search text matches any visible text view.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The texts of a list row, as its adapter builds it. */
    private static String texts(View view) {
        // Each text ends with a newline so that texts of neighbouring views don't join into false
        // matches.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private JSONObject call(String funcs) throws Exception {
        // funcs is appended to the app's own base URL, and the reply is keyed by function name;
        // for funcs=updateUserLibrary the method returns the object under "updateUserLibrary" and
        // throws if that key is missing.
        URL url = new URL(ApiClient.buildBaseUrl(main) + "&funcs=" + funcs);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject(funcs);
        }
    }

    @Test
    public void sectionAndCategoryFeedsFillTheirPages() {
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=section&ref=popular&vectorId=popular"));
        assertTrue(pageShows("Drama Club"));

        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=category&ref=kids&vectorId=kids"));
        assertTrue(pageShows("Kids Fun"));
        // The kids category page must not show News 24, which the assertion expects to come from a
        // different feed.
        assertFalse(shows(main.getCurrentFragment().getView(), "News 24"));
    }

    @Test
    public void channelPageShowsTheChannelAndItsVideos() {
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://navigate?type=page&page=channelInfo&channelId=cookingtime"));
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof ChannelInfoFragment));
        assertTrue(pageShows("Cooking Time"));
        // This assumes the fragment's root is a ViewGroup whose first child is the episode list.
        ListView episodes = (ListView) ((ViewGroup) main.getCurrentFragment().getView()).getChildAt(0);
        assertTrue(AppRun.waitFor(() -> {
            for (int i = 0; i < episodes.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row on every poll, so later
                // data shows up.
                if (texts(episodes.getAdapter().getView(i, null, episodes)).contains("Perfect pancakes")) return true;
            }
            return false;
        }));
    }

    @Test
    public void searchShowsMatchingVideosOnly() {
        main.switchTab(5);
        // The cast fails unless tab 5 holds a SearchFragment.
        SearchFragment search = (SearchFragment) main.tabs.get(5).fragment;
        AppRun.waitFor(() -> search.getView() != null);
        search.search("pancake", false);
        assertTrue(pageShows("Perfect pancakes"));
        // A video that does not match "pancake" must not be on the search page.
        assertFalse(shows(search.getView(), "Sunday roast"));
    }

    @Test
    public void favouriteReachesTheServerAndSurvivesTheLaunchSync() throws Exception {
        Show show = new Show(new JSONObject("{\"type\":\"channel\",\"_id\":\"news24\",\"ref\":\"news24\",\"mainTitle\":\"News 24\"}"));
        LocalDataStore.addFavorite(main, show, "test");
        // A favorite that is not a channel is not sent, yet stays in the store.
        LocalDataStore.addFavorite(main, new Show(new JSONObject("{\"type\":\"video\",\"_id\":\"news24-v1\"}")), "test");
        // A failed request counts as false, so polling goes on until the server holds the channel
        // favourite.
        assertTrue(AppRun.waitFor(() -> {
            try {
                return call("updateUserLibrary").getJSONArray("favorites").toString().contains("news24");
            } catch (Exception e) {
                return false;
            }
        }));
        ApiClient.launchSync(main);
        // The condition never holds and the result is ignored; the call only lets time pass before
        // the favourites are checked.
        AppRun.waitFor(() -> false);
        assertTrue(LocalDataStore.isFavorite(main, "news24"));
        // The video favourite, never sent to the server, must still be stored locally after the
        // launch sync.
        assertTrue(LocalDataStore.isFavorite(main, "news24-v1"));
    }

    @Test
    public void pointsAddUpAndTheHistoryIsStored() throws Exception {
        ApiClient.loadPointsInfo(main);
        assertTrue(AppRun.waitFor(() -> AppPrefs.getPointsInfo(main).optInt("points") == 100));

        ApiClient.rewardPoints(main, "shareApp");
        ApiClient.rewardPoints(main, "unknownAction");
        AppRun.waitFor(() -> false);
        ApiClient.loadPointsInfo(main);
        // shareApp adds 10 and the unknown action adds nothing, so 100 becomes 110.
        assertTrue(AppRun.waitFor(() -> AppPrefs.getPointsInfo(main).optInt("points") == 110));

        // The campaign's history holds its own currency's rewards only.
        RewardPointsApi.claimPointsReward(main);
        assertTrue(AppRun.waitFor(() -> PointsStore.getBalance(main, "gcc2025", "currentBalance") == 10000));
        RewardPointsApi.fetchPointsHistory(main);
        assertTrue(AppRun.waitFor(() -> {
            JSONObject history = PointsStore.getPointsJson(main).optJSONObject("history");
            JSONArray rewards = history == null ? null : history.optJSONArray("rewards");
            // Exactly one reward is expected, for the gcc2025 currency.
            return rewards != null && rewards.length() == 1;
        }));
        assertEquals(10000, PointsStore.getPointsJson(main).optJSONObject("history").optJSONArray("rewards")
                .optJSONObject(0).optJSONObject("reward").optInt("amount"));
    }

    @Test
    public void postedCommentComesBackInTheCommentList() {
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=news24&video=news24-v1"));
        assertTrue(AppRun.waitFor(() -> main.playerContainer.youTubePlayer != null));
        // The player page's script reports ready through AndroidFunction; Robolectric runs no script.
        main.playerContainer.youTubePlayer.onPlayerMessage("onReady", null);
        InfoView info = main.playerContainer.mInfoView;
        // Clicking before the listener is set would do nothing, so the test waits for it first.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.comment_button_rl).hasOnClickListeners()));
        main.findViewById(R.id.comment_button_rl).performClick();
        // The empty text matches as soon as the empty-comment view is shown.
        assertTrue(AppRun.waitFor(() -> shows(info.findViewById(R.id.infopage_comment_empty_tv), "")));
        ListView list = info.findViewById(R.id.infopage_comment_lv);
        // The list's header row sits at adapter position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.infopage_header_empty_message_rl).performClick();
        ((TextView) info.findViewById(R.id.infopage_comment_et)).setText("Great show tonight");
        info.findViewById(R.id.infopage_send_comment_iv).performClick();
        assertTrue(AppRun.waitFor(() -> info.infoPagesController.getCount() == 1
                && texts(info.infoPagesController.getView(0, null, list)).contains("Great show tonight")));

        // Reloaded from the server: the one comment, once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.infopage_page_header_refresh_rl).performClick();
        AppRun.waitFor(() -> false);
        // After the refresh the single posted comment is still counted once, not appended a second
        // time.
        assertEquals(1, info.infoPagesController.getCount());
        assertTrue(texts(info.infoPagesController.getView(0, null, list)).contains("Great show tonight"));
    }
}
