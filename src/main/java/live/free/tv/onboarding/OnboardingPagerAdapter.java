/*
 * Shows a fixed list of prebuilt OnboardingPage views in a ViewPager. instantiateItem adds the
 * page's existing pageView to the container and returns it as the page key, and destroyItem
 * removes it again. isViewFromObject matches by identity, so each page view is reused rather than
 * rebuilt.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public final class OnboardingPagerAdapter extends PagerAdapter {
    private Context context;
    private List<OnboardingPage> pages;

    public OnboardingPagerAdapter(Context context, List<OnboardingPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageLayout = pages.get(position).pageView;
        container.addView(pageLayout);

        return pageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
