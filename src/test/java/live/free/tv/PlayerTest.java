/*
 * Robolectric tests of the player overlay in MainPage: a home card or an mbfreetv scheme link
 * opens PlayerContainer, back shrinks it, and dragging the shrunk card to the bottom closes it.
 * Robolectric runs no page script, so the tests call onPlayerMessage by hand to play the page's
 * reports, and read the script calls sent to the page from the last URL its shadow loaded. The
 * find, rows and texts helpers pull text from view trees and from adapter-built list rows. The
 * local server holds a comment posted as another user and the analytics events a problem report
 * must reach.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import live.free.tv.classes.SchemeRouter;
import live.free.tv.player.PlayerContainer;
import live.free.tv.push.PushManager;

/** The player overlay, driven from the start: a card or link opens it, back shrinks it, playing leaves a history. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The server is started once for the class; the app and the direct URL calls in the tests both
     * use it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The view under root showing the text, or null. */
    static View find(View view, String text) {
        // Hidden views and their subtrees give null; the first match in depth-first order is
        // returned, so a test can climb from that text view to the clickable card that holds it.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the list's rows, as its adapter builds them. */
    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, so it reflects the adapter's current
            // data rather than a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            // Laid out at the list's width, as the list would when scrolled to it.
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            // Rows are appended in adapter order; texts ends each piece with a newline, so one
            // row's text does not run into the next.
            all.append(texts(row));
        }
        return all.toString();
    }

    static String texts(View view) {
        // Unlike find, visibility is ignored here; each TextView's text is followed by a newline,
        // e.g. two text views "A" and "B" give "A\nB\n", and a view that is neither a TextView nor
        // a group gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** What the player page was last asked to do. */
    static String lastPageCall(PlayerContainer player) {
        // Calls into the player page are made as javascript: URLs, so the last URL Robolectric's
        // shadow recorded is the last script call, e.g. "javascript:remotePage.pauseVideo()".
        return shadowOf(player.youTubePlayer).getLastLoadedUrl();
    }

    @Test
    public void tappingAHomeCardPlaysItsChannelInThePlayerPage() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // A one-element array lets the lambda hand back the view it found, since a lambda can only
        // capture locals that are effectively final.
        View[] title = new View[1];
        assertTrue("home card", AppRun.waitFor(() -> (title[0] = find(main.getCurrentFragment().getView(), "Cooking Time")) != null));
        View card = title[0];
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        // The click lands on the nearest ancestor of the title that has a click listener.
        card.performClick();

        PlayerContainer player = main.playerContainer;
        assertTrue("player opens", AppRun.waitFor(() -> player.isOpened() && player.getVisibility() == View.VISIBLE
                && player.playingChannel != null && "cookingtime".equals(player.playingChannel.id)
                && player.youTubePlayer != null));
        // The page's script reports ready through AndroidFunction; Robolectric runs no script.
        player.youTubePlayer.onPlayerMessage("onReady", null);
        // The episode is read only after onReady, and the first load call must name that id in
        // quotes as the first argument of loadVideoById.
        String episode = player.playingEpisode.id;
        assertTrue(AppRun.waitFor(() -> lastPageCall(player).startsWith("javascript:remotePage.loadVideoById(\"" + episode + "\"")));
        // The channel's episodes, rows of the list under the player.
        // The pager adds its pages on a layout pass, which may come after the video loads.
        ListView[] episodes = new ListView[1];
        // Builds the adapter rows at the list's width and looks for an episode title among them.
        assertTrue("episodes listed", AppRun.waitFor(() -> (episodes[0] = player.mInfoView.findViewById(R.id.infopage_lv)) != null
                && episodes[0].isShown() && rows(episodes[0]).contains("Perfect pancakes")));
    }

    @Test
    public void backShrinksThePlayerAndDraggingTheCardDownClosesIt() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        PlayerContainer player = main.playerContainer;
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=news24&video=news24-v1"));
        // A scheme link with both channel and video opens the player at that episode without any
        // card click.
        assertTrue(AppRun.waitFor(() -> player.isOpened() && player.youTubePlayer != null));
        main.onBackPressed();
        // Back on an open player sets the shrunk flag at once instead of closing it; the card is
        // then shown and the expanded layout hidden.
        assertTrue(player.shrunk);
        View card = main.findViewById(R.id.player_page_shrink_cv);
        // The card must be laid out with a height, because the touch coordinates below come from
        // its position and size.
        assertTrue(AppRun.waitFor(() -> card.isShown() && card.getHeight() > 0));
        assertFalse(main.findViewById(R.id.player_page_expand_cl).isShown());

        long t = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the shrunk card and moves to the bottom edge of its
        // parent.
        float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
        float bottom = ((View) card.getParent()).getHeight();
        // All events share the down time t, so they form one gesture; the move below is sent again
        // on each poll until the closing target shows.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger held at the bottom: the close target turns to "closing" under the card.
        assertTrue(AppRun.waitFor(() -> card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bottom, 0))
                && main.findViewById(R.id.player_shrink_closing_rl).isShown()));
        // Lifting the finger over the closing target must close the player and set it to GONE.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bottom, 0));
        assertTrue(AppRun.waitFor(() -> !player.isOpened() && player.getVisibility() == View.GONE));
    }

    @Test
    public void aPlayedChannelShowsInTheRecentPlaysOfTheMePage() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        main.tabs.get(9).container.performClick();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() == main.tabs.get(9).fragment
                && main.getCurrentFragment().isVisible()));
        ListView me = main.getCurrentFragment().getView().findViewById(R.id.fragment_personal_collection_lv);
        // The Rate this app row shows that the Me page's list has been filled, so the absence of
        // Sports Daily checked next is meaningful.
        assertTrue(AppRun.waitFor(() -> rows(me).contains("Rate this app")));
        assertFalse(rows(me).contains("Sports Daily"));

        PlayerContainer player = main.playerContainer;
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=sportsdaily"));
        assertTrue(AppRun.waitFor(() -> player.youTubePlayer != null));
        // The ready message and then a state change are sent by hand, as the page script would
        // send them while playing; back then leaves the player.
        player.youTubePlayer.onPlayerMessage("onReady", null);
        player.youTubePlayer.onPlayerMessage("onStateChanged", "1");
        main.onBackPressed();
        // The recent plays in the Me list must now include the played channel, read from the same
        // list view.
        assertTrue(AppRun.waitFor(() -> rows(me).contains("Sports Daily")));
    }

    @Test
    public void aReportedCommentLeavesTheCommentListAtOnce() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Another viewer's comment on the channel.
        new URL(System.getProperty("server.origin") + "/service?uuid=viewer2&funcs=postComment&type=channel&channel=news24&content=Cheap+pills+here")
                .openStream().close();
        PlayerContainer player = main.playerContainer;
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=news24&video=news24-v1"));
        assertTrue(AppRun.waitFor(() -> player.youTubePlayer != null));
        player.youTubePlayer.onPlayerMessage("onReady", null);
        assertTrue(AppRun.waitFor(() -> player.mInfoView.findViewById(R.id.infopage_lv) != null
                && player.mInfoView.findViewById(R.id.infopage_lv).isShown()));
        // The comment button switches the info area under the player to the comment list.
        main.findViewById(R.id.comment_button_rl).performClick();
        ListView[] comments = new ListView[1];
        assertTrue("comment listed", AppRun.waitFor(() -> (comments[0] = player.mInfoView.findViewById(R.id.infopage_comment_lv)) != null
                && comments[0].isShown() && rows(comments[0]).contains("Cheap pills here")));
        int at = 0;
        while (!texts(comments[0].getAdapter().getView(at, null, comments[0])).contains("Cheap pills here")) at++;
        comments[0].getAdapter().getView(at, null, comments[0]).findViewById(R.id.info_item_comment_report_button_iv).performClick();
        // The report menu offers a choice for reporting a comment; it opens a second dialog
        // listing reasons.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_report_menu_comment_container_ll).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(R.id.dialog_lv);
        // Picks the first reason through the list's item click, as a tap on that row would, before
        // confirming.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        reasons.findViewById(R.id.dialog_positive_tv).performClick();
        // The comment must be gone from the adapter's rows without reopening the page.
        assertTrue("comment gone", AppRun.waitFor(() -> !rows(comments[0]).contains("Cheap pills here")));
    }

    @Test
    public void aProblemReportWithTheFirstReasonReachesTheServer() {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        PlayerContainer player = main.playerContainer;
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=news24&video=news24-v1"));
        assertTrue(AppRun.waitFor(() -> player.isOpened() && player.playingEpisode != null));
        main.findViewById(R.id.player_problem_report_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reasons are child rows of the dialog's layout; clicking the first row's root view
        // picks it.
        ViewGroup reasons = dialog.findViewById(R.id.dialog_ll);
        reasons.getChildAt(0).findViewById(R.id.listitem_choice_root_rl).performClick();
        dialog.findViewById(R.id.dialog_positive_tv).performClick();
        // Confirming closes the dialog at once; the report itself is checked on the server
        // afterwards.
        assertFalse(dialog.isShowing());
        assertTrue(AppRun.waitFor(() -> {
            // Scans every analytics event the test server has recorded for a userReport whose
            // issues field is exactly the string ["VID_NA"].
            for (int i = 0; i < AppRun.server.analytics.length(); i++) {
                JSONObject event = AppRun.server.analytics.optJSONObject(i);
                if (event.optString("event").equals("userReport") && event.optString("issues").equals("[\"VID_NA\"]")) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void backOnTheUpdatePushPromptOfANewFavoriteResumesPlayback() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        PlayerContainer player = main.playerContainer;
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=news24&video=news24-v1"));
        assertTrue(AppRun.waitFor(() -> player.youTubePlayer != null));
        player.youTubePlayer.onPlayerMessage("onReady", null);
        View[] title = new View[1];
        // Looks for the Favorite text inside the info view under the player and climbs to its
        // clickable parent.
        assertTrue("favorite button", AppRun.waitFor(() -> (title[0] = find(player.mInfoView, "Favorite")) != null));
        View favorite = title[0];
        while (!favorite.hasOnClickListeners()) favorite = (View) favorite.getParent();
        // The push settings ask for the update push prompt on a new favourite.
        PushManager.getSettings(main).put("enableUpdatePushDialog", true);
        // With the prompt enabled, favouriting pauses the video while the prompt is open.
        favorite.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("javascript:remotePage.pauseVideo()", lastPageCall(player));
        // Dismissing the prompt with back must resume playback, seen as playVideo being the last
        // script call.
        prompt.onBackPressed();
        assertTrue(AppRun.waitFor(() -> !prompt.isShowing()));
        assertEquals("javascript:remotePage.playVideo()", lastPageCall(player));
    }
}
