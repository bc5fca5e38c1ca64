package live.free.tv.fragments;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PushCenterFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PushCenterFragmentBinder<T extends PushCenterFragment> implements Unbinder {
  protected T target;

  /**
   * Only the list and its empty-state text are bound here.
   */
  public PushCenterFragmentBinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;
    target.mListView = finder.b(source, R.id.fragment_push_center_lv,
        "field 'mListView'", ListView.class);
    target.mEmptyTextView = finder.b(source, R.id.fragment_push_center_empty_tv,
        "field 'mEmptyTextView'", TextView.class);
  }
}
