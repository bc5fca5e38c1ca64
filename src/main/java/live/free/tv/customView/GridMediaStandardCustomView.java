/*
 * Sizes and places eight children, taken by index 0 to 7, as a wide media cell. Index 0 is a 16:9
 * thumbnail whose width comes from Dimens.standardItemWidth; indexes 1 to 3 are laid over it and
 * indexes 4 to 7 form text rows under it. The first measure saves the thumbnail specs and the
 * overlay sizes and sets measured. Every later measure reuses those values and only measures the
 * rows again. onLayout reads nothing but the children's measured sizes, so it has to follow a
 * measure.
 */
package live.free.tv.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridMediaStandardCustomView extends ViewGroup {
    /**
     * The two specs are exact for the thumbnail. In each childN field, N is the child's index:
     * child7Height is index 7's height, while the locals named childN in the methods hold index
     * N-1.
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

    public GridMediaStandardCustomView(Context context) {
        super(context);
    }

    public GridMediaStandardCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridMediaStandardCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Never reset after the first full pass, so this view keeps its first thumbnail size and
     * overlay sizes even if Dimens.standardItemWidth changes afterwards.
     */
    private boolean measured = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placement is from this view's origin; the l, t, r and b bounds are ignored. Index 0
        // takes its measured size at 0,0.
        View child1 = getChildAt(0);
        int thumbWidth = child1.getMeasuredWidth();
        int thumbHeight = child1.getMeasuredHeight();
        child1.layout(0, 0, thumbWidth, thumbHeight);

        View child2 = getChildAt(1);
        int playButtonWidth = child2.getMeasuredWidth();
        int playButtonHeight = child2.getMeasuredHeight();
        // Centred on the thumbnail: a 320x180 thumbnail and a 40x40 child give the box 140,70 to
        // 180,110.
        child2.layout((thumbWidth - playButtonWidth)/2,
                      (thumbHeight - playButtonHeight)/2,
                      (thumbWidth + playButtonWidth)/2,
                      (thumbHeight + playButtonHeight)/2);

        View child3 = getChildAt(2);
        child3.layout(Dimens.topLeftMargin, Dimens.topLeftMargin,
                      Dimens.topLeftMargin + child3.getMeasuredWidth(),
                      Dimens.topLeftMargin + child3.getMeasuredHeight());
        View txtTime = getChildAt(3);
        // Anchored to the thumbnail's bottom-right corner, moved in by Dimens.bottomRightMargin
        // both across and up.
        txtTime.layout(thumbWidth - txtTime.getMeasuredWidth() - Dimens.bottomRightMargin,
                       thumbHeight - txtTime.getMeasuredHeight() - Dimens.bottomRightMargin,
                       thumbWidth - Dimens.bottomRightMargin,
                       thumbHeight - Dimens.bottomRightMargin);

        // Index 4 is right-aligned and index 5 left-aligned on a row one thumbnailSpacing below
        // the thumbnail; index 5 was measured narrower so they share the row.
        int extendTop = thumbHeight + Dimens.thumbnailSpacing;
        View child5 = getChildAt(4);
        View child6 = getChildAt(5);
        child5.layout(thumbWidth - child5.getMeasuredWidth(), extendTop, thumbWidth, extendTop + child5.getMeasuredHeight());
        child6.layout(0, extendTop, child6.getMeasuredWidth(), extendTop + child6.getMeasuredHeight());

        int extend = child6.getMeasuredHeight();
        View child7 = getChildAt(6);
        child7.layout(0, extendTop + extend, thumbWidth, extendTop + extend + child7.getMeasuredHeight());

        // Index 6 is laid out even when hidden, but its height counts toward index 7's top only
        // when it is VISIBLE.
        extend = extend + (child7.getVisibility() == View.VISIBLE ? child7.getMeasuredHeight() : 0);
        View child8 = getChildAt(7);
        child8.layout(0, extendTop + extend, child8.getMeasuredWidth(), extendTop + extend + child8.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measured) {
            // After the first pass, the thumbnail and the three overlays reuse stored values
            // instead of the parent's specs. Indexes 4 to 6 are measured afresh, so changed title
            // text in a reused cell still changes the height.
            getChildAt(0).measure(widthSpec, heightSpec);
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

            View child7 = getChildAt(6);
            // Index 6 is measured against the stored exact item width. Index 7 contributes its
            // first-pass height below, whatever its content now.
            measureChild(child7, child6WidthSpec, heightMeasureSpec);
            int extend = heightSpec + child5Height;
            if (child7.getVisibility() == View.VISIBLE) {
                extend = extend + child7.getMeasuredHeight();
            }

            if (getChildAt(7).getVisibility() == View.VISIBLE) {
                extend = extend + child7Height;
            }

            // Unlike the height of the portrait cell, this one also includes Dimens.bottomPadding,
            // in both branches.
            extend += Dimens.bottomPadding;
            extend += Dimens.thumbnailSpacing;
            setMeasuredDimension(widthSpec, extend);
            return;
        }

        // Need to set width of ImageView mannually
        widthSpec = MeasureSpec.makeMeasureSpec(Dimens.standardItemWidth, MeasureSpec.EXACTLY);
        // 9/16 of the item width, truncated: 320 gives 180, while 300 gives 168.75 and so 168.
        heightSpec = MeasureSpec.makeMeasureSpec((int) (Dimens.standardItemWidth * 9.0 / 16), MeasureSpec.EXACTLY);
        View child1 = getChildAt(0);
        child1.measure(widthSpec, heightSpec);

        View child2 = getChildAt(1);
        // The overlays get the parent's specs here, and their results are kept for the cached
        // passes.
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
            // An EXACTLY spec minus a width is still EXACTLY with a smaller size. An item width of
            // 320 and an index 4 width of 64 leave index 5 an exact 256. This requires index 4 to
            // be no wider than the item.
            measureChild(child6, widthSpec - child5.getMeasuredWidth(), heightMeasureSpec);
        } else {
            measureChild(child6, widthMeasureSpec, heightMeasureSpec);
        }

        child5Height = child6.getMeasuredHeight();

        View child7 = getChildAt(6);
        // Index 6 reuses the thumbnail's exact width spec, so it spans the full item width.
        child6WidthSpec = widthSpec;
        measureChild(child7, child6WidthSpec, heightMeasureSpec);
        child6Height = child7.getMeasuredHeight();

        View child8 = getChildAt(7);
        measureChild(child8, widthMeasureSpec, heightMeasureSpec);
        child7Width = child8.getMeasuredWidth();
        child7Height = child8.getMeasuredHeight();

        // The sum is the thumbnail height from heightSpec, plus index 5, plus index 6 and index 7
        // only if VISIBLE, plus bottomPadding and thumbnailSpacing. For example, 180 + 44 + 36 + 8
        // + 12 = 280 when index 7 is hidden. Index 4's height is left out.
        int extend = heightSpec + child5Height;
        if (child7.getVisibility() == View.VISIBLE) {
            extend = extend + child6Height;
        }

        if (child8.getVisibility() == View.VISIBLE) {
            extend = extend + child7Height;
        }

        extend += Dimens.bottomPadding;
        extend += Dimens.thumbnailSpacing;
        setMeasuredDimension(widthSpec, extend);
        measured = true;
    }
}
