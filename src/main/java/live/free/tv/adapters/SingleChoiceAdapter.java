/*
 * Draws a single-selection list in which each Pair holds a value first and a row kind second.
 * "item" rows show text with a radio icon, and "divider" rows show bold header text. "image" rows
 * load a picture from the first value and show a white radio icon over it. One selectedIndex marks
 * the chosen row by list position, and setSelectedIndex moves it and redraws. Row views are
 * recycled through a holder kept in the tag, so each branch sets again the visibility it depends
 * on.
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

public final class SingleChoiceAdapter extends ArrayAdapter<Pair<String, String>> {

    private Context context;
    /**
     * This is compared directly with list positions. A value outside the list, such as -1, leaves
     * every row unselected.
     */
    public int selectedIndex = 0;

    public SingleChoiceAdapter(Context context, List<Pair<String, String>> items, final int selectedIndex) {
        // The items are copied, so the caller's list can change without affecting the adapter.
        super(context, 0, new ArrayList<>(items));
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Changing the choice through this method redraws the visible rows, so the previously selected
     * row loses its filled check and the new position gains it.
     */
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        SingleChoiceHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_single_choice, null);

            holder = new SingleChoiceHolder();
            holder.nameView = convertView.findViewById(R.id.listitem_single_choice_name_tv);
            holder.checkView = convertView.findViewById(R.id.listitem_single_choice_check_iv);
            holder.pictureView = convertView.findViewById(R.id.listitem_single_choice_picture_iv);

            convertView.setTag(holder);
        } else {
            holder = (SingleChoiceHolder) convertView.getTag();
        }

        Pair<String, String> item = getItem(position);

        if (item != null) {
            if (item.second.equals("item")) {
                holder.nameView.setText(item.first);
                // Item rows hide any picture that an image row may have left on this recycled
                // view.
                holder.pictureView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.VISIBLE);
                AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.black_alpha60));
                holder.nameView.setTextSize(16);
                holder.nameView.setTypeface(Typeface.DEFAULT);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

                // Example: with selectedIndex 1, row 1 gets the theme-colored filled check and
                // every other item row gets the grey empty circle.
                if (position == selectedIndex) {
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_check_circle);
                } else {
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.black_alpha60));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_radio_button_unchecked);
                }
            } else if (item.second.equals("divider")) {
                // Divider rows hide both the check icon and the picture and show only the header
                // text.
                holder.nameView.setText(item.first);
                holder.pictureView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
                holder.nameView.setTextSize(18);
                holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.nameView.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
            } else if(item.second.equals("image")){
                // Image rows clear the name text, since only the check and picture are shown
                // here.
                holder.nameView.setText("");
                holder.checkView.setVisibility(View.VISIBLE);
                holder.pictureView.setVisibility(View.VISIBLE);

                // For image rows, the pair's first value is the image location passed to the
                // loader, not display text.
                AppUtils.loadImage(context, item.first, holder.pictureView, -1, null,null);

                if (position == selectedIndex) {
                    // The check stays white in both states because it sits over the picture, so
                    // only its shape shows the selection.
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.white));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_check_circle);
                } else {
                    AppUtils.setIconColor(holder.checkView, context.getResources().getColor(R.color.white));
                    AppUtils.applyIconState(holder.checkView, GoogleMaterial.Icon.gmd_radio_button_unchecked);
                }
            }
        }

        return convertView;
    }

    final static class SingleChoiceHolder {
        public ImageView checkView;
        public TextView nameView;
        public ImageView pictureView;
    }
}
