/*
 * Binds VectorPagerFragment's check-page container, navigation tab bar and tab layout, and the
 * ViewStubs for the zip-code and prefecture pages. unbind clears these five fields and then
 * target. Every lookup is required, so a layout missing any id fails during construction, and a
 * second unbind throws.
 */
package live.free.tv.fragments;

import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.google.android.material.tabs.TabLayout;

import live.free.tv.R;

public final class VectorPagerFragmentBinding<T extends VectorPagerFragment> implements Unbinder {
  protected T target;

  public VectorPagerFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mVectorPagerCheckPageContainer = finder.findRequiredViewAsType(source, R.id.fragment_vector_check_page_container_rl, "field 'mVectorPagerCheckPageContainer'", RelativeLayout.class);
    target.mNavigationTabs = finder.findRequiredViewAsType(source, R.id.fragment_vector_pager_navigation_tab_rl, "field 'mNavigationTabs'", ViewGroup.class);
    target.mNavigationTabLayout = finder.findRequiredViewAsType(source, R.id.fragment_vector_pager_navigation_tab_tl, "field 'mNavigationTabLayout'", TabLayout.class);
    // The fields are bound to the stubs themselves; inflating a ViewStub replaces it in the
    // hierarchy, so these fields go on pointing at the stub after inflation.
    target.mZipCodePageViewStub = finder.findRequiredViewAsType(source, R.id.fragment_vector_zipcode_page_vs, "field 'mZipCodePageViewStub'", ViewStub.class);
    target.mPrefecturePageViewStub = finder.findRequiredViewAsType(source, R.id.fragment_vector_prefecture_page_vs, "field 'mPrefecturePageViewStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVectorPagerCheckPageContainer = null;
    target.mNavigationTabs = null;
    target.mNavigationTabLayout = null;
    target.mZipCodePageViewStub = null;
    target.mPrefecturePageViewStub = null;

    this.target = null;
  }
}
