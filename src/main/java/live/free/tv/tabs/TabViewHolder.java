/*
 * Plain holder for one tab's view parts: container, content layout, icon, and badge layout with
 * its text. All are public fields assigned from outside.
 */
package live.free.tv.tabs;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TabViewHolder {
    public ViewGroup container;
    public RelativeLayout contentLayout;
    public ImageView icon;
    public RelativeLayout badgeLayout;
    public TextView badgeText;
}
