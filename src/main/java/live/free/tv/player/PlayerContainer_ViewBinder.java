/*
 * Implements Butter Knife's ViewBinder for PlayerContainer by wrapping the target, finder and
 * source in a new PlayerContainerUnbinder.
 */
package live.free.tv.player;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlayerContainer_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        // The cast throws ClassCastException if target is not a PlayerContainer.
        PlayerContainer container = (PlayerContainer) target;
        return new PlayerContainerUnbinder<>(container, finder, source);
    }
}
