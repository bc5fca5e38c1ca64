package live.free.tv.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the fields of a SleepTimerDialog by handing off to its binding.
 */
public final class SleepTimerDialog_ViewBinder implements ViewBinder<SleepTimerDialog> {
  @Override
  public Unbinder bind(final Finder finder, final SleepTimerDialog target, Object source) {
    return new SleepTimerDialogBinding(target, finder, source);
  }
}
