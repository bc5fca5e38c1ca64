package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.GraphicsMode;

import live.free.tv.tabs.BaseTab;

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
        // The server's tab order: home, channels, news, search, personal.
        assertEquals(Arrays.asList(7, 0, 3, 5, 9), new ArrayList<>(main.tabs.keySet()));
        List<String> titles = new ArrayList<>();
        for (BaseTab tab : main.tabs.values()) {
            titles.add(((TextView) tab.container.findViewById(R.id.main_tab_item_title_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Channels", "News", "Search", "Me"), titles);
        assertEquals(7, main.currentTabIndex);
        assertTrue("home feed", AppRun.waitFor(() -> shownRows(main.getCurrentFragment().getView()) > 0));
        AppRun.screenshot(main, "main");
    }

    @Test
    public void tappingATabShowsItsPage() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        BaseTab channels = main.tabs.get(0);
        channels.container.performClick();
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 0 && main.getCurrentFragment() == channels.fragment
                && channels.fragment.isVisible()));
        assertTrue("channels feed", AppRun.waitFor(() -> shownRows(channels.fragment.getView()) > 0));
        AppRun.screenshot(main, "channels");
    }

    @Test
    public void schemeLinkOpensItsTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=tab&page=search"));
        MainPage main = AppRun.launch(link);
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 5 && main.getCurrentFragment() == main.tabs.get(5).fragment));
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mbfreetv://navigate?type=tab&page=news")));
        assertTrue(AppRun.waitFor(() -> main.currentTabIndex == 3 && main.getCurrentFragment() == main.tabs.get(3).fragment));
    }

    /** Items in the lists shown under the view. */
    static int shownRows(View view) {
        int rows = 0;
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            rows += ((RecyclerView) view).getAdapter().getItemCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += shownRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }
}
