// Stand-in for eightbitlab BlurView (com.github.Dimezis:BlurView, not served): only the members the
// app calls. It draws the part of the root view that lies under it, blurred, then its own children.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final float SCALE = 8f;

    private ViewGroup rootView;
    private RenderScriptBlur blurAlgorithm;
    private float blurRadius = 16f;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        this.blurAlgorithm = algorithm;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        invalidate();
        return this;
    }

    /**
     * The argument is ignored in this stub, unlike the library's BlurView, which with true stops
     * recomputing the blur's position and scale on each frame.
     */
    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // While the root is drawn into the blur bitmap, this view leaves itself out.
        if (capturing) {
            return;
        }
        if (rootView != null && blurAlgorithm != null && getWidth() > 0 && getHeight() > 0) {
            int width = Math.max(1, (int) Math.ceil(getWidth() / SCALE));
            int height = Math.max(1, (int) Math.ceil(getHeight() / SCALE));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas internal = new Canvas(bitmap);
            int[] rootLocation = new int[2];
            int[] location = new int[2];
            rootView.getLocationInWindow(rootLocation);
            getLocationInWindow(location);
            internal.scale(1f / SCALE, 1f / SCALE);
            internal.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
            capturing = true;
            try {
                rootView.draw(internal);
            } finally {
                capturing = false;
            }
            Bitmap blurred = blurAlgorithm.blur(bitmap, blurRadius / SCALE);
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        super.draw(canvas);
    }
}
