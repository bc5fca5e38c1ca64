/*
 * Drives the reward campaign page end to end under Robolectric against a local server, checking
 * that what the page shows matches what the server holds for the same user. Tests reach the server
 * two ways. The call helper fetches a service response over HTTP, as another device would. The
 * push helper hands a message straight to the messaging service, as if it had arrived remotely.
 * The user and its balance carry over between tests, and name order runs the balance test before
 * the two enter-dialog tests, which play a channel for a minute and then close the player to bring
 * up the enter dialog.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.RemoteMessage;

import live.free.tv.classes.SchemeRouter;
import live.free.tv.points.PointRedeemFragment;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardCampaignFragment;
import live.free.tv.points.dialogs.RewardCampaignEnterIaaDialog;
import live.free.tv.push.TvFirebaseMessagingService;
import live.free.tv.util.AppPrefs;

/**
 * The US reward campaign page, opened by its link at the start. The tests share one user (the
 * start keeps its settings within the class), so they run in name order: the balances first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardCampaignTest {

    /**
     * Runs once for the class, before any test, so every test talks to the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The server's answer to a service call, as another device would make it. */
    static JSONObject call(String query) throws Exception {
        // The query is appended exactly as given, with no URL encoding, so callers must pass
        // values that are already safe in a query string.
        URL url = new URL(System.getProperty("server.origin") + "/service?" + query);
        // Try-with-resources closes the stream even when reading or parsing throws.
        try (InputStream in = url.openStream()) {
            // Reads the whole body and parses it as one JSON object; a body that is not a JSON
            // object throws JSONException out of the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The user's campaign status as the server keeps it. */
    static JSONObject status(String uuid) throws Exception {
        // Reaches getCampaignInfo.status for campaign gcc2025; a missing key throws instead of
        // returning null.
        return call("funcs=getCampaignInfo&campaign=gcc2025&uuid=" + uuid).getJSONObject("getCampaignInfo").getJSONObject("status");
    }

    /** A push as the server sends it, with the given data pairs. */
    static void push(String... pairs) {
        // The fixed title and body go in first, so a pair with the key "title" or "body" replaces
        // them.
        Bundle data = new Bundle();
        data.putString("title", "Points campaign");
        data.putString("body", "News from the campaign");
        // Pairs are read two at a time, key then value; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        // Each push builds and creates a fresh service and calls onMessageReceived directly,
        // without Firebase delivery.
        Robolectric.buildService(TvFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Waits for a shown dialog holding the given view, then clicks that view. */
    static void click(int id) {
        // A one-element array lets the lambda record the dialog it is looking at, since a captured
        // local must be effectively final.
        Dialog[] shown = new Dialog[1];
        // The start's announcement may show beside it.
        assertTrue("dialog with " + id, AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> (shown[0] = d).isShowing() && d.findViewById(id) != null)));
        // anyMatch stops at the first match, so shown[0] is left holding the matching dialog, not
        // the last one examined.
        shown[0].findViewById(id).performClick();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not under the page.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardsARedeemAndAFriendsCodeShowOnThePageAsTheServerHoldsThem() throws Exception {
        // Pins the default time zone so the run does not depend on the host machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Opening through the link makes the campaign page the current fragment straight away,
        // without going through the tabs.
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=page&page=rewardCampaign")));
        assertTrue("campaign page", AppRun.waitFor(() -> main.getCurrentFragment() instanceof RewardCampaignFragment));
        View page = main.getCurrentFragment().getView();
        // This uuid ties the page to the server's record that status() reads.
        String uuid = AppPrefs.getUniqueUuid(main);
        // Onboarding: its reward, then the daily check-in from its last page.
        click(R.id.dialog_reward_campaign_onboarding_action_tv);
        click(R.id.dialog_reward_campaign_onboarding_next_tv);
        click(R.id.dialog_reward_campaign_onboarding_action_tv);
        // After the check-in is confirmed, the server should hold the onboarding reward plus the
        // check-in.
        click(R.id.dialog_check_in_action_tv);
        JSONObject status = status(uuid);
        // Together the two rewards leave 11000 points on the server.
        assertEquals(11000, status.getLong("balance"));
        String code = status.getJSONObject("invitation").getString("code");
        // The page formats the balance with a thousands separator, so 11000 must read "11,000",
        // and the code shown must be the one the server issued.
        assertTrue("balance and code", AppRun.waitFor(() -> text(page, R.id.point_center_points_value_tv).equals("11,000")
                && text(page, R.id.point_center_invite_referral_code_tv).equals(code)));
        AppRun.screenshot(main, "reward_campaign");
        // The $1 option (10000 points) opens the redeem page, which spends them on the server.
        page.findViewById(R.id.point_center_redeem_option1_cl).performClick();
        // The redeem page replaces the campaign page as the current fragment.
        assertTrue("redeem page", AppRun.waitFor(() -> main.getCurrentFragment() instanceof PointRedeemFragment));
        View redeem = main.getCurrentFragment().getView();
        ((EditText) redeem.findViewById(R.id.point_redeem_enter_email_et)).setText("viewer@example.com");
        ((EditText) redeem.findViewById(R.id.point_redeem_enter_recipient_name_et)).setText("Viewer");
        // Redeeming the $1 option costs 10000 points: 11000 − 10000 = 1000, checked on the server
        // and on the page below.
        redeem.findViewById(R.id.point_redeem_redeem_tv).performClick();
        // The success dialog has to be closed through its action before the page can be used
        // again.
        click(R.id.dialog_redeem_success_action_tv);
        assertEquals(1000, status(uuid).getLong("balance"));
        assertTrue(AppRun.waitFor(() -> text(redeem, R.id.point_redeem_points_tv).equals("1,000")));
        // Too little left for another: refused.
        redeem.findViewById(R.id.point_redeem_redeem_tv).performClick();
        // With 1000 points, below the 10000 cost, the insufficient-points dialog shows and the
        // server balance stays at 1000.
        click(R.id.dialog_point_insufficient_action_tv);
        assertEquals(1000, status(uuid).getLong("balance"));
        // Back on the campaign page, a limited reward offered by push and claimed there.
        main.onBackPressed();
        // After going back, the campaign page must show the balance left by the redeem.
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof RewardCampaignFragment
                && text(main.getCurrentFragment().getView(), R.id.point_center_points_value_tv).equals("1,000")));
        // The view is looked up again rather than reusing page, since the view after returning
        // need not be the same object.
        View back = main.getCurrentFragment().getView();
        // The push names the limited-reward ref and a mug image served by the local server, along
        // with a display TTL.
        push("pushId", "limited", "push_ref", "gcc2025_limited_rewards", "merchandise", "mug",
                "merchandise_image", System.getProperty("server.origin") + "/img/mug.png", "merchandise_display_ttl", "3600");
        View reward = back.findViewById(R.id.point_center_limited_reward_iv);
        // The reward icon appears only once the push has been handled.
        assertTrue("limited reward", AppRun.waitFor(() -> reward.getVisibility() == View.VISIBLE));
        reward.performClick();
        // Claiming the reward adds 5000 points: 1000 + 5000 = 6000, on the page and on the server.
        assertTrue(AppRun.waitFor(() -> text(back, R.id.point_center_points_value_tv).equals("6,000")));
        assertEquals(6000, status(uuid).getLong("balance"));
        // A friend enters the code on another device; the server's push tells this one.
        call("funcs=inviteFriend&uuid=friend&action=gcc2025Referral&invitationCode=" + code);
        // Only this push tells the page that the invitation was used; the page is not expected to
        // poll for it.
        push("pushId", "entered", "push_ref", "gcc2025_referral_entered");
        ViewGroup icons = back.findViewById(R.id.point_center_invite_invitation_icons_ll);
        // An alpha of exactly 1 marks a lit invitation icon; after one friend only the first icon
        // is lit and the second stays dimmed.
        assertTrue("first invite lit", AppRun.waitFor(() -> icons.getChildAt(0).getAlpha() == 1f));
        assertTrue(icons.getChildAt(1).getAlpha() < 1f);
    }

    @Test
    public void theEnterDialogAfterAPlayedMinuteOpensTheCampaign() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // A plain start, so the enter dialog can only come from closing the player.
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // Plays a channel through the same router that handles links.
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=sportsdaily"));
        // Waits until the player is open and a channel is actually playing before any time is
        // counted.
        assertTrue(AppRun.waitFor(() -> main.playerContainer.isOpened() && main.playerContainer.playingChannel != null));
        // A minute played, counted by the player's heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Closing the player after that minute brings up the enter dialog.
        main.findViewById(R.id.player_close_iv).performClick();
        click(R.id.dialog_reward_campaign_enter_action_tv);
        assertTrue("campaign page", AppRun.waitFor(() -> main.getCurrentFragment() instanceof RewardCampaignFragment));
    }

    @Test
    public void theEnterDialogInItsImageStyleClosesByItsCloseIcon() throws Exception {
        // Same setup as the test above: New York zone, a plain start and one played minute.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        SchemeRouter.handleUri(main, Uri.parse("mbfreetv://play?channel=sportsdaily"));
        assertTrue(AppRun.waitFor(() -> main.playerContainer.isOpened() && main.playerContainer.playingChannel != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The campaign as the server gives it, its enter dialog set to an image, stored as a fetch stores it.
        JSONObject info = call("funcs=getCampaignInfo&campaign=gcc2025&uuid=" + AppPrefs.getUniqueUuid(main)).getJSONObject("getCampaignInfo");
        // Switches the enter dialog to the "iaa" style with an image, which should make the app
        // show the image dialog class instead.
        info.getJSONObject("enterDialog").put("style", "iaa").put("image", System.getProperty("server.origin") + "/img/mug.png");
        // Saving the changed info the way a fetch stores it means the dialog built on close reads
        // this changed copy.
        PointsStore.saveCampaignInfo(main, "gcc2025", info);
        main.findViewById(R.id.player_close_iv).performClick();
        Dialog[] shown = new Dialog[1];
        // The latest dialog must be the image dialog and must be showing; the array keeps it for
        // the lambda.
        assertTrue("image dialog", AppRun.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof RewardCampaignEnterIaaDialog
                && shown[0].isShowing()));
        // A finger's tap on the close icon.
        View close = shown[0].findViewById(R.id.dialog_reward_campaign_enter_close_iv);
        // The icon's location in the window is used to send a real touch, so the tap goes through
        // the dialog's own touch handling rather than performClick.
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The touch lands at the icon's center: for example, an icon at left 100 with width 40
        // gives x = 100 + 20 = 120.
        float x = at[0] + close.getWidth() / 2f, y = at[1] + close.getHeight() / 2f;
        // Both events take their times from uptimeMillis, the clock MotionEvent times are based
        // on.
        long t = SystemClock.uptimeMillis();
        View window = shown[0].getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, well under the long-press timeout, so the
        // pair reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppRun.waitFor(() -> !shown[0].isShowing()));
        // Runs any work posted when the dialog closed, so a navigation it might post would already
        // have happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing by the icon must not open the campaign page.
        assertFalse(main.getCurrentFragment() instanceof RewardCampaignFragment);
    }
}
