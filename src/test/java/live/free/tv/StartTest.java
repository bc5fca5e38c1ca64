package live.free.tv;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: `mvn test -Dtest=StartTest` launches the app and saves target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void firstLaunchReachesMainPage() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.waitFor(() -> main.pageReady));
        AppRun.waitFor(() -> false);
        AppRun.screenshot(main, "main");
    }
}
