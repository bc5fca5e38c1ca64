/*
 * Snaps a linear list to the nearest item after a fling, except when either end item is fully
 * visible, where a zero offset leaves the list where it stopped.
 */
package live.free.tv.classes;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class EdgeSnapHelper extends androidx.recyclerview.widget.LinearSnapHelper {
    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // No snapping while the first or last item is in view
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 || linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                return new int[]{0, 0};
            }
        }
        // Other layout managers, and lists with neither end fully visible, use the standard
        // snapping.
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
