/*
 * Index-1 tab holding a LibraryFragment. Selecting it clears the badge through BaseTab and also
 * hides the badge count text, which the base flow leaves visible.
 */
package live.free.tv.tabs;

import android.view.View;

import live.free.tv.fragments.LibraryFragment;

public final class LibraryTab extends BaseTab {
    public LibraryTab() {
        tabIndex = 1;
        fragment = new LibraryFragment();
        clearBadgeOnSelect = true;
        enabled = true;
    }

    @Override
    public final void onTabSelected(String clickFrom, String source) {
        super.onTabSelected(clickFrom, source);
        if (badgeCountText != null) {
            badgeCountText.setVisibility(View.GONE);
        }
    }
}
