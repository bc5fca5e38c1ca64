package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaOnboardingDialog_ViewBinder implements butterknife.a.d {
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source) {
    // Creates the unbinder that fills the onboarding dialog's views.
    return new FenneTiaOnboardingDialogUnbinder<>((FenneTiaOnboardingDialog) target, finder, source);
  }
}
