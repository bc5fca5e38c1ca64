/*
 * Shows a channel list that can be narrowed by a category spinner, with a search panel that rides
 * on top of the list and a "coming soon" footer. Categories come from "divider" items in the
 * channel list. getCategories builds the spinner entries, and filterByCategory returns the slice
 * under one divider, which is pushed into the adapter on each selection. Pull-to-refresh delegates
 * to ViewUtils.refreshChannels. Scrolling both moves the search panel and records the deepest
 * scroll position reached in maxScrollRatio.
 */
package live.free.tv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.free.tv.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChannelItem;
import unnamed.ChannelListAdapter;
import unnamed.EventLogger;
import unnamed.ViewUtils;

public class DJsFragment extends Fragment {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Not created here; it must be set before a spinner selection fires, because onItemSelected
     * uses it without a null check.
     */
    public ChannelListAdapter adapter;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_channels)
    public ListView mLvChannels;
    @BindView(R.id.fragment_djs_category)
    public Spinner mCategorySpinner;
    @BindView(R.id.rl_fgo_search_panel)
    public RelativeLayout mSearchPanel;

    /**
     * The full list, divider items included; filterByCategory reads from it and never changes it.
     */
    public List<ChannelItem> channels = new ArrayList<ChannelItem>();
    public List<String> categories = new ArrayList<String>();

    /**
     * Largest value of firstVisibleItem / (totalItemCount - visibleItemCount) seen so far,
     * starting at 0.
     */
    public double maxScrollRatio = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_djs, container, false);

        // bind views
        ButterKnife.bind(this, view);

        mCategorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selecting a category replaces the adapter's items with the filtered
                        // slice and logs the choice.
                        String category = (String) parent.getItemAtPosition(position);
                        List<ChannelItem> shows = filterByCategory(category, channels);
                        adapter.setItems(shows);

                        // analysis event
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("category", category);
                        EventLogger.logEvent("action:select_category", params);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // add footer - coming soon
        View footerView = inflater.inflate(R.layout.fragment_djs_footer, null, false);
        TextView comingsoon = (TextView) footerView.findViewById(R.id.coming_soon_tv);
        comingsoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("page:open_coming_soon", null);
                ViewUtils.openComingSoon(context);
            }
        });
        mLvChannels.addFooterView(footerView);

        // swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.freetv_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewUtils.refreshChannels(context);
            }
        });

        // add header
        mSearchPanel.measure(0, 0); //must call measure!
        // The spacer header takes the panel's measured height so the first rows start below the
        // panel, and it is added as not selectable.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSearchPanel.getMeasuredHeight());
        View v = new View(context);
        v.setLayoutParams(lp);
        mLvChannels.addHeaderView(v, null, false);
        mLvChannels.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // moving search panel
                if (firstVisibleItem == 0) {
                    // While the spacer row is still the first visible item, the panel's top margin
                    // follows that row's top, so the panel scrolls away with it; past that point
                    // the panel is parked fully above the view by its own height.
                    int top;
                    if (mLvChannels == null || mLvChannels.getChildCount() == 0) top = 0;
                    else {
                        View firstChild = mLvChannels.getChildAt(0);
                        top = firstChild.getTop();
                    }

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchPanel.getLayoutParams();
                    lp.topMargin = top;
                    mSearchPanel.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSearchPanel.getLayoutParams();
                    lp.topMargin = -mSearchPanel.getMeasuredHeight();
                    mSearchPanel.setLayoutParams(lp);
                }

                // analysis scroll ratio
                double scrollRatio = (double) firstVisibleItem / ((double) totalItemCount - visibleItemCount);
                // E.g. first 10, total 50 and visible 10 give 10 / 40 = 0.25. When all items fit,
                // 0 / 0 gives NaN, which fails this comparison and leaves the maximum unchanged.
                if (scrollRatio > maxScrollRatio) maxScrollRatio = scrollRatio;
            }
        });

        return view;
    }

    /**
     * Repaints the list with its current items; it does nothing before an adapter is set.
     */
    public final void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Returns the "all" label first, then each divider's title in list order; duplicate titles are
     * kept.
     */
    public final List<String> getCategories(List<ChannelItem> shows) {
        List<String> categories = new ArrayList<String>();
        categories.add(this.context.getString(R.string.channels_category_all));
        for (int i = 0; i < shows.size(); i++) {
            ChannelItem show = shows.get(i);
            JSONObject data = show.getData();

            String type = data.optString("type", "");
            if (type.equals("divider")) {
                categories.add(data.optString("title", ""));
            }
        }

        return categories;
    }

    /**
     * For the "all" label, returns the list passed in, not a copy. Otherwise it returns the
     * matching divider and the items after it, up to the next divider. E.g. [divider A, x, y,
     * divider B, z] with A gives [divider A, x, y] plus the YouTube brand item. An unknown
     * category gives an empty list with no brand item.
     */
    private List<ChannelItem> filterByCategory(String category, List<ChannelItem> shows) {
        // all
        if (category.equals(this.context.getString(R.string.channels_category_all))) {
            return shows;
        }

        // filter show list by category
        boolean select = false;
        List<ChannelItem> filterShows = new ArrayList<ChannelItem>();
        for (int i = 0; i < shows.size(); i++) {
            ChannelItem show = shows.get(i);
            JSONObject data = show.getData();
            String type = data.optString("type", "");
            String title = data.optString("title", "");

            // A later divider with the same title matches this branch again, so its section is
            // included too.
            if ("divider".equals(type) && category.equals(title)) {
                select = true;
            } else if ("divider".equals(type) && select == true) {
                break;
            }

            if (select == true) {
                filterShows.add(show);
            }
        }

        //add youtube
        if (filterShows.size() != 0) {
            try {
                JSONObject data = new JSONObject();
                data.put("type", "brand");
                data.put("brand", "youtube");
                // Hands the YouTube brand entry to ViewUtils.addItem, with filterShows as the
                // target list.
                ViewUtils.addItem(this.context, data, filterShows);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return filterShows;
    }
}
