/*
 * Butter Knife view binder: casts the target to ChannelInfoFragment and returns a
 * ChannelInfoFragmentBinder built from the finder and the source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

public final class ChannelInfoFragment_ViewBinder
  implements butterknife.internal.ViewBinder
{
  @Override
  public final Unbinder bind(butterknife.internal.Finder finder, Object target, Object source)
  {
    ChannelInfoFragment fragment = (ChannelInfoFragment) target;
    return new ChannelInfoFragmentBinder<>(fragment, finder, source);
  }
}
