/*
 * Binds the header shown above episode lists, switching between a style-3 layout and a sort layout
 * that both live in the same inflated view. The first time its title view is bound, that view
 * stores the layout's own text in its tag. Later binds with an empty title can then restore that
 * default instead of keeping the previous item's title.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.theme.ThemeUtils;

public final class HeaderItem implements InfoItem {
    Context context;
    int style;
    /**
     * Defaults to empty, which makes getView fall back to the layout's default text.
     */
    String title = "";

    public HeaderItem(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public HeaderItem(Context context, int style, String title) {
        this.context = context;
        this.style = style;
        this.title = title;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.HEADER - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.infopage_list_header, null);
        }
        // Chosen on every bind, so a recycled header takes this item's style and title.
        view.findViewById(R.id.infopage_page_header_v3_rl)
                .setVisibility(this.style == 3 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.infopage_page_header_sort_rl)
                .setVisibility(this.style == 3 ? View.GONE : View.VISIBLE);
        // Clears any click listener left on a recycled header.
        view.setOnClickListener(null);
        TextView titleTv = view.findViewById(this.style == 3 ?
                R.id.infopage_episode_page_name_v3_tv : R.id.infopage_episode_page_name_tv);
        titleTv.setTextColor(ThemeUtils.getAttrColor(this.context, R.attr.textColorPrimary));
        // The tag is taken only while it is unset, before any custom title is written, so it keeps
        // the text the layout was inflated with.
        if (titleTv.getTag() == null) titleTv.setTag(titleTv.getText());
        // An empty title shows the layout's default text.
        titleTv.setText(this.title.isEmpty() ? (CharSequence) titleTv.getTag() : this.title);

        return view;
    }
}
