/*
 * Index-4 tab backed by a VectorPagerFragment named for its index, with its badge cleared on
 * selection. After the base flow, the fragment reports its overlay as shown.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;

public final class MoviesTab extends BaseTab {
    public MoviesTab() {
        tabIndex = 4;
        fragment = new VectorPagerFragment(AppUtils.getTabName(tabIndex));
        clearBadgeOnSelect = true;
        enabled = true;
    }

    @Override
    public final void onTabSelected(String clickFrom, String source) {
        super.onTabSelected(clickFrom, source);
        ((VectorPagerFragment) fragment).reportOverlayShown();
    }
}
