/*
 * A ViewPager whose swiping can be switched off. With pagingEnabled false, neither touch handler
 * claims events, so pages do not change and children receive the touches.
 */
package live.free.tv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TvViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private OnClickListener clickListener;

    public TvViewPager(Context context) {
        super(context);
    }

    public TvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuiting skips the superclass entirely while paging is disabled, so it never
        // sees the gesture.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

}
