/*
 * Butterknife view binder for NotificationSettingsFragment: casts the target and returns a
 * NotificationSettingsFragmentBinder built from the finder and source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationSettingsFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        NotificationSettingsFragment fragment = (NotificationSettingsFragment) target;
        return new NotificationSettingsFragmentBinder<>(fragment, finder, source);
    }
}
