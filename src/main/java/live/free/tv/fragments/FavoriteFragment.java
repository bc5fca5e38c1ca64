/*
 * Lists the user's favorite channels, with an edit header that opens the sort screen and a footer
 * hint shown only when the list is empty. loadFavorites turns the stored favorites JSON into list
 * items, and onCreateView fills the adapter with them. reload repeats that load on pull-to-refresh
 * or when called from outside, while refreshAdapter only repaints.
 */
package live.free.tv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChannelItem;
import unnamed.ChannelListAdapter;
import unnamed.DeviceInfo;
import unnamed.ViewUtils;

public class FavoriteFragment extends Fragment {
    private Context context;
    private ChannelListAdapter adapter;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_favorite_listview)
    public ListView mFavoriteListView;
    /**
     * Replaced, not edited, on each load; the adapter receives the new list through its
     * constructor or through setItems.
     */
    private List<ChannelItem> favorites = new ArrayList<>();
    private TextView emptyView;
    private TextView editView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // bind views
        ButterKnife.bind(this, view);

        // swipe layout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        View headerView = inflater.inflate(R.layout.fragment_favorite_header, null, false);
        editView = (TextView) headerView.findViewById(R.id.fragment_favorite_header_edit_tv);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must be a MainPage; nothing happens while its
                // fragmentSwitchEnabled flag is off.
                MainPage page = (MainPage) context;
                if (page.fragmentSwitchEnabled) {
                    page.fragmentAnimation = 5;
                    page.showFragment(new SortFragment(), true, false);
                }
            }
        });

        mFavoriteListView.addHeaderView(headerView);

        // footer
        View footerView = inflater.inflate(R.layout.fragment_favorite_footer, null, false);
        // Sits in the footer, so the hint appears below the header when no favorites load.
        emptyView = (TextView) footerView.findViewById(R.id.favorite_empty_tv);
        emptyView.setText(this.getString(R.string.favorite_empty_hint));
        mFavoriteListView.addFooterView(footerView);

        // show favorite list
        favorites = loadFavorites(this.context);
        if (favorites.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);

        adapter = new ChannelListAdapter(this.context, inflater, favorites);
        mFavoriteListView.setAdapter(adapter);

        return view;
    }

    /**
     * Builds items from the stored favorites array, tagging each element with fragmentId 1 before
     * handing it to ViewUtils.addItem. It adds the YouTube brand item when the array is non-empty.
     * A JSONException stops the loop and returns whatever was collected so far, without the brand
     * item; an unparseable store gives an empty list.
     */
    private static List<ChannelItem> loadFavorites(Context context) {
        List<ChannelItem> shows = new ArrayList<>();
        try {
            JSONArray favoriteData = new JSONArray(DeviceInfo.getFavorites(context));
            for (int i = 0; i < favoriteData.length(); i++) {
                JSONObject ele = favoriteData.getJSONObject(i);
                ele.put("fragmentId", 1);
                ViewUtils.addItem(context, ele, shows);
            }

            // add youtube item
            if (favoriteData.length() != 0) {
                // The check uses the raw array length, not the size of shows.
                JSONObject data = new JSONObject();
                data.put("type", "brand");
                data.put("brand", "youtube");
                ViewUtils.addItem(context, data, shows);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shows;
    }

    public final void reload() {
        // Skipped while the fragment is detached; otherwise it rebuilds the list, updates the
        // empty hint and stops the pull-to-refresh spinner.
        if (this.isAdded()) {
            favorites = loadFavorites(this.context);
            if (favorites.isEmpty()) emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
            adapter.setItems(favorites);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Repaints the current items without reloading them; it does nothing before onCreateView
     * creates the adapter.
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
