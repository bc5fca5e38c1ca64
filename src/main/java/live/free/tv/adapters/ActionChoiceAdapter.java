/*
 * Renders ActionItem rows, each with a title and an icon, for an ArrayAdapter-backed list. getView
 * inflates the row layout only when no recycled view is given, and stores the title and icon views
 * in a holder kept as the row's tag for reuse.
 */
package live.free.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ActionItem;
import live.free.tv.util.AppUtils;

public final class ActionChoiceAdapter extends ArrayAdapter<ActionItem> {
    private Context context;

    public ActionChoiceAdapter(Context context, List<ActionItem> items) {
        // The items are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the adapter.
        super(context, 0, new ArrayList<>(items));
        this.context = context;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ActionChoiceHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_choice_action, null);

            holder = new ActionChoiceHolder();
            holder.titleView = convertView.findViewById(R.id.action_choice_title_tv);
            holder.iconView = convertView.findViewById(R.id.action_choice_icon_iv);

            convertView.setTag(holder);
        } else {
            holder = (ActionChoiceHolder) convertView.getTag();
        }

        final ActionItem item = getItem(position);

        if (item != null) {
            holder.titleView.setText(item.title != null ? item.title : "");
            // The item's subtitle string, not its title, picks the material icon, and iconRes is
            // then applied as the icon's tint. Null title or subtitle fall back to empty strings,
            // and a null item leaves the recycled row as it was.
            AppUtils.setGoogleMaterialIcon(holder.iconView, item.subtitle != null ? item.subtitle : "");
            AppUtils.setIconColor(holder.iconView, item.iconRes);
        }

        return convertView;
    }

    final static class ActionChoiceHolder {
        public ImageView iconView;
        public TextView titleView;
    }
}
