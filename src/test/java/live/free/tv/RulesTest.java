/*
 * Robolectric unit tests that pin down rules of the feed and settings helpers, each against the
 * application context. They check which source ContentItem takes its title from, that TabSettings
 * falls back to a default tab order until one is saved, how AppUtils builds analytics event names,
 * the window of SettingsCache's throttle, and that BalloonManager gives the two check-in balloon
 * types separate instances.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ContentItem;
import live.free.tv.util.AppUtils;
import live.free.tv.util.SettingsCache;
import live.free.tv.util.TabSettings;

/** Rules that the feeds, tabs and analytics rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric supplies the application context, which the tab, analytics and balloon checks
     * share.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void itemTitlesTakeTopLevelThenAppearance() throws Exception {
        ContentItem item = new ContentItem(new JSONObject("{\"mainTitle\":\"A\",\"appearance\":{\"mainTitle\":\"B\",\"subTitle\":\"S\"}}"));
        // The top-level mainTitle "A" wins over appearance.mainTitle "B", while subTitle is still
        // read from inside appearance.
        assertEquals("A", item.getTitle());
        assertEquals("S", item.subTitle);
        // With no top-level title, appearance.tt is used. A plain title "X" is used next, but
        // programInfo.title "P" takes precedence over it.
        assertEquals("T", new ContentItem(new JSONObject("{\"appearance\":{\"tt\":\"T\"}}")).getTitle());
        assertEquals("X", new ContentItem(new JSONObject("{\"title\":\"X\"}")).getTitle());
        assertEquals("P", new ContentItem(new JSONObject("{\"title\":\"X\",\"programInfo\":{\"title\":\"P\"}}")).getTitle());
        // A comment preview without messages: the item still parses, with no summaries.
        ContentItem previewed = new ContentItem(new JSONObject("{\"title\":\"C\",\"commentPreview\":{}}"));
        assertEquals("C", previewed.getTitle());
        assertNull(previewed.getSummaries());
    }

    @Test
    public void tabOrderFallsBackToTheDefault() throws Exception {
        // With nothing saved, the four default tabs come back in this order.
        assertEquals("[\"channels\",\"dramas\",\"search\",\"personal\"]",
                TabSettings.loadTabSettings(context).getJSONArray("order").toString());
        TabSettings.saveTabSettings(context, new JSONObject("{\"order\":[\"home\",\"news\"]}"));
        // A saved order replaces the default outright rather than merging with it, so only the two
        // saved tabs remain.
        assertEquals("[\"home\",\"news\"]", TabSettings.loadTabSettings(context).getJSONArray("order").toString());
    }

    @Test
    public void analyticsEventNames() {
        // "news" maps to the newsfeed part of the name, and an unknown feed falls back to channels
        // with the action appended. "favorites" comes back unchanged, and a null action gives an
        // empty string.
        assertEquals("freetv_app_newsfeed_play", AppUtils.buildAnalyticsEventName(context, "news", "play"));
        assertEquals("freetv_app_channels_us", AppUtils.buildAnalyticsEventName(context, "unknown", "us"));
        assertEquals("favorites", AppUtils.buildAnalyticsEventName(context, "favorites", "us"));
        assertEquals("", AppUtils.buildAnalyticsEventName(context, "home", null));
    }

    @Test
    public void settingsThrottleWindowIsTenSeconds() {
        // A base of half of Long.MAX_VALUE keeps base plus 10001 far from overflow.
        long base = Long.MAX_VALUE / 2;
        // The assertions expect the first call at base to pass, a call 10000 ms later to be
        // throttled, and one at 10001 ms past base to pass again.
        assertFalse(SettingsCache.isThrottled(base));
        assertTrue(SettingsCache.isThrottled(base + 10000));
        assertFalse(SettingsCache.isThrottled(base + 10001));
    }

    @Test
    public void checkInBalloonsAreKeptApart() {
        // The Me tab asks for the first-check-in balloon, and on a later day for the reminder.
        BalloonManager balloons = BalloonManager.getInstance();
        // assertNotSame compares references, so the two balloon types must not hand back the same
        // object.
        assertNotSame(balloons.getBalloon(context, BalloonManager.TYPE_CHECK_IN_ONBOARDING),
                balloons.getBalloon(context, BalloonManager.TYPE_CHECK_IN_REMINDER));
    }
}
