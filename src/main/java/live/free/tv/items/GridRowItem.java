/*
 * Shows a feed row's "items" array as a nested grid. The constructor builds one MediaListAdapter
 * from the row's JSON, and createView attaches that adapter to the row's TvGridRecyclerView each
 * time the row is bound. The row's "style" sets the recycler view's render style and, through the
 * same JSON, the adapter's choice of cell layouts. Bind callbacks reach the cells only through
 * setListener, which forwards the listener to the adapter.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import live.free.tv.R;
import live.free.tv.classes.TvGridRecyclerView;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the items in a grid.
 */
public final class GridRowItem implements FeedItem {
    private FeedItem.ItemListener listener;
    private Context context;
    private JSONObject data;
    private MediaListAdapter adapter;
    private int portraitHorizontalPadding;
    private int portraitVerticalPadding;
    private int gridHorizontalPadding;
    private int gridVerticalPadding;


    public GridRowItem(Context context, JSONObject jsonObject) {
        this.context = context;
        data = jsonObject;
        adapter = new MediaListAdapter(this.context, data);
        // No listener has been set at this point; setListener is what later hands one to the
        // adapter.
        adapter.bindListener = listener;
        // Paddings are converted from dp once here. Vertical padding is zero for both cell kinds;
        // horizontal padding is 13 dp for vector cells and 11 dp for playable cells.
        gridVerticalPadding = AppUtils.dpToPx(this.context, 0);
        portraitVerticalPadding = AppUtils.dpToPx(this.context, 0);
        gridHorizontalPadding = AppUtils.dpToPx(this.context, 13);
        portraitHorizontalPadding = AppUtils.dpToPx(this.context, 11);
    }

    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.GRID - 1;
    }

    @Override
    public final View createView(LayoutInflater inflater, View view, int position) {
        if (view == null) {
            view = inflater.inflate(R.layout.vectoritem_grid, null);
        }

        TvGridRecyclerView rv = (TvGridRecyclerView) view.findViewById(R.id.vectoritem_grid_rv);
        rv.setRenderStyle(data.optString("style", "compact"));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        // The shared pool is used unless the stored settings set "enable" to false; a missing key
        // counts as enabled.
        if (AppPrefs.getRecyclerViewPoolSettings(this.context).optBoolean("enable", true)) {
            rv.setRecycledViewPool(AppUtils.getSideViewPool());
        }

        // Use an appropriate padding size for the first item type.
        try {
            // Only the first item decides the padding. A missing or empty "items" array makes
            // getJSONArray or getJSONObject(0) throw, so a recycled view keeps its old padding.
            // The same happens when the type is neither vector nor playable.
            String type = data.getJSONArray("items").getJSONObject(0).optString("type");
            if (AppUtils.isVectorType(type)) {
                rv.setPadding(gridHorizontalPadding, gridVerticalPadding,
                        gridHorizontalPadding, gridVerticalPadding);
            } else if (AppUtils.isPlayableType(type)) {
                rv.setPadding(portraitHorizontalPadding, portraitVerticalPadding,
                        portraitHorizontalPadding, portraitVerticalPadding);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return view;
    }

    @Override
    public final JSONObject getData() {
        return data;
    }

    @Override
    public final void setListener(FeedItem.ItemListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.bindListener = listener;
        }
    }

    @Override
    public final void release() {

    }
}
