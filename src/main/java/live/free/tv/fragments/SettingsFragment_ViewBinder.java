/*
 * Connects SettingsFragment to ButterKnife's ViewBinder interface; bind returns a
 * SettingsFragmentBinding built from the target, finder and source as the Unbinder.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsFragment_ViewBinder implements ViewBinder<SettingsFragment> {
    @Override
    public Unbinder bind(final Finder finder, final SettingsFragment target, Object source) {
        return new SettingsFragmentBinding<>(target, finder, source);
    }
}
