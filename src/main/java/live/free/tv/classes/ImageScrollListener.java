/*
 * Follows a list's scroll state to pause image loading during flings and resume it on touch
 * scrolling or when scrolling stops. While a scroll is under way, onScroll adds up the pixel
 * distance moved from the first visible child's position, using a baseline taken when touch
 * scrolling starts. When scrolling stops it calls the stop listener and, once per arrival, the top
 * or bottom edge listener.
 */
package live.free.tv.classes;

import android.view.View;
import android.widget.AbsListView;

public final class ImageScrollListener implements AbsListView.OnScrollListener {

    public static interface ScrollCallback {
    }

    public static interface EdgeListener {
        void onTop();

        void onBottom();
    }

    public static interface StopListener {
        void onStop();
    }

    /**
     * Holds the class's simple name and is not read in the code shown.
     */
    private String tag = getClass().getSimpleName();

    private ScrollCallback item;
    public EdgeListener edgeListener;
    public StopListener stopListener;

    private boolean isScrolling;
    private boolean topReached = false;
    private boolean bottomReached = false;
    /**
     * Pixels moved since touch scrolling began; negative values mean the content moved up.
     */
    private int totalDistance;

    /**
     * Position and size of the first visible child at the last step, the baseline onScroll
     * measures against.
     */
    private int childTop;
    private int childHeight;
    private int childBottom;
    private int firstVisible;

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        // An empty list has no child 0 to measure, so every state change is ignored.
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return;
        }

        switch (scrollState) {
            // Records a fresh baseline and zeroes the distance so measurement starts from where
            // the finger went down.
            case SCROLL_STATE_TOUCH_SCROLL:

                final View child0 = view.getChildAt(0);
                firstVisible = view.getFirstVisiblePosition();
                childTop = child0.getTop();
                childBottom = child0.getBottom();
                childHeight = child0.getHeight();
                totalDistance = 0;
                isScrolling = true;

                com.squareup.picasso.Picasso.get().resumeTag((Object) "img");
                break;

            // Fast flings pause the "img" image requests; the idle case below resumes them.
            case SCROLL_STATE_FLING:

                isScrolling = true;

                // Post message 11 for the "img" tag to Picasso's dispatcher
                com.squareup.picasso.Picasso.get().pauseTag((Object) "img");
                break;

            case SCROLL_STATE_IDLE:

                new StringBuilder("[stop] total distance: ").append(totalDistance);
                if (null != item && isScrolling) {
                    view.getChildAt(0).getTop();
                }

                if (stopListener != null) {
                    view.getChildAt(0).getTop();
                    stopListener.onStop();
                }

                // topReached and bottomReached stay set until the next measured onScroll clears
                // them, so each edge callback fires once per arrival rather than on every stop at
                // that edge.
                if (edgeListener != null) {
                    if (!topReached && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0) {
                        topReached = true;
                        edgeListener.onTop();
                    }

                    // The last child counts as at the bottom when its bottom edge is within 10 px
                    // of the list's height.
                    if (!bottomReached && view.getLastVisiblePosition() == view.getCount() - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() >= view.getHeight() - 10) {
                        bottomReached = true;
                        edgeListener.onBottom();
                    }
                }

                isScrolling = false;
                com.squareup.picasso.Picasso.get().resumeTag((Object) "img");
                break;
        }

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Measures only between touch scrolling or a fling and the next idle state, when
        // isScrolling is true.
        if (totalItemCount == 0 || !isScrolling) {
            return;
        }

        topReached = false;
        bottomReached = false;

        final View child = view.getChildAt(0);

        final int top = child.getTop();
        final int bottom = child.getBottom();
        final int height = child.getHeight();

        int distance;
        // When a new item becomes first, the old baseline is moved by one child height so both
        // tops are compared in the same frame. Example: old first child top -80, height 100, and
        // the next child now first at top -10: childTop becomes 20, distance is -10 - 20 = -30.
        // This assumes one item changes per callback.
        if (firstVisibleItem > firstVisible) {
            childTop += childHeight;
            distance = top - childTop;
        } else {
            if (firstVisibleItem < firstVisible) {
                childBottom -= childHeight;
            }
            distance = bottom - childBottom;
        }
        totalDistance += distance;

        childTop = top;
        childBottom = bottom;
        childHeight = height;
        firstVisible = firstVisibleItem;

        return;
    }
}
