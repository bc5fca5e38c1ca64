/*
 * A RecyclerView grid whose vertical scrolling stays off until setCanScrollVertically(true) is
 * called, and whose column count and item gaps come from setRenderStyle. Each setRenderStyle call
 * installs a new GridLayoutManager and a new spacing decoration. Both this view and that manager
 * read the shared canScrollVertically field each time they are asked, so the flag can be set
 * before or after the style and still takes effect.
 */
package live.free.tv.classes;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView grid whose column count and spacing follow a render style; it scrolls vertically
 * only when allowed, so a grid inside a list row leaves the scrolling to the list.
 */
public class TvGridRecyclerView extends RecyclerView {
    /**
     * Starts false, so a grid that is never told otherwise leaves all vertical scrolling to its
     * parent.
     */
    private boolean canScrollVertically = false;
    private ItemDecoration spacing;

    public TvGridRecyclerView(Context context) {
        super(context);
    }

    public TvGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvGridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // While the flag is false this returns false whatever the content height, so parents see
        // the grid as unable to scroll.
        return canScrollVertically && super.canScrollVertically(direction);
    }

    /**
     * compact: two columns; cozy, interestList and interestChannels: one column; portrait styles,
     * interest and the others: three columns.
     */
    public void setRenderStyle(String style) {
        // Styles matching no branch get three columns and 4 dp, the same as portrait ones. A null
        // style throws NullPointerException at the first equals.
        int spanCount;
        int spacingDp;
        if (style.equals("compact")) {
            spanCount = 2;
            spacingDp = 4;
        } else if (style.equals("cozy")) {
            spanCount = 1;
            spacingDp = 6;
        } else if (style.equals("interestList") || style.equals("interestChannels")) {
            spanCount = 1;
            spacingDp = 0;
        } else if (style.startsWith("portrait")) {
            spanCount = 3;
            spacingDp = 4;
        } else {
            spanCount = 3;
            spacingDp = 4;
        }

        // The override reads the field when it is called, not when the manager is built, so later
        // setCanScrollVertically calls still change this manager's answer.
        setLayoutManager(new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return canScrollVertically && super.canScrollVertically();
            }
        });

        // The old decoration is removed first; otherwise each call would add another set of
        // offsets and the gaps would grow.
        if (spacing != null) {
            removeItemDecoration(spacing);
        }
        // Each item gets half the gap on every side, so two neighbours end up spacingDp apart
        // while the outer edges get only the half. For example, 4 dp at density 2.625 gives (int)
        // 5.25 = 5 px per side, which is 10 px between items.
        final int half = (int) (spacingDp * getResources().getDisplayMetrics().density / 2);
        spacing = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(half, half, half, half);
            }
        };
        addItemDecoration(spacing);
    }
}
