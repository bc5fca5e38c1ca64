package live.free.tv.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows controls on each touch down without consuming the event.
 */
public final class PlayerContainer$32 implements View.OnTouchListener {
    final PlayerContainer container;

    public PlayerContainer$32(PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.container.showControls();
            PlayerContainer.resetAutoHide(this.container);
        }

        // Returning false lets the touch continue to the view's own handling.
        return false;
    }
}
