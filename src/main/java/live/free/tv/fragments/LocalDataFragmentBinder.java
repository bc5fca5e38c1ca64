/*
 * Fills six view fields of the local-data fragment: the swipe-refresh layout and list for the
 * collection, plus four empty-state views (container, image, navigate-home text and message text).
 * unbind nulls the same six fields and then the target, so calling it twice throws.
 */
package live.free.tv.fragments;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link LocalDataFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class LocalDataFragmentBinder<T extends LocalDataFragment> implements Unbinder {
  protected T target;

  public LocalDataFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_local_data_collection_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_local_data_collection_lv,
        "field 'mListView'", ListView.class);
    // All four empty-state views are required lookups, so the layout must contain them even if the
    // collection is never empty. Any missing id, or a view of the wrong class, makes construction
    // throw with the field named.
    target.mEmptyRelativeLayout = finder.findRequiredViewAsType(source, R.id.fragment_local_data_empty_rl,
        "field 'mEmptyRelativeLayout'", RelativeLayout.class);
    target.mEmptyImageView = finder.findRequiredViewAsType(source, R.id.fragment_local_data_empty_iv,
        "field 'mEmptyImageView'", ImageView.class);
    target.mEmptyNavigateHomeTextView = finder.findRequiredViewAsType(source, R.id.fragment_local_data_empty_navigate_to_home_tv,
        "field 'mEmptyNavigateHomeTextView'", TextView.class);
    target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.fragment_local_data_empty_tv,
        "field 'mEmptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mEmptyRelativeLayout = null;
    target.mEmptyImageView = null;
    target.mEmptyNavigateHomeTextView = null;
    target.mEmptyTextView = null;
    // Clearing target last is what makes a repeated unbind hit the IllegalStateException above.
    this.target = null;
  }
}
