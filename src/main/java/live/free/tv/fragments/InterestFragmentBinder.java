package live.free.tv.fragments;

import android.widget.LinearLayout;

import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link InterestFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class InterestFragmentBinder<T extends InterestFragment> extends
    VectorFragmentBinding<T> {
  /**
   * The superclass binds the shared vector views first, and the header layout is added on top of
   * them.
   */
  public InterestFragmentBinder(T target, Finder finder, Object source) {
    super(target, finder, source);
    // The header id comes from the shared vector layout rather than an interest-specific one.
    target.mHeaderLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_vector_header_ll,
        "field 'mHeaderLinearLayout'", LinearLayout.class);
  }
}
