/*
 * Binding entry for NewsFragment. It casts the target to NewsFragment, which throws
 * ClassCastException for any other type, and returns a NewsFragmentBinding built from the target,
 * the finder and the source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

import unnamed.NewsFragmentBinding;
import unnamed.TargetBinder;
import unnamed.ViewFinder;

public final class NewsFragment_ViewBinder
  implements TargetBinder
{
  @Override
  public final Unbinder bind(ViewFinder paramViewFinder, Object paramObject1, Object paramObject2)
  {
    NewsFragment paramNewsFragment = (NewsFragment)paramObject1;
    return new NewsFragmentBinding<>(paramNewsFragment, paramViewFinder, paramObject2);
  }
}
