package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaOnboardingFreeEntryDialog_ViewBinder implements butterknife.a.d {
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source) {
    // Creates the unbinder that fills the free-entry dialog's views.
    return new FenneTiaOnboardingFreeEntryDialogUnbinder<>((FenneTiaOnboardingFreeEntryDialog) target, finder, source);
  }
}
