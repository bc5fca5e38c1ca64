/*
 * Gives ButterKnife the binder for InvitationCodeFragment by returning an
 * InvitationCodeFragmentBinder over the cast target, finder and source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InvitationCodeFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        return new InvitationCodeFragmentBinder<>((InvitationCodeFragment) target, finder, source);
    }
}
