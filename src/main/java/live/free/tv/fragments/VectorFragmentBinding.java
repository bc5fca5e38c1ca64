/*
 * Binds VectorFragment's swipe-refresh list, message panel and header views from the layout and
 * clears them in unbind. Most lookups are required, but the empty view and the header are optional
 * and stay null when the layout lacks their ids. unbind nulls all seven fields and then target, so
 * a second call throws IllegalStateException.
 */
package live.free.tv.fragments;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * Unlike the other bindings in this package, this class is not final, so it can be extended with
 * target reachable as a protected field.
 */
public class VectorFragmentBinding<T extends VectorFragment> implements Unbinder {
  protected T target;

  public VectorFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_vector_srl, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_vector_lv, "field 'mListView'", ListView.class);
    // Bound with findOptionalView rather than findRequiredViewAsType, and with no field name given, unlike the lookups
    // around it.
    target.mEmptyViewForListView = finder.findOptionalView(source, R.id.fragment_vector_empty_tv);
    target.mMessageViewGroup = finder.findRequiredViewAsType(source, R.id.fragment_vector_message_cl, "field 'mMessageViewGroup'", ViewGroup.class);
    target.mMessageTextView = finder.findRequiredViewAsType(source, R.id.fragment_vector_message_tv, "field 'mMessageTextView'", TextView.class);
    target.mMessageButtonTextView = finder.findRequiredViewAsType(source, R.id.fragment_vector_message_button_tv, "field 'mMessageButtonTextView'", TextView.class);
    ((VectorFragment)target).mHeaderLinearLayout = finder.findOptionalViewAsType(source, R.id.fragment_vector_header_ll, "field 'mHeaderLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mEmptyViewForListView = null;
    target.mMessageViewGroup = null;
    target.mMessageTextView = null;
    target.mMessageButtonTextView = null;
    target.mHeaderLinearLayout = null;

    this.target = null;
  }
}
