package live.free.tv.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch so events never reach views underneath.
 */
public final class PlayerContainer$14 implements View.OnTouchListener {
    final PlayerContainer container;

    public PlayerContainer$14(PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true marks the event handled.
        return true;
    }
}
