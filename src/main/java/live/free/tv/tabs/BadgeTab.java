/*
 * Index-12 tab backed by a VectorPagerFragment named after that index. It clears its badge when
 * selected. After the shared BaseTab selection, it has the fragment report its overlay as shown.
 */
package live.free.tv.tabs;

import android.view.View;

import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;

public final class BadgeTab extends BaseTab {
    public long lastShownTime = 0L;

    public BadgeTab() {
        tabIndex = 12;
        fragment = new VectorPagerFragment(AppUtils.getTabName(tabIndex));
        clearBadgeOnSelect = true;
        enabled = true;
    }

    /**
     * A count of zero or less hides the text. A count from 1 to 10 shows the number. Anything
     * above 10, such as 37, shows "10+".
     */
    @Override
    public final void setBadgeCount(int count) {
            if (badgeCountText != null) {
                if (count <= 0) {
                    badgeCountText.setVisibility(View.GONE);
                } else if (count <= 10) {
                    badgeCountText.setText(String.valueOf(count));
                    badgeCountText.setVisibility(View.VISIBLE);
                } else {
                    badgeCountText.setText("10+");
                    badgeCountText.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * reportOverlayShown runs even when the superclass skipped the switch because the page was not
     * ready.
     */
    @Override
    public final void onTabSelected(String clickFrom, String source) {
        super.onTabSelected(clickFrom, source);
        ((VectorPagerFragment) fragment).reportOverlayShown();
    }
}
