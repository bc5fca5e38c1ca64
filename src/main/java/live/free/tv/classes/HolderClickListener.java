/*
 * Callback for a click on a list item, given its view, holder and position.
 */
package live.free.tv.classes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderClickListener {
    void holderClick(View item, RecyclerView.ViewHolder holder, int position);
}
