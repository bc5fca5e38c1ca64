package live.free.tv.fragments;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link LocalDataFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class LocalDataFragmentBinder<T extends LocalDataFragment> implements Unbinder {
  protected T target;

  /**
   * Besides the list, this binder binds the views used for the empty state, so every one of those
   * ids must be in the layout.
   */
  public LocalDataFragmentBinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;
    target.mSwipeRefreshLayout = finder.b(source, R.id.fragment_local_data_collection_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.b(source, R.id.fragment_local_data_collection_lv,
        "field 'mListView'", ListView.class);
    // The views from here down belong to the empty-state block: its container, image, two texts
    // and the link back to home.
    target.mEmptyRelativeLayout = finder.b(source, R.id.fragment_local_data_empty_rl,
        "field 'mEmptyRelativeLayout'", RelativeLayout.class);
    target.mEmptyImageView = finder.b(source, R.id.fragment_local_data_empty_iv,
        "field 'mEmptyImageView'", ImageView.class);
    target.mEmptyNavigateHomeTextView = finder.b(source, R.id.fragment_local_data_empty_navigate_to_home_tv,
        "field 'mEmptyNavigateHomeTextView'", TextView.class);
    target.mEmptyTextView = finder.b(source, R.id.fragment_local_data_empty_tv,
        "field 'mEmptyTextView'", TextView.class);
  }
}
