/*
 * A SwipeRefreshLayout that gives up a gesture once it moves sideways, so horizontal scrollers
 * inside it still work. It also tints its spinner from theme attributes.
 */
package live.free.tv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

public class TvSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX;
    private float touchSlop;
    private boolean intercepting;

    public TvSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        setProgressBackgroundColorSchemeResource(AppUtils.resolveThemeAttrId(context, R.attr.themeColorTertiary));
        setColorSchemeResources(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture records its starting x and clears the flag, so the decision is
                // made afresh for every touch.
                downX = ev.getX();
                intercepting = false;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(ev.getX() - downX);
                // Once the sideways distance passes the touch slop, the flag stays set for the
                // rest of the gesture and refresh interception is refused. Smaller moves fall
                // through to the default case.
                if (intercepting || xDiff > touchSlop) {
                    intercepting = true;
                    return false;
                }
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

}
