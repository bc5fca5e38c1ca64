/*
 * Index-5 tab holding a SearchFragment, enabled, with BaseTab's default selection and badge
 * behaviour.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.SearchFragment;

public final class SearchTab extends BaseTab {
    public SearchTab() {
        tabIndex = 5;
        fragment = new SearchFragment();
        enabled = true;
    }
}
