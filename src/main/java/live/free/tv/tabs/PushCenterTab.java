/*
 * Index-11 tab holding a PushCenterFragment. It clears its badge on selection and leaves enabled
 * at its false default. Its badge shows counts below 99 in full.
 */
package live.free.tv.tabs;

import android.view.View;

import live.free.tv.fragments.PushCenterFragment;

public final class PushCenterTab extends BaseTab {
    public PushCenterTab() {
        tabIndex = 11;
        fragment = new PushCenterFragment();
        clearBadgeOnSelect = true;
    }

    /**
     * A count of zero or less hides the text. Counts from 1 to 98 show the number. At 99 or more,
     * such as 150, the text shows "N" instead.
     */
    @Override
    public final void setBadgeCount(int count) {
            if (badgeCountText != null) {
                if (count <= 0) {
                    badgeCountText.setVisibility(View.GONE);
                } else if (count < 99) {
                    badgeCountText.setText(String.valueOf(count));
                    badgeCountText.setVisibility(View.VISIBLE);
                } else if (count >= 99) {
                    badgeCountText.setText("N");
                    badgeCountText.setVisibility(View.VISIBLE);
                }
            }
    }
}
