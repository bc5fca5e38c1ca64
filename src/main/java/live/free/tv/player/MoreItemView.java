/*
 * A fixed "more" row that inflates its layout once and runs the supplied Runnable when tapped.
 */
package live.free.tv.player;

import android.view.LayoutInflater;
import android.view.View;

import live.free.tv.R;
import live.free.tv.classes.Show;

public final class MoreItemView implements ItemView {

    private Runnable action;

    public MoreItemView(Runnable action) {

        this.action = action;
    }

    @Override
    public final int getViewType() {

        return RecommendAdapter.RecommendViewType.MORE - 1;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, Show show) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.infoitem_more, null);

            // The listener is attached only at inflation, so a recycled view keeps the listener
            // set when it was first created, and a null action leaves the row without one.
            if(action != null) {

                convertView.setOnClickListener(this::onItemClick);
            }
        }

        return convertView;
    }

    private void onItemClick(View v) {

        action.run();
    }
}
