/*
 * Lets the info list adapter bind rows and match recycled views by type.
 */
package live.free.tv.infoitem;

import android.view.LayoutInflater;
import android.view.View;

public interface InfoItem {
    View getView(LayoutInflater layoutInflater, View view);

    int getViewType();
}
