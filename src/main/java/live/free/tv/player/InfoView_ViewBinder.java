/*
 * ButterKnife ViewBinder for InfoView that answers each bind call with a new InfoViewBinding over
 * the given target, finder and source.
 */
package live.free.tv.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InfoView_ViewBinder implements ViewBinder<InfoView> {
    @Override
    public Unbinder bind(Finder finder, InfoView target, Object source) {
        return new InfoViewBinding<>(target, finder, source);
    }
}
