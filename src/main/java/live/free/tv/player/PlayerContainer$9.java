package live.free.tv.player;

import com.transitionseverywhere.Transition;

/**
 * Transition listener that applies the shrink or expand state when a transition ends.
 */
final class PlayerContainer$9 implements Transition.c {
    final PlayerContainer container;

    PlayerContainer$9(PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final void d() {
        // This flag selects shrinkPlayer when the transition callback below runs.
        this.container.shrinkFlag = true;
    }

    @Override
    public final void a(Transition transition) {
        // Which action runs depends only on shrinkFlag at the time of the callback.
        if (this.container.shrinkFlag) {
            this.container.shrinkPlayer();
        } else {
            this.container.expandPlayer();
        }

    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }
}
