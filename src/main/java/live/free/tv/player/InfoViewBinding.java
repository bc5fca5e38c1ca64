/*
 * Connects an InfoView to its two layout views: the constructor asks the Finder for the required
 * pager and relative layout in source and assigns them to the target's fields, and unbind clears
 * both fields and drops the target, returning early on a repeat call.
 */
package live.free.tv.player;

import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class InfoViewBinding<T extends InfoView> implements Unbinder {
    protected T target;

    public InfoViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.mInfoViewPager = finder.findRequiredViewAsType(source, R.id.info_vp, "field 'mInfoViewPager'", ViewPager.class);
        target.mInfoPagesRelativeLayout = finder.findRequiredViewAsType(source, R.id.info_pages_rl, "field 'mInfoPagesRelativeLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        target.mInfoViewPager = null;
        target.mInfoPagesRelativeLayout = null;
        target = null;
    }
}
