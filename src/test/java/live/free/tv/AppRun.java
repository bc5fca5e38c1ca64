package live.free.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.services.NowPlayingService;
import stubserver.LocalServer;

/** The program's start as tests drive it: the local server, then InitActivity on to MainPage. */
public class AppRun {

    /**
     * One server for the whole JVM; nothing resets it between tests or test classes.
     */
    public static LocalServer server;

    public static void startServer() throws Exception {
        // Only the first call starts it, so later calls keep the same origin.
        if (server == null) {
            server = new LocalServer(0);
            // Tests read the origin back as server.origin, as PlayerTest does to post a comment of
            // its own.
            System.setProperty("server.origin", server.start());
        }
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // A wall-clock deadline: idle() runs only tasks already due, so a task delayed in looper
        // time needs idleFor, not more polling.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A real sleep lets other threads, such as the server's, progress between polls;
                // 10000 / 20 gives about 500 polls at most.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a plain failure, with nothing rethrown.
                return false;
            }
        }
        return false;
    }

    /** The next activity that the given one started, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Lambdas capture only effectively final locals, so the result is passed out through a
        // one-element array.
        Intent[] started = new Intent[1];
        assertTrue("nothing started " + type.getSimpleName(), waitFor(() ->
                (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        // setup() runs create, start, resume and makes the activity visible, so its views are laid
        // out.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The launcher started in a new process. */
    public static Activity start(Intent intent) {
        // A launch is a new process: no MainPage of an earlier test is alive.
        InitActivity.initialized = false;
        // Nor the points store's cache, nor the time of its last check-in.
        ReflectionHelpers.setStaticField(PointsStore.class, "cachedJson", null);
        ReflectionHelpers.setStaticField(RewardPointsApi.class, "lastCheckInTime", 0L);
        // A device creates the manifest's providers; Robolectric does not by default.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // A device hands a bound service's own binder; Robolectric hands null by default.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NowPlayingService.class),
                Robolectric.setupService(NowPlayingService.class).onBind(null));
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    /** A first start from the launcher to onboarding, the privacy disclaimer accepted. */
    public static Activity onboarding(Intent intent) {
        Activity init = start(intent);
        // Waits for whichever comes first: the disclaimer dialog, or a started activity when no
        // dialog shows.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || shadowOf(init).peekNextStartedActivity() != null));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Clicked only when showing; otherwise the launcher has moved on without it.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.dialog_positive_tv).performClick();
        }
        // The peek above left the started intent in place, so next() can still take it here.
        return next(init, live.free.tv.onboarding.OnboardingActivity.class);
    }

    /** A first start from the launcher: the privacy disclaimer accepted, onboarding skipped. */
    public static MainPage launch(Intent intent) {
        Activity onboarding = onboarding(intent);
        View skip = onboarding.findViewById(R.id.onboarding_skip_tv);
        // Both views are looked up once, so every onboarding page must reuse them.
        View action = onboarding.findViewById(R.id.onboarding_action_tv);
        // Each page: skip where it offers it, else its action button, until MainPage starts.
        assertTrue(waitFor(() -> {
            // peek, not get: the intent must remain for next() below.
            if (shadowOf(onboarding).peekNextStartedActivity() != null) {
                return true;
            }
            if (skip.getVisibility() == View.VISIBLE) {
                skip.performClick();
            } else if (action.getVisibility() == View.VISIBLE && action.isEnabled()) {
                action.performClick();
            }
            return false;
        }));
        MainPage main = next(onboarding, MainPage.class);
        // Not asserted: after ten seconds main is returned even if pageReady never became true.
        waitFor(() -> false == main.isFinishing() && main.pageReady);
        return main;
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; a shot of the same name is overwritten.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
