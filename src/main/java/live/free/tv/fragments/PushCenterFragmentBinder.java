/*
 * Binds the push-center fragment's list view and its empty-message text, and nulls both on unbind.
 * The binder keeps the fragment as target until then, and a second unbind throws.
 */
package live.free.tv.fragments;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PushCenterFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PushCenterFragmentBinder<T extends PushCenterFragment> implements Unbinder {
  protected T target;

  public PushCenterFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_lv,
        "field 'mListView'", ListView.class);
    // Both views are required, so the layout must hold the empty text even while the list has
    // items. A missing id throws during construction.
    target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.fragment_push_center_empty_tv,
        "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mListView = null;
    target.mEmptyTextView = null;
    this.target = null;
  }
}
