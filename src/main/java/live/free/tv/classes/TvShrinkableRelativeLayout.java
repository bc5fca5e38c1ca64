package live.free.tv.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that is drawn scaled about its centre by a scale animation; touches are mapped
 * back through the shrink ratio so its children get them where they are drawn.
 */
public class TvShrinkableRelativeLayout extends RelativeLayout {
    private float shrinkRatio = 1f;

    public TvShrinkableRelativeLayout(Context context) {
        super(context);
    }

    public TvShrinkableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvShrinkableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getShrinkRatio() {
        return shrinkRatio;
    }

    /**
     * Must equal the scale the animation draws with. Nothing here applies it to drawing.
     */
    public void setShrinkRatio(float shrinkRatio) {
        this.shrinkRatio = shrinkRatio;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // At 1 no mapping is needed. Zero or below would divide by zero or flip, so such events
        // pass through unmapped.
        if (shrinkRatio == 1f || shrinkRatio <= 0f) {
            return super.dispatchTouchEvent(event);
        }
        MotionEvent mapped = MotionEvent.obtain(event);
        Matrix matrix = new Matrix();
        // Inverse scale about the centre. Example: ratio 0.5 and width 200: a touch drawn at x=150
        // maps to 100 + (150 - 100) / 0.5 = 200.
        matrix.setScale(1f / shrinkRatio, 1f / shrinkRatio, getWidth() / 2f, getHeight() / 2f);
        mapped.transform(matrix);
        boolean handled = super.dispatchTouchEvent(mapped);
        // The copy from obtain is recycled here. The original event stays with the caller.
        mapped.recycle();
        return handled;
    }
}
