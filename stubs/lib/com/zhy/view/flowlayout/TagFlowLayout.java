// Stand-in for com.zhy.view.flowlayout.TagFlowLayout (hongyangAndroid FlowLayout 1.1.x), which no
// registry serves: a FlowLayout filled from a TagAdapter whose tags toggle selected on a tap and
// report it through TagAdapter.onSelected/unSelected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private final Set<Integer> mSelectedView = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setLayout(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelectedView);
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        float density = getContext().getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final FrameLayout container = new FrameLayout(getContext());
            tagView.setDuplicateParentStateEnabled(true);
            if (tagView.getLayoutParams() instanceof MarginLayoutParams) {
                container.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) tagView.getLayoutParams()));
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = (int) (5 * density + 0.5f);
                lp.setMargins(margin, margin, margin, margin);
                container.setLayoutParams(lp);
            }
            tagView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(tagView);
            addView(container);
            if (mSelectedView.contains(i)) {
                container.setSelected(true);
            }
            tagView.setClickable(false);
            final int position = i;
            container.setOnClickListener(v -> doSelect(container, position));
        }
    }

    /**
     * Any number of tags can be selected in this stub, unlike the library's TagFlowLayout, which
     * honours a max_select limit and, when that limit is 1, moves the selection to the tapped tag.
     */
    private void doSelect(FrameLayout container, int position) {
        View tagView = container.getChildAt(0);
        if (!container.isSelected()) {
            container.setSelected(true);
            mSelectedView.add(position);
            mTagAdapter.onSelected(position, tagView);
        } else {
            container.setSelected(false);
            mSelectedView.remove(position);
            mTagAdapter.unSelected(position, tagView);
        }
    }
}
