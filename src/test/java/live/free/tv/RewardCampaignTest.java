package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import live.free.tv.points.PointRedeemFragment;
import live.free.tv.points.RewardCampaignFragment;
import live.free.tv.util.AppPrefs;

/** The US reward campaign page, opened by its link at the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardCampaignTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The user's campaign status as the server keeps it. */
    static JSONObject status(String uuid) throws Exception {
        URL url = new URL(System.getProperty("server.origin") + "/service?funcs=getCampaignInfo&campaign=gcc2025&uuid=" + uuid);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("getCampaignInfo").getJSONObject("status");
        }
    }

    /** Waits for a shown dialog holding the given view, then clicks that view. */
    static void click(int id) {
        Dialog[] shown = new Dialog[1];
        // The start's announcement may show beside it.
        assertTrue("dialog with " + id, AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> (shown[0] = d).isShowing() && d.findViewById(id) != null)));
        shown[0].findViewById(id).performClick();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void onboardingAndCheckInRaiseTheBalanceAndARedeemSpendsIt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=page&page=rewardCampaign")));
        assertTrue("campaign page", AppRun.waitFor(() -> main.getCurrentFragment() instanceof RewardCampaignFragment));
        View page = main.getCurrentFragment().getView();
        String uuid = AppPrefs.getUniqueUuid(main);
        // Onboarding: its reward, then the daily check-in from its last page.
        click(R.id.dialog_reward_campaign_onboarding_action_tv);
        click(R.id.dialog_reward_campaign_onboarding_next_tv);
        click(R.id.dialog_reward_campaign_onboarding_action_tv);
        click(R.id.dialog_check_in_action_tv);
        JSONObject status = status(uuid);
        assertEquals(11000, status.getLong("balance"));
        String code = status.getJSONObject("invitation").getString("code");
        assertTrue("balance and code", AppRun.waitFor(() -> text(page, R.id.point_center_points_value_tv).equals("11,000")
                && text(page, R.id.point_center_invite_referral_code_tv).equals(code)));
        AppRun.screenshot(main, "reward_campaign");
        // The $1 option (10000 points) opens the redeem page, which spends them on the server.
        page.findViewById(R.id.point_center_redeem_option1_cl).performClick();
        assertTrue("redeem page", AppRun.waitFor(() -> main.getCurrentFragment() instanceof PointRedeemFragment));
        View redeem = main.getCurrentFragment().getView();
        ((EditText) redeem.findViewById(R.id.point_redeem_enter_email_et)).setText("viewer@example.com");
        ((EditText) redeem.findViewById(R.id.point_redeem_enter_recipient_name_et)).setText("Viewer");
        redeem.findViewById(R.id.point_redeem_redeem_tv).performClick();
        click(R.id.dialog_redeem_success_action_tv);
        assertEquals(1000, status(uuid).getLong("balance"));
        assertTrue(AppRun.waitFor(() -> text(redeem, R.id.point_redeem_points_tv).equals("1,000")));
        // Too little left for another: refused.
        redeem.findViewById(R.id.point_redeem_redeem_tv).performClick();
        click(R.id.dialog_point_insufficient_action_tv);
        assertEquals(1000, status(uuid).getLong("balance"));
    }
}
