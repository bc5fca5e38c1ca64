/*
 * Index-10 tab on a VectorPagerFragment named for its index, enabled, using BaseTab's selection
 * unchanged.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;

public final class SportsTab extends BaseTab {
    public SportsTab() {
        tabIndex = 10;
        fragment = new VectorPagerFragment(AppUtils.getTabName(tabIndex));
        enabled = true;
    }
}
