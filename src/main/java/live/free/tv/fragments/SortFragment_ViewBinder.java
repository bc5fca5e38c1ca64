/*
 * Binding entry for SortFragment. It casts the target to SortFragment, which throws
 * ClassCastException for other types, and returns a SortFragmentBinding over the target, finder
 * and source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

import unnamed.SortFragmentBinding;
import unnamed.TargetBinder;
import unnamed.ViewFinder;

public final class SortFragment_ViewBinder
  implements TargetBinder
{
  @Override
  public final Unbinder bind(ViewFinder paramViewFinder, Object paramObject1, Object paramObject2)
  {
    SortFragment paramSortFragment = (SortFragment)paramObject1;
    return new SortFragmentBinding<>(paramSortFragment, paramViewFinder, paramObject2);
  }
}
