/*
 * Robolectric tests that start the app through AppRun against its local server and drive the
 * giveaway page and push center by clicks, deep links and a delivered push. Each test launches
 * MainPage afresh, then pumps the main looper with AppRun.waitFor until the expected views or
 * dialogs appear. find and shownRows locate visible RecyclerViews by adapter type. Results are
 * read from on-screen text, dialog state, started activities and the stored push history.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.fennetia.sdk.giftlist.GiftListAdapter;
import app.fennetia.sdk.winlist.WinListAdapter;

/** The giveaway page and the push center, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiveawayTest {

    /**
     * startServer does nothing when the server already runs, so all test classes share one server
     * and its origin property.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Depth-first search from view for the first shown RecyclerView whose adapter is an instance
     * of adapterType; null when none matches. isShown also needs every ancestor visible, so lists
     * inside hidden fragments are skipped.
     */
    static RecyclerView find(View view, Class<?> adapterType) {
        if (view instanceof RecyclerView && view.isShown() && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void enteringAGiftRaisesItsCountUpToTheFreeLimit() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=page&page=fennetia")));
        // One-slot array so the lambda can store the list it found; lambdas cannot assign outer
        // locals.
        RecyclerView[] list = new RecyclerView[1];
        // Waits for laid-out rows too, since getChildAt(0) below needs a bound row view, not just
        // adapter items.
        assertTrue("gift list", AppRun.waitFor(() -> (list[0] = find(main.getWindow().getDecorView(), GiftListAdapter.class)) != null
                && list[0].getAdapter().getItemCount() > 0 && list[0].getChildCount() > 0));
        AppRun.screenshot(main, "giveaway");
        // The page must hide the tab fragment at index 7 rather than leave it showing.
        assertTrue("home tab hidden under the page", main.tabs.get(7).fragment.isHidden());
        TextView count = list[0].getChildAt(0).findViewById(R.id.uiGiftEntryCount);
        assertEquals("0 entry", count.getText().toString());
        // Five free entries, each ending its result dialog's wait; the sixth is refused.
        list[0].getChildAt(0).performClick();
        // Only the first wait dialog comes from the row click; each later one comes from the
        // uiAgainYes click at the end of the previous pass. Passes 1 to 5 expect success, pass 6
        // the limit.
        for (int i = 1; i <= 6; i++) {
            android.app.Dialog[] shown = new android.app.Dialog[1];
            // A dialog holding a uiText view counts as the waiting dialog.
            assertTrue("waiting dialog", AppRun.waitFor(() -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                    && shown[0].isShowing() && shown[0].findViewById(R.id.uiText) != null));
            android.app.Dialog result = shown[0];
            // The condition never holds, so this pumps the looper for the full ten seconds,
            // letting server replies arrive.
            AppRun.waitFor(() -> false);
            // Then advances the paused looper clock six seconds so delayed tasks posted for the
            // dialog run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            TextView text = result.findViewById(R.id.uiText);
            // Copy of i, which is not effectively final and so cannot be read in the lambda.
            final int n = i;
            // Success is read from uiTitle, refusal from uiText: e.g. pass 3 expects the title
            // "You are entered!", pass 6 the limit string as text.
            String expected = i <= 5 ? "You are entered!" : main.getString(R.string.fennetia_fragment_gift_reached_limit);
            assertTrue("entry " + n + ": " + text.getText(), AppRun.waitFor(() ->
                    (n <= 5 ? ((TextView) result.findViewById(R.id.uiTitle)).getText() : text.getText()).toString().equals(expected)));
            // Closing the result, then 200 ms of looper time, lets the follow-up dialog be posted.
            result.findViewById(R.id.uiOk).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (n <= 5) {
                // The follow-up dialog offers another entry into the same gift.
                assertTrue("enter again", AppRun.waitFor(() -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != result
                        && shown[0].isShowing() && shown[0].findViewById(R.id.uiAgainYes) != null));
                // Starts the next pass's waiting dialog.
                shown[0].findViewById(R.id.uiAgainYes).performClick();
            }
        }
        AppRun.screenshot(main, "giveaway_entered");
        TextView after = list[0].getChildAt(0).findViewById(R.id.uiGiftEntryCount);
        // Five successful passes; the refused sixth left the count unchanged.
        assertEquals("5 entries", after.getText().toString());
        // A free entry offered by a push still counts past the limit.
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Called directly on the live activity as a new deep link, aimed at gift 0 with
        // freeParticipate set.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mbfreetv://navigate?type=page&page=fennetia&freeParticipate=true&giftIndex=0")));
        AppRun.waitFor(() -> false);
        // An intermediate dialog may offer the free entry; its enter button is clicked when
        // present, otherwise the flow goes straight on.
        View enter = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fennetia_onboarding_free_entry_enter_tv);
        if (enter != null) {
            enter.performClick();
        }
        android.app.Dialog[] free = new android.app.Dialog[1];
        // Comparing against refused ensures a newly shown dialog, not the limit dialog still
        // latest.
        assertTrue("free entry dialog", AppRun.waitFor(() -> (free[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != refused
                && free[0].isShowing() && free[0].findViewById(R.id.uiTitle) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six entries, one more than the five the loop reached, so the free entry went past the
        // limit.
        assertTrue("free entry", AppRun.waitFor(() -> ((TextView) free[0].findViewById(R.id.uiText)).getText().toString()
                .equals("Free entry! This giveaway now has 6 entries.")));
    }

    @Test
    public void reopenedPageListsGiftsAndAGiftWithoutPageLinkOpensNothing() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=page&page=fennetia")));
        View root = main.getWindow().getDecorView();
        assertTrue("gift list", AppRun.waitFor(() -> shownRows(root, GiftListAdapter.class)));
        // Closes the page, then reopens it, to check that the lists fill again on a second open.
        main.goBack();
        main.openFenneTia(false, "t");
        assertTrue("gift list again", AppRun.waitFor(() -> shownRows(root, GiftListAdapter.class)));
        // The closed gift in the winners tab opens its detail; the catalog's gifts have no page link.
        assertTrue("winners", AppRun.waitFor(() -> shownRows(root, WinListAdapter.class)));
        find(root, WinListAdapter.class).getChildAt(0).performClick();
        android.app.Dialog[] detail = new android.app.Dialog[1];
        // The detail is recognised by the gift name expected for that row.
        assertTrue("gift detail", AppRun.waitFor(() -> (detail[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                && detail[0].isShowing() && ((TextView) detail[0].findViewById(R.id.uiGiftName)).getText().toString().equals("Movie tickets")));
        detail[0].findViewById(R.id.uiProductInformation).performClick();
        // getNextStartedActivity is null when the click started nothing; MainPage's own start was
        // already taken by AppRun.next.
        assertNull("nothing opened", shadowOf(main).getNextStartedActivity());
        // Back closes the page, its lists with it.
        detail[0].dismiss();
        main.goBack();
        // find skips lists that are no longer shown, so hidden and removed lists both pass.
        assertTrue("closed", AppRun.waitFor(() -> find(root, GiftListAdapter.class) == null));
    }

    /** A list of the adapter's type is shown with rows in it. */
    private static boolean shownRows(View root, Class<?> adapterType) {
        RecyclerView list = find(root, adapterType);
        // Requires both adapter items and laid-out child rows.
        return list != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
    }

    @Test
    public void pushCenterListsAReceivedPushRoutesAndDeletesIt() throws Exception {
        // Data payload for a fake message: title, body and a scheme deep link of tab type.
        android.os.Bundle data = new android.os.Bundle();
        data.putString("title", "Breaking news");
        data.putString("body", "Watch the headlines");
        data.putString("scheme", "mbfreetv://navigate?type=tab&page=news");
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // The messaging service is created and its onMessageReceived called directly with a
        // RemoteMessage built from the bundle.
        org.robolectric.Robolectric.buildService(live.free.tv.push.TvFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        // History length 1 shows the push was stored.
        assertTrue("stored", AppRun.waitFor(() -> live.free.tv.push.PushManager.getHistory(main).length() == 1));
        main.openPushCenter();
        android.widget.ListView[] list = new android.widget.ListView[1];
        // Two list children for one stored push; the push row read below is the second.
        assertTrue("push center", AppRun.waitFor(() -> main.getCurrentFragment() instanceof live.free.tv.fragments.PushCenterFragment
                && (list[0] = main.getCurrentFragment().getView().findViewById(R.id.fragment_push_center_lv)) != null
                && list[0].isShown() && list[0].getChildCount() == 2));
        AppRun.screenshot(main, "push_center");
        View row = list[0].getChildAt(1);
        assertEquals("Breaking news", ((TextView) row.findViewById(R.id.listitem_push_review_title_tv)).getText().toString());
        row.findViewById(R.id.listitem_push_review_root_cl).performClick();
        // Tapping the row follows its scheme: the current tab index becomes 3 and that tab's
        // fragment is current.
        assertTrue("routed", AppRun.waitFor(() -> main.currentTabIndex == 3 && main.getCurrentFragment() == main.tabs.get(3).fragment));
        // Reopened, since routing left the push center.
        main.openPushCenter();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof live.free.tv.fragments.PushCenterFragment
                && (list[0] = main.getCurrentFragment().getView().findViewById(R.id.fragment_push_center_lv)) != null
                && list[0].isShown() && list[0].getChildCount() == 2));
        list[0].getChildAt(1).findViewById(R.id.listitem_push_delete_iv).performClick();
        // Both the list and the stored history must drop the push.
        assertTrue("deleted", AppRun.waitFor(() -> list[0].getChildCount() == 1
                && live.free.tv.push.PushManager.getHistory(main).length() == 0));
    }
}
