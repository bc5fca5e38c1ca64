/*
 * Shows one locally stored collection (favorites as rows or as a grid, recent plays, reminders,
 * interests, or a combined library) in a swipe-refreshable list. The target code comes in through
 * newInstance's arguments and is read in onCreate, which also picks the title. onCreateView binds
 * the views, sets the empty-state text, builds the adapter and then calls notifyAction, which
 * reloads the items from LocalDataStore through the matching loader and passes them to the
 * adapter. The fragment is registered on EventBus from onStart to onStop: data-change events
 * redraw the list, and channel updates also reload the recent-played list.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.items.CenterImageItem;
import live.free.tv.items.FeedItem;
import live.free.tv.items.ItemListAdapter;
import live.free.tv.items.MarginItem;
import live.free.tv.services.events.ChannelUpdateEvent;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataFragment extends ActionFragment {
    /**
     * Target codes passed to newInstance; NONE is the value held until onCreate reads the
     * arguments.
     */
    public static int NONE = -1;
    public static int FAVORITES = 1;
    public static int FAVORITES_GRID = 2;
    public static int RECENT_PLAYED = 3;
    public static int REMINDER = 4;
    public static int INTEREST = 5;
    public static int CUSTOM = 6;
    public static int LIBRARY = 7;
    /**
     * Set in onCreate for the targets that have a branch there; it stays null for any other code.
     */
    public String title;
    private Context context;
    /**
     * Chooses the loader in notifyAction, the empty-state setup in onCreateView and whether
     * channel updates trigger a reload.
     */
    private int target = NONE;

    @BindView(R.id.fragment_local_data_collection_lv)
    ListView mListView;
    @BindView(R.id.fragment_local_data_empty_rl)
    RelativeLayout mEmptyRelativeLayout;
    @BindView(R.id.fragment_local_data_empty_tv)
    TextView mEmptyTextView;
    @BindView(R.id.fragment_local_data_empty_iv)
    ImageView mEmptyImageView;
    @BindView(R.id.fragment_local_data_empty_navigate_to_home_tv)
    TextView mEmptyNavigateHomeTextView;
    @BindView(R.id.fragment_local_data_collection_srl)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Replaced as a whole on each notifyAction, and the adapter is then given the new list through
     * setItems.
     */
    private List<FeedItem> items = new ArrayList<>();
    private ItemListAdapter adapter;

    public LocalDataFragment() { /* Needed for fragment instantiation */ }

    /**
     * The target is stored in the arguments Bundle so it survives recreation through the
     * no-argument constructor; onCreate reads it back under the same "target" key.
     */
    public static LocalDataFragment newInstance(int target) {
        LocalDataFragment fragment = new LocalDataFragment();
        Bundle args = new Bundle();
        args.putInt("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // getArguments returns null unless arguments were set, so a fragment not built through
        // newInstance fails here.
        target = getArguments().getInt("target");
        if (target == FAVORITES) {
            title = context.getString(R.string.divider_favorite);
        } else if (target == FAVORITES_GRID) {
            title = context.getString(R.string.divider_favorite);
        } else if (target == RECENT_PLAYED) {
            title = context.getString(R.string.divider_recent_played);
        } else if (target == REMINDER) {
            title = context.getString(R.string.divider_reminder);
        } else if (target == INTEREST) {
            title = context.getString(R.string.divider_interest);
        } else if (target == LIBRARY) {
            title = context.getString(R.string.tab_library);
        }
    }

    @Override
    public final void notifyAction() {
        // Returns when the fragment is not attached, so resources and bound views are not touched
        // after detach.
        if (!isAdded()) { return; }
        if (target == FAVORITES) { items = loadFavorites(); }
        else if (target == FAVORITES_GRID) { items = loadFavoritesGrid(); }
        else if (target == RECENT_PLAYED) { items = loadRecentPlayed(); }
        else if (target == REMINDER) { items = loadReminders(); }
        else if (target == INTEREST) {
            JSONArray interests = LocalDataStore.getInterests(context);
            items = AppUtils.parseSections(context, interests);
            // Reverses the parsed sections so the last stored interest is shown first.
            Collections.reverse(items);
        } else if (target == LIBRARY) {
            items = loadLibrary();
        }
        // The empty-state layout appears only if there are no items and the message text is not
        // blank; onCreateView sets a message only for FAVORITES_GRID and RECENT_PLAYED.
        if (items.size() == 0 && !mEmptyTextView.getText().equals("")) {
            mEmptyRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyRelativeLayout.setVisibility(View.GONE);
        }
        // Refreshing is cleared here, so the swipe spinner stops after both the first load and
        // later pull-to-refresh reloads.
        adapter.setItems(items);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View view = inflater.inflate(R.layout.fragment_local_data, container, false);
        ButterKnife.bind(this, view);

        // Pull-to-refresh reloads the same target and then moves focus back to the list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyAction();
                mListView.requestFocus();
            }
        });
        if (target == FAVORITES_GRID) {
            mEmptyTextView.setText(R.string.message_favorite_tutorial_like);
            mEmptyImageView.setImageResource(R.drawable.favorite_tutorial_like);
            // Tab order is read once, when the view is built, and the click handler uses that
            // captured snapshot.
            JSONObject tabSettings = TabSettings.loadTabSettings(context);
            final JSONArray order = tabSettings.optJSONArray("order");
            mEmptyNavigateHomeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String firstTab = "home";
                    // The first entry of "order" decides the destination, and a missing or empty
                    // order falls back to "home". For example, ["news", ...] leads to
                    // switchTab(3), while "home" or any unknown name leads to switchTab(7).
                    if (order != null && order.length() >  0) {
                        firstTab = order.optString((0));
                    }
                    // The cast requires the hosting activity to be a MainPage; any other host
                    // throws ClassCastException.
                    MainPage main = (MainPage) context;
                    if (firstTab.equals("channels")) {
                        main.switchTab(0, "default", "none");
                    }
                    else if (firstTab.equals("news")) {
                        main.switchTab(3, "default", "none");
                    }
                    else {
                        main.switchTab(7, "default", "none");
                    }
                    TvAnalytics.logEmptyFavoriteButtonClick(context, firstTab);
                }
            });
            mEmptyNavigateHomeTextView.setVisibility(View.VISIBLE);
        } else if (target == RECENT_PLAYED) {
            mEmptyTextView.setText(context.getString(R.string.message_history_empty));
        }

        // The adapter must exist before notifyAction runs, because notifyAction calls
        // adapter.setItems.
        adapter = new ItemListAdapter(context, items);
        mListView.setAdapter(adapter);

        notifyAction();
        return view;
    }

    /**
     * Puts all favorites into one "grid" row, each marked with the "favorite" action. The reverse
     * acts on the rows addRowForType produced, not on the favorites inside the grid.
     */
    private List<FeedItem> loadFavoritesGrid() {
        ArrayList<FeedItem> items = new ArrayList<>();
        try {
            JSONArray favorites = LocalDataStore.getFavorites(context);
            if (favorites.length() == 0) { return items; }
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject objA = favorites.getJSONObject(i);
                objA.put("forceShowActionType", "favorite");
            }
            JSONObject object = new JSONObject();
            object.put("type", "grid");
            object.put("style", "standard");
            object.put("items", favorites);
            AppUtils.addRowForType(context, object, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * Builds one row per favorite, each marked with the "favorite" action, and reverses the whole
     * list so the last stored favorite's rows come first.
     */
    private List<FeedItem> loadFavorites() {
        ArrayList<FeedItem> items = new ArrayList<>();
        try {
            JSONArray favorites = LocalDataStore.getFavorites(context);
            if (favorites.length() == 0) { return items; }
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject objA = favorites.getJSONObject(i);
                objA.put("forceShowActionType", "favorite");
                AppUtils.addRowForType(context, objA, items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * A history with no "recentPlayedChannels" key gives an empty list. Each entry gets the
     * "remove" action, and the result is reversed so the newest entry comes first.
     */
    private List<FeedItem> loadRecentPlayed() {
        ArrayList<FeedItem> items = new ArrayList<>();
        try {
            JSONObject history = LocalDataStore.getHistory(context);
            JSONArray recentPlay = history.optJSONArray("recentPlayedChannels");
            if (recentPlay == null) { return items; }
            for (int i = 0; i < recentPlay.length(); i++) {
                JSONObject obj = recentPlay.getJSONObject(i);
                obj.put("forceShowActionType", "remove");
                AppUtils.addRowForType(context, obj, items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * Works like loadFavorites, but each reminder is marked with the "reminder" action.
     */
    private List<FeedItem> loadReminders() {
        JSONArray reminders = LocalDataStore.getReminders(context);
        /** Parse display items. */
        ArrayList<FeedItem> items = new ArrayList<>();
        try {
            if (reminders.length() == 0) { return items; }
            for (int i = 0; i < reminders.length(); i++) {
                JSONObject objA = reminders.getJSONObject(i);
                objA.put("forceShowActionType", "reminder");
                AppUtils.addRowForType(context, objA, items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * Builds a recent-played divider and carousel, then a favorites divider followed by the
     * favorites or a tutorial image, and finally a bottom margin. The two try blocks are
     * independent, so a failure in one section still leaves the other section in the list.
     */
    private List<FeedItem> loadLibrary() {
        List<FeedItem> items = new ArrayList<>();
        try { // add recent played
            JSONObject row;
            JSONArray recentPlays = new JSONArray();
            // getJSONArray throws when the key is missing, unlike optJSONArray in
            // loadRecentPlayed; the catch below then leaves out the whole recent section.
            JSONArray history = LocalDataStore.getHistory(context).getJSONArray("recentPlayedChannels");
            // Walks backwards, so a history [a, b, c] becomes the carousel c, b, a; this method
            // applies no later reverse.
            for (int i = history.length() - 1; i >= 0; i--) { // reverse order
                JSONObject obj = history.getJSONObject(i);
                obj.put("vectorName", "history");
                recentPlays.put(obj);
            }
            if (recentPlays.length() != 0) {
                JSONObject moreItem = new JSONObject();
                moreItem.put("type", "internal");
                moreItem.put("title", context.getString(R.string.sort_edit));
                moreItem.put("ref", "edit-recentPlays");
                JSONObject div = new JSONObject();
                div.put("type", "divider");
                div.put("title", context.getString(R.string.divider_recent_played));
                div.put("more", moreItem);
                AppUtils.addRowForType(context, div, items);
                row = new JSONObject();
                row.put("type", "carousel");
                // Shuffling is turned off so the carousel keeps the newest-first order built
                // above.
                row.put("shouldShuffle", false);
                row.put("items", recentPlays);
                AppUtils.addRowForType(context, row, items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try { // add favorites
            JSONObject row = new JSONObject();
            row.put("type", "divider");
            row.put("title", context.getString(R.string.divider_favorite));
            JSONArray favorites = LocalDataStore.getFavorites(context);
            // Tags each favorite object with its vectorName; entries that are not objects are
            // skipped here.
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject obj = favorites.optJSONObject(i);
                if (obj == null) { continue; }
                try {
                    obj.put("vectorName", "favorite");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With no favorites, the divider is added without an edit link and a centered tutorial
            // image follows.
            if (favorites.length() == 0) {
                AppUtils.addRowForType(context, row, items);
                String tutorialText = context.getString(R.string.message_favorite_tutorial_like);
                // The margin and size values are in dp and are converted to pixels for the device
                // density.
                items.add(new CenterImageItem(context, tutorialText, context.getResources().getDrawable(R.drawable.favorite_tutorial_like),
                    AppUtils.dpToPx(context, 80), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20)));
            } else {
                JSONObject moreItem = new JSONObject();
                moreItem.put("type", "internal");
                moreItem.put("title", context.getString(R.string.sort_edit));
                moreItem.put("ref", "edit-favorites");
                row.put("more", moreItem);
                AppUtils.addRowForType(context, row, items);
                for (int i = 0; i < favorites.length(); i++) {
                    AppUtils.addRowForType(context, favorites.getJSONObject(i), items);
                }
            }

            /** Bottom margin */
            items.add(new MarginItem(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop. Both handlers run on the main
        // thread because they touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataChangedEvent event) {
        // Only redraws the current rows and does not reload from storage; the null check covers
        // the case where no view, and so no adapter, was created.
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelUpdateEvent event) {
        // Only the recent-played target reloads from storage here; every target then redraws its
        // adapter.
        if (target == RECENT_PLAYED) {
            notifyAction();
            mListView.requestFocus();
        }
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }
}
