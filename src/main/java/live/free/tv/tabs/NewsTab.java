/*
 * Index-3 tab on a VectorPagerFragment named for its index, with its badge cleared when selected.
 * It keeps BaseTab's selection flow unchanged.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.util.AppUtils;

public final class NewsTab extends BaseTab {
    public NewsTab() {
        tabIndex = 3;
        fragment = new VectorPagerFragment(AppUtils.getTabName(tabIndex));
        clearBadgeOnSelect = true;
        enabled = true;
    }
}
