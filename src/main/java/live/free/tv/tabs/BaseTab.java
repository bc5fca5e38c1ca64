/*
 * Shared state and behaviour for the main page's tabs. Each subclass constructor sets tabIndex,
 * the fragment and the flags, while context and the badge views are fields filled in from outside.
 * Selecting a tab logs any switch, asks MainPage to select the index and show the fragment,
 * optionally shows an info panel, and clears the badge if configured. Subclasses change how much
 * of the count the badge text shows and add steps after selection.
 */
package live.free.tv.tabs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import live.free.tv.MainPage;
import live.free.tv.classes.ActionFragment;
import live.free.tv.fragments.ChannelInfoFragment;
import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.TvAnalytics;

public class BaseTab extends TabViewHolder {
    public Context context;
    /**
     * When true, selecting the tab hides badgeView and records the badge as not shown in
     * AppPreferences for this tabIndex.
     */
    public boolean clearBadgeOnSelect = false;
    public ActionFragment fragment = null;
    public int tabIndex;
    public View badgeView = null;
    public TextView badgeCountText = null;
    public boolean enabled = false;
    /**
     * When true, onTabSelected also shows infoFragment through MainPage, so infoFragment should be
     * set beforehand.
     */
    public boolean showInfo = false;
    public ChannelInfoFragment infoFragment = null;

    /**
     * Only tabs whose fragment is a VectorPagerFragment open an interest page; for any other
     * fragment nothing is shown.
     */
    public final void showInterestPage() {
        if (fragment instanceof VectorPagerFragment) {
            ((VectorPagerFragment) fragment).showInterestPage(true);
            return;
        }
        new StringBuilder("invalid access of TabMeta::showInterestPage by: ").append(this);
    }

    public final void showBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Base rule: hide the text at zero or below, otherwise show the exact count with no cap.
     */
    public void setBadgeCount(int count) {
            if (badgeCountText != null) {
                if (count <= 0) {
                    badgeCountText.setVisibility(View.GONE);
                } else {
                    badgeCountText.setText(String.valueOf(count));
                    badgeCountText.setVisibility(View.VISIBLE);
                }
            }
    }

    public void onTabSelected(String clickFrom, String source) {
        // context must be the hosting MainPage, or this cast throws ClassCastException. Nothing
        // happens until the page reports pageReady.
        MainPage page = (MainPage) context;
        if (page.pageReady) {
            int nextTab = this.tabIndex;
            // A switch is logged only when moving to a different tab, with a flag telling whether
            // the source was "click". source must be non-null, since equals is called on it.
            if (page.currentTabIndex != nextTab) {
                TvAnalytics.logTabSwitch(page.context, AppUtils.getTabName(nextTab), source.equals("click"));
            }
            page.selectTab(this.tabIndex);
            page.showFragment(fragment, false);
            // Selections not made by click pass clickFrom on to the fragment.
            if (!source.equals("click")) {
                fragment.notifyActionWithValue(clickFrom);
            }
            if (showInfo) {
                page.showInfoFragment(infoFragment, true);
            }
            if (clearBadgeOnSelect) {
                hideBadge();
                AppPreferences.setBadgeShown(tabIndex, page.context, false);
            }
        }
    }
}
