/*
 * Turns a list of JSON options into chips for a tag flow layout and reacts when a chip is
 * selected. createOptionView sets each chip's text, click action and tint by option type.
 * onSelected then either runs a search in the main page's search fragment or replays the chip's
 * own click.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.Show;
import live.free.tv.fragments.SearchFragment;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

/**
 * Supplies option chips to a flow layout; the backing list is the same one passed to the
 * superclass, so positions in onSelected(int, View) match the rendered chips.
 */
public final class SearchOptionAdapter extends com.zhy.view.flowlayout.TagAdapter {
    private Context context;
    private String defaultColor;

    private List<JSONObject> options;
    FeedItem.ItemListener listener;

    public SearchOptionAdapter(Context context, List<JSONObject> options, String defaultColor) {
        super(options);
        this.context = context;
        this.options = options;
        this.defaultColor = defaultColor.equals("") ? "#444444" : defaultColor;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object s) {
        return createOptionView(parent, (JSONObject) s);
    }

    private View createOptionView(FlowLayout parent, JSONObject option) {
        if (listener != null) {
            // onItemBound fires each time a chip view is built, so redrawing the layout reports
            // the same option again.
            listener.onItemBound(option);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.search_option_item, parent, false);

        TextView tv = view.findViewById(R.id.search_option_tv);
        if (option.optString("type").equals("searchOption")) {
            tv.setText(option.optString("text"));
            // searchOption chips have no click handler; onSelected runs their search instead.
            view.setOnClickListener(null);
        } else if (option.optString("type").equals("channel")) {
            tv.setText(new Show(option).getTitle());
            view.setOnClickListener(new ActionListener(this.context, option));
        } else if (option.optString("type").equals("vector") ||
                        option.optString("type").equals("section") ||
                        option.optString("type").equals("category")) {
            tv.setText(option.optString("text"));
            view.setOnClickListener(new ActionListener(this.context, option));
        }
        try {
            // The option's own color wins over defaultColor; if the chosen string fails to parse,
            // the chip falls back to #444444.
            AppUtils.tintBackground(tv, Color.parseColor(option.optString("color", defaultColor)));
        } catch (Exception e) {
            AppUtils.tintBackground(tv, Color.parseColor("#444444"));
        }
        return view;
    }

    @Override
    public void onSelected(int position, View view) {
        super.onSelected(position, view);
        JSONObject option = options.get(position);

        if (option.optString("type").equals("searchOption")) {
            // Assumes context is a MainPage whose fragment holder's searchFragment is a
            // SearchFragment.
            SearchFragment sf = (SearchFragment) ((MainPage) context).fragmentHolder.searchFragment;
            // A by value of tag searches the trimmed text with a tag: prefix, so " news " becomes
            // tag:news. An empty by or query searches the plain text, and any other value does
            // nothing.
            if (option.optString("by").equals("tag")) {
                sf.search("tag:" + option.optString("text").trim(), true);
            } else if (option.optString("by").equals("") || option.optString("by").equals("query")) {
                sf.search(option.optString("text").trim(), true);
            }
        } else {
            // Other types fire the ActionListener attached in createOptionView; types other than
            // channel, vector, section and category have no listener, so nothing happens.
            view.performClick();
        }
    }

    @Override
    public void unSelected(int position, View view) {

    }
}
