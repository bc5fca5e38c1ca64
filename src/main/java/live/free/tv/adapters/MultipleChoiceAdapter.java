/*
 * Draws a checklist in which each Pair holds display text first and a row kind second. "item" rows
 * show a check icon that reflects a shared boolean array, and "divider" rows show bold header text
 * with no icon. Row views are recycled through a holder kept in each row's tag. For that reason
 * each branch sets size, typeface, color and visibility again instead of relying on the inflated
 * defaults.
 */
package live.free.tv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

public final class MultipleChoiceAdapter extends ArrayAdapter<Pair<String, String>> {

    private Context context;
    private boolean[] checkedStates;

    public MultipleChoiceAdapter(Context context, List<Pair<String, String>> items, boolean[] checkedStates) {
        super(context, 0, new ArrayList<>(items));
        this.context = context;
        // The array reference is kept as given, so toggles the caller makes in it appear on the
        // next redraw. It needs at least as many entries as there are rows, because getView
        // indexes it by position.
        this.checkedStates = checkedStates;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        MultipleChoiceHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_multiple_choice, null);

            holder = new MultipleChoiceHolder();
            holder.nameView = convertView.findViewById(R.id.listitem_multiple_choice_name_tv);
            holder.checkView = convertView.findViewById(R.id.listitem_multiple_choice_check_iv);

            convertView.setTag(holder);
        } else {
            holder = (MultipleChoiceHolder) convertView.getTag();
        }

        Pair<String, String> item = getItem(position);

        if (item != null) {
            if (item.second.equals("item")) {
                holder.nameView.setText(item.first);
                holder.checkView.setVisibility(View.VISIBLE);
                // Restores item styling that a divider may have left on this recycled view before
                // the checked state is applied.
                AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.black_alpha60));
                holder.nameView.setTextSize(16);
                holder.nameView.setTypeface(Typeface.DEFAULT);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

                if (checkedStates[position]) {
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_check_circle);
                    // The tag records the drawn state on the icon view itself. For example,
                    // position 2 with checkedStates[2] true gets the theme-colored filled check
                    // and the tag "checked".
                    holder.checkView.setTag("checked");
                } else {
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.black_alpha60));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_radio_button_unchecked);
                    holder.checkView.setTag("unchecked");
                }
            } else if (item.second.equals("divider")) {
                holder.nameView.setText(item.first);
                // Divider rows hide the check icon. Item rows make it visible again above, so a
                // recycled divider view can later become an item row.
                holder.checkView.setVisibility(View.GONE);
                holder.nameView.setTextSize(18);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.nameView.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
            }
        }

        return convertView;
    }

    final static class MultipleChoiceHolder {
        public ImageView checkView;
        public TextView nameView;
    }
}
