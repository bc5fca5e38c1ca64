/*
 * Binds the channel-info fragment's swipe-refresh layout and list view into its fields when
 * constructed, and clears them again in unbind. The binder holds the fragment as target until
 * unbind, and that field is what limits each binder to a single unbind.
 */
package live.free.tv.fragments;

import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link ChannelInfoFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class ChannelInfoFragmentBinder<T extends ChannelInfoFragment> implements
    Unbinder {
  protected T target;

  public ChannelInfoFragmentBinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_channel_info_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mChannelInfoListView = finder.findRequiredViewAsType(source, R.id.fragment_channel_info_lv,
        "field 'mChannelInfoListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binder instance can be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mChannelInfoListView = null;

    this.target = null;
  }
}
