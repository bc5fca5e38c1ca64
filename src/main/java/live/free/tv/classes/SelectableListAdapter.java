/*
 * Adapter base that tracks one selected position and redraws the whole list when it changes.
 */
package live.free.tv.classes;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected int selected;

    public final void setSelected(int position) {
        // Setting the same position again does nothing, avoiding a full rebind.
        if (selected != position) {
            selected = position;
            notifyDataSetChanged();
        }
    }
}
