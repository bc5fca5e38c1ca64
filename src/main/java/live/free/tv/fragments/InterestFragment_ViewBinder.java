package live.free.tv.fragments;

import butterknife.Unbinder;

/**
 * Creates the view binding for an InterestFragment target, which includes mHeaderLinearLayout.
 */
public final class InterestFragment_ViewBinder
  implements butterknife.a.d
{
  /**
   * Target must be an InterestFragment, or the cast throws.
   */
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source)
  {
    InterestFragment fragment = (InterestFragment) target;
    return new InterestFragmentBinder<>(fragment, finder, source);
  }
}
