package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaEnterIaaDialog_ViewBinder implements butterknife.a.d {
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source) {
    // Creates the unbinder that assigns this dialog's bound views.
    return new FenneTiaEnterIaaDialogUnbinder<>((FenneTiaEnterIaaDialog) target, finder, source);
  }
}
