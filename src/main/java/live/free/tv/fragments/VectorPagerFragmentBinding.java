package live.free.tv.fragments;

import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.google.android.material.tabs.TabLayout;

import live.free.tv.R;

/**
 * Binds the pager fragment's tab bar, page container and the stubs that are inflated later for the
 * zip code and prefecture pages.
 */
public final class VectorPagerFragmentBinding<T extends VectorPagerFragment> implements Unbinder {
  protected T target;

  public VectorPagerFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mVectorPagerCheckPageContainer = finder.b(source, R.id.fragment_vector_check_page_container_rl, "field 'mVectorPagerCheckPageContainer'", RelativeLayout.class);
    target.mNavigationTabs = finder.b(source, R.id.fragment_vector_pager_navigation_tab_rl, "field 'mNavigationTabs'", ViewGroup.class);
    target.mNavigationTabLayout = finder.b(source, R.id.fragment_vector_pager_navigation_tab_tl, "field 'mNavigationTabLayout'", TabLayout.class);
    // The stubs are bound before inflation. Once they are inflated, the stubs leave the hierarchy
    // and these fields no longer point at the shown pages.
    target.mZipCodePageViewStub = finder.b(source, R.id.fragment_vector_zipcode_page_vs, "field 'mZipCodePageViewStub'", ViewStub.class);
    target.mPrefecturePageViewStub = finder.b(source, R.id.fragment_vector_prefecture_page_vs, "field 'mPrefecturePageViewStub'", ViewStub.class);
  }
}
