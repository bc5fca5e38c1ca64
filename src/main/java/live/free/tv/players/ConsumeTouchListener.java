/*
 * A touch listener that marks every touch on the view it is attached to as handled, so the event
 * goes no further; it keeps the player container it was built with.
 */
package live.free.tv.players;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    final PlayerContainer playerContainer;

    public ConsumeTouchListener(PlayerContainer childView) {
        this.playerContainer = childView;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Consume all touch events
        return true;
    }
}
