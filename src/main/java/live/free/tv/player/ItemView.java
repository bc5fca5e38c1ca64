/*
 * Contract for list rows: a view-type index plus a method that builds or rebinds the row from a
 * recycled view and the current show.
 */
package live.free.tv.player;

import android.view.LayoutInflater;
import android.view.View;

import live.free.tv.classes.Show;

public interface ItemView {

    int getViewType();

    View getView(LayoutInflater inflater, View convertView, Show show);
}
