/*
 * Makes a card draggable within its parent. Touches are first seen in onInterceptTouchEvent, so a
 * child can still take taps. Once the finger passes the slop, the card takes the gesture and
 * onTouchEvent moves it, keeping the grab point under the finger and the card inside the parent. A
 * touch that never passes the slop ends in performClick.
 */
package live.free.tv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.cardview.widget.CardView;

/**
 * Card that follows the finger once a touch moves past the touch slop; a touch that never does
 * stays a click. dragging is cleared on the next ACTION_DOWN, so a touch listener still reads it
 * on ACTION_UP.
 */
public class DraggableCardView extends CardView {
    public boolean dragging = false;
    private float downRawX;
    private float downRawY;
    /**
     * These hold the card position minus the finger's raw position at touch down. For example,
     * card x 100 and finger raw x 150 give -50, so a finger at 400 puts the card at 350.
     */
    private float offsetX;
    private float offsetY;
    private final int touchSlop;

    public DraggableCardView(Context context) {
        this(context, null);
    }

    public DraggableCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well, because a child that consumes the down keeps it from
                // reaching onTouchEvent.
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pastSlop(event)) {
                    dragging = true;
                    // Returning true takes the rest of the gesture from the child, which then
                    // receives a cancel.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // Claiming the down is what makes the card receive the following moves and the up.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && pastSlop(event)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(event);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel leaves the card where it was last moved.
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startTouch(MotionEvent event) {
        dragging = false;
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        offsetX = getX() - downRawX;
        offsetY = getY() - downRawY;
    }

    private boolean pastSlop(MotionEvent event) {
        return Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop;
    }

    private void moveTo(MotionEvent event) {
        float x = event.getRawX() + offsetX;
        float y = event.getRawY() + offsetY;
        View parent = (View) getParent();
        if (parent != null) {
            // Keeps the card wholly inside the parent. For example, a parent 1080 wide and a card
            // 300 wide limit x to 0..780; a card wider than its parent sticks at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
