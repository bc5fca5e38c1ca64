/*
 * Binds a PlayerContainer target by wrapping it, with the given finder and source, in a new
 * PlayerContainerUnbinder that is returned as the Unbinder.
 */
package live.free.tv.players;

import butterknife.Unbinder;

import unnamed.Binder;
import unnamed.Finder;
import unnamed.PlayerContainerUnbinder;

public final class PlayerContainer_ViewBinder implements Binder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    PlayerContainerUnbinder<PlayerContainer> unbinder =
      new PlayerContainerUnbinder<>((PlayerContainer) target, finder, source);
    return unbinder;
  }
}
