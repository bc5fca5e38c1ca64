/*
 * Makes every Checkable anywhere under this layout, at any depth of nested groups, behave as one
 * radio group. After inflation, bindButtons walks the tree once, giving ids and click listeners. A
 * click runs check, which records the id, walks the tree again to uncheck every other Checkable,
 * checks the clicked one and then notifies the listener.
 */
package live.free.tv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TableLayout;

/**
 * TableLayout whose checkable children, laid out over its rows, act as one radio group: a tap
 * checks that child and unchecks the others.
 */
public class TvRadioGroupTableLayout extends TableLayout {

    public interface OnCheckedListener {
        void onCheckedChanged(TvRadioGroupTableLayout view);
    }

    /**
     * -1 until a child is found checked or clicked; this equals View.NO_ID.
     */
    private int checkedId = -1;
    private OnCheckedListener listener;

    public TvRadioGroupTableLayout(Context context) {
        super(context);
    }

    public TvRadioGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation are bound; Checkables added later get no click
        // handling and are not part of the group.
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                // The checked button is tracked by id, so a Checkable without one is given a
                // generated id.
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                // If several start checked, the last one in tree order supplies checkedId, but all
                // of them stay checked until the first click.
                if (((Checkable) child).isChecked()) {
                    checkedId = child.getId();
                }
                // This replaces any click listener the child already had.
                child.setOnClickListener(this::check);
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    private void check(View button) {
        checkedId = button.getId();
        // Others are cleared before the clicked one is set, so after a click exactly that button
        // is checked. The listener fires only after both steps.
        uncheckOthers(this, button);
        ((Checkable) button).setChecked(true);
        if (listener != null) {
            listener.onCheckedChanged(this);
        }
    }

    private void uncheckOthers(ViewGroup group, View button) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                if (child != button) {
                    ((Checkable) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, button);
            }
        }
    }
}
