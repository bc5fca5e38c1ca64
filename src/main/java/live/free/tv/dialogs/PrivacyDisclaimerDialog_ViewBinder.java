/*
 * Adapts the ViewBinder contract to the disclaimer's unbinder, whose constructor performs all view
 * lookups and is returned for later unbinding.
 */
package live.free.tv.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PrivacyDisclaimerDialog_ViewBinder implements ViewBinder<PrivacyDisclaimerDialog> {
  @Override
  public Unbinder bind(final Finder finder, final PrivacyDisclaimerDialog target, Object source) {
    return new PrivacyDisclaimerDialogUnbinder(target, finder, source);
  }
}
