/*
 * Extends the shared vector binding. The superclass constructor binds its views first, then four
 * search-bar views (container, edit text, cancel image, recommendation recycler) are looked up
 * from the same source. unbind delegates to the superclass before clearing these four fields.
 */
package live.free.tv.fragments;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link SearchFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class SearchFragmentBinder<T extends SearchFragment> extends
    VectorFragmentBinding<T> {
  public SearchFragmentBinder(T target, butterknife.internal.Finder finder, Object source) {
    super(target, finder, source);
    target.mSearchRelativeLayout = finder.findRequiredViewAsType(source, R.id.fragment_search_rl,
        "field 'mSearchRelativeLayout'", RelativeLayout.class);
    target.mSearchEditText = finder.findRequiredViewAsType(source, R.id.fragment_search_et,
        "field 'mSearchEditText'", EditText.class);
    target.mSearchCancelImageView = finder.findRequiredViewAsType(source, R.id.fragment_search_cancel_iv,
        "field 'mSearchCancelImageView'", ImageView.class);
    target.mSearchRecommendRecyclerView = finder.findRequiredViewAsType(source, R.id.fragment_search_recommend_rv,
        "field 'mSearchRecommendRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is copied before super.unbind() so the four fields below can still be cleared if
    // the superclass nulls its target field. Any already-unbound check is left to the superclass.
    T target = this.target;
    super.unbind();

    target.mSearchRelativeLayout = null;
    target.mSearchEditText = null;
    target.mSearchCancelImageView = null;
    target.mSearchRecommendRecyclerView = null;
  }
}
