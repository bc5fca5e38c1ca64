/*
 * Binds the library fragment's personal-collection swipe-refresh layout and list view into its
 * fields on construction and nulls both on unbind. A second unbind throws because target is
 * already cleared.
 */
package live.free.tv.fragments;

import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link LibraryFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class LibraryFragmentBinder<T extends LibraryFragment> implements Unbinder {
  protected T target;

  public LibraryFragmentBinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;
    // The lookup throws if the view with this id is missing or is not a SwipeRefreshLayout, and
    // the message names mSwipeRefreshLayout.
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_library_personal_collection_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_library_personal_collection_lv,
        "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mListView = null;

    this.target = null;
  }
}
