/*
 * Keeps the info panel's tab highlights in step with pager swipes by calling
 * InfoView.setInfoButtonSelected for page 0 or 1.
 */
package live.free.tv.player;

import androidx.viewpager.widget.ViewPager;

final class InfoViewPageListener implements ViewPager.OnPageChangeListener {

    final InfoView infoView;

    InfoViewPageListener(InfoView view) {
        infoView = view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the episode or program page and 1 the comment page; any other position
        // changes nothing.
        if (position == 0) {
            infoView.setInfoButtonSelected(true, false);
        } else if (position == 1) {
            infoView.setInfoButtonSelected(false, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
