/*
 * Index-13 tab backed by a VectorPagerFragment named for its index. After BaseTab's selection
 * flow, the fragment reports its overlay as shown.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;

public final class DramasTab extends BaseTab {
    public DramasTab() {
        tabIndex = 13;
        fragment = new VectorPagerFragment(AppUtils.getTabName(tabIndex));
        enabled = true;
    }

    @Override
    public final void onTabSelected(String clickFrom, String source) {
        super.onTabSelected(clickFrom, source);
        ((VectorPagerFragment) fragment).reportOverlayShown();
    }
}
