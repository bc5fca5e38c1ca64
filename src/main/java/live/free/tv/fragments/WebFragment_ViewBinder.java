/*
 * Binding entry for WebFragment. It casts the target to WebFragment, which throws
 * ClassCastException otherwise, and returns a WebFragmentBinding over the target, finder and
 * source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

import unnamed.TargetBinder;
import unnamed.ViewFinder;
import unnamed.WebFragmentBinding;

public final class WebFragment_ViewBinder
  implements TargetBinder
{
  @Override
  public final Unbinder bind(ViewFinder paramViewFinder, Object paramObject1, Object paramObject2)
  {
    WebFragment paramWebFragment = (WebFragment)paramObject1;
    return new WebFragmentBinding<>(paramWebFragment, paramViewFinder, paramObject2);
  }
}
