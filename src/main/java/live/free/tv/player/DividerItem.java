/*
 * Supplies the divider row of the recommendation list, inflating its layout only when no recycled
 * view is passed in, and reports a zero-based view type.
 */
package live.free.tv.player;

import android.view.LayoutInflater;
import android.view.View;

import live.free.tv.R;
import live.free.tv.classes.Show;

public final class DividerItem implements ItemView {

    @Override
    public final int getViewType() {
        // Adapter view types must lie from 0 to getViewTypeCount() - 1, so the 1-based DIVIDER
        // constant 4 becomes type 3.
        return RecommendAdapter.RecommendViewType.DIVIDER - 1;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, Show show) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infoitem_divider_recommend, null);
        }

        return convertView;
    }
}
