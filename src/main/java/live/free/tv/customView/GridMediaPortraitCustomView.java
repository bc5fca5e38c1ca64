/*
 * Sizes and places eight children, found by index 0 to 7, as a portrait media cell. Index 0 is a
 * thumbnail sized from Dimens rather than from the parent's specs; indexes 1 to 3 are placed over
 * it and indexes 4 to 7 are stacked below it. The first onMeasure pass stores the thumbnail specs
 * and the overlay sizes in fields and sets measured. Later passes reuse those values and measure
 * only the rows below the thumbnail again. onLayout then places every child from its measured
 * size, so it depends on a measure having run.
 */
package live.free.tv.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridMediaPortraitCustomView extends ViewGroup {
    /**
     * widthSpec and heightSpec are the exact thumbnail specs. In the childN fields, N is the
     * child's index, so child1Width is the width of index 1, while the local variables named
     * childN in the methods refer to index N-1.
     */
    private int widthSpec;
    private int heightSpec;
    private int child1Width;
    private int child1Height;
    private int child2Width;
    private int child2Height;
    private int child3Width;
    private int child3Height;
    private int child5Height;
    private int child6WidthSpec;
    private int child6Height;
    private int child7Width;
    private int child7Height;

    public GridMediaPortraitCustomView(Context context) {
        super(context);
    }

    public GridMediaPortraitCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridMediaPortraitCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set at the end of the first full pass and never cleared. The thumbnail size and the stored
     * overlay sizes therefore stay as first measured for this view, even if
     * Dimens.portraitItemWidth changes later.
     */
    private boolean measured = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed relative to this view's own top-left; l, t, r and b are not used.
        // Index 0 takes its measured size at the origin.
        View child1 = getChildAt(0);
        int thumbWidth = child1.getMeasuredWidth();
        int thumbHeight = child1.getMeasuredHeight();
        child1.layout(0, 0, thumbWidth, thumbHeight);

        View child2 = getChildAt(1);
        int playButtonWidth = child2.getMeasuredWidth();
        int playButtonHeight = child2.getMeasuredHeight();
        // Centred on the thumbnail. With a 200x320 thumbnail and a 48x48 child, the box runs from
        // 76,136 to 124,184.
        child2.layout((thumbWidth - playButtonWidth)/2,
                      (thumbHeight - playButtonHeight)/2,
                      (thumbWidth + playButtonWidth)/2,
                      (thumbHeight + playButtonHeight)/2);

        View child3 = getChildAt(2);
        child3.layout(Dimens.topLeftMargin, Dimens.topLeftMargin,
                      Dimens.topLeftMargin + child3.getMeasuredWidth(),
                      Dimens.topLeftMargin + child3.getMeasuredHeight());
        View txtTime = getChildAt(3);
        // Inset from the thumbnail's bottom-right corner by Dimens.bottomRightMargin on both axes.
        txtTime.layout(thumbWidth - txtTime.getMeasuredWidth() - Dimens.bottomRightMargin,
                       thumbHeight - txtTime.getMeasuredHeight() - Dimens.bottomRightMargin,
                       thumbWidth - Dimens.bottomRightMargin,
                       thumbHeight - Dimens.bottomRightMargin);

        // The rows start one thumbnailSpacing below the thumbnail. Index 4 sits at its right edge
        // and index 5 at its left on the same row; onMeasure narrows index 5 so the two do not
        // overlap.
        int extendTop = thumbHeight + Dimens.thumbnailSpacing;
        View child5 = getChildAt(4);
        View child6 = getChildAt(5);
        child5.layout(thumbWidth - child5.getMeasuredWidth(), extendTop, thumbWidth, extendTop + child5.getMeasuredHeight());
        child6.layout(0, extendTop, child6.getMeasuredWidth(), extendTop + child6.getMeasuredHeight());

        int extend = child6.getMeasuredHeight();
        View child7 = getChildAt(6);
        // Index 6 is placed under index 5 whatever its visibility. Index 7 skips index 6's height
        // when index 6 is not VISIBLE, so it moves up to sit right under index 5.
        child7.layout(0, extendTop + extend, thumbWidth, extendTop + extend + child7.getMeasuredHeight());

        extend = extend + (child7.getVisibility() == View.VISIBLE ? child7.getMeasuredHeight() : 0);
        View child8 = getChildAt(7);
        child8.layout(0, extendTop + extend, child8.getMeasuredWidth(), extendTop + extend + child8.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cached pass: fixed children reuse the specs and sizes from the first pass. Only the
        // title and lower rows are measured again, so text changes in a recycled cell still alter
        // the height.
        if (measured) {
            getChildAt(0).measure(widthSpec, heightSpec);
            // The overlays are not measured against the parent's specs again; the values stored on
            // the first pass are passed back in as the spec arguments.
            getChildAt(1).measure(child1Width, child1Height);
            getChildAt(2).measure(child2Width, child2Height);
            getChildAt(3).measure(child3Width, child3Height);
            getChildAt(7).measure(child7Width, child7Height);

            View child5 = getChildAt(4);
            measureChild(child5, widthMeasureSpec, heightMeasureSpec);
            View child6 = getChildAt(5);
            if (child5.getVisibility() == View.VISIBLE) {
                measureChild(child6, widthSpec - child5.getMeasuredWidth(), heightMeasureSpec);
            } else {
                measureChild(child6, widthMeasureSpec, heightMeasureSpec);
            }

            child5Height = child6.getMeasuredHeight();
            int extend = heightSpec + child5Height;

            View child7 = getChildAt(6);
            // Index 6 is measured again against the stored exact item width, so its height follows
            // content changes. Index 7's height below stays the one stored on the first pass.
            measureChild(child7, child6WidthSpec, heightMeasureSpec);
            if (child7.getVisibility() == View.VISIBLE) {
                extend = extend + child7.getMeasuredHeight();
            }
            if (getChildAt(7).getVisibility() == View.VISIBLE) {
                extend = extend + child7Height;
            }

            extend += Dimens.thumbnailSpacing;
            setMeasuredDimension(widthSpec, extend);
            return;
        }

        // Need to set width of ImageView mannually
        widthSpec = MeasureSpec.makeMeasureSpec(Dimens.portraitItemWidth, MeasureSpec.EXACTLY);
        // The thumbnail height is 1.6 times the item width, truncated: a width of 200 gives an
        // exact 320, whatever the parent asked for.
        heightSpec = MeasureSpec.makeMeasureSpec((int) (Dimens.portraitItemWidth * 1.6), MeasureSpec.EXACTLY);
        View child1 = getChildAt(0);
        child1.measure(widthSpec, heightSpec);

        View child2 = getChildAt(1);
        // The overlays are measured against the parent's specs, and their sizes are saved for the
        // cached passes.
        measureChild(child2, widthMeasureSpec, heightMeasureSpec);
        child1Width = child2.getMeasuredWidth();
        child1Height = child2.getMeasuredHeight();

        View child3 = getChildAt(2);
        measureChild(child3, widthMeasureSpec, heightMeasureSpec);
        child2Width = child3.getMeasuredWidth();
        child2Height = child3.getMeasuredHeight();

        View txtTime = getChildAt(3);
        measureChild(txtTime, widthMeasureSpec, heightMeasureSpec);
        child3Width = txtTime.getMeasuredWidth();
        child3Height = txtTime.getMeasuredHeight();

        View child5 = getChildAt(4);
        measureChild(child5, widthMeasureSpec, heightMeasureSpec);
        View child6 = getChildAt(5);
        if (child5.getVisibility() == View.VISIBLE) {
            // Subtracting a width from an EXACTLY spec keeps the mode and lowers the size. An item
            // width of 200 and an index 4 width of 60 give index 5 an exact spec of 140. This
            // holds only while index 4 is no wider than the item.
            measureChild(child6, widthSpec - child5.getMeasuredWidth(), heightMeasureSpec);
        } else {
            measureChild(child6, widthMeasureSpec, heightMeasureSpec);
        }

        child5Height = child6.getMeasuredHeight();

        View child7 = getChildAt(6);
        // Index 6 always gets exactly the item width, not the parent's width.
        child6WidthSpec = MeasureSpec.makeMeasureSpec(Dimens.portraitItemWidth, MeasureSpec.EXACTLY);
        measureChild(child7, child6WidthSpec, heightMeasureSpec);
        child6Height = child7.getMeasuredHeight();

        View child8 = getChildAt(7);
        measureChild(child8, widthMeasureSpec, heightMeasureSpec);
        child7Width = child8.getMeasuredWidth();
        child7Height = child8.getMeasuredHeight();

        // The height adds the thumbnail height from heightSpec, index 5's height, index 6 and
        // index 7 only when VISIBLE, and one thumbnailSpacing. For example, 320 + 40 + 30 + 12 =
        // 402 with index 7 hidden. Index 4's height is never counted.
        int extend = heightSpec + child5Height;
        if (child7.getVisibility() == View.VISIBLE) {
            extend = extend + child6Height;
        }
        if (child8.getVisibility() == View.VISIBLE) {
            extend = extend + child7Height;
        }

        extend += Dimens.thumbnailSpacing;
        setMeasuredDimension(widthSpec, extend);
        measured = true;
    }
}
