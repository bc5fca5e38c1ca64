package live.free.tv.fragments;

import butterknife.Unbinder;

/**
 * Creates the view binding for a ChannelInfoFragment target.
 */
public final class ChannelInfoFragment_ViewBinder
  implements butterknife.a.d
{
  /**
   * Target must be a ChannelInfoFragment, or the cast throws.
   */
  @Override
  public final Unbinder a(butterknife.a.a_2 finder, Object target, Object source)
  {
    ChannelInfoFragment fragment = (ChannelInfoFragment) target;
    return new ChannelInfoFragmentBinder<>(fragment, finder, source);
  }
}
