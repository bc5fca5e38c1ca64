/*
 * Butterknife view binder for PersonalFragment: casts the target and returns a
 * PersonalFragmentBinder built from the finder and source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        PersonalFragment fragment = (PersonalFragment) target;
        return new PersonalFragmentBinder<>(fragment, finder, source);
    }
}
