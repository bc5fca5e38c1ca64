package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaEnterDialog_ViewBinder implements butterknife.a.d {
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source) {
    // Hands the target to the unbinder, which fills its bound views.
    return new FenneTiaEnterDialogUnbinder<>((FenneTiaEnterDialog) target, finder, source);
  }
}
