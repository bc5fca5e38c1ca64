/*
 * Search screen that switches between a home mode, showing a remote vector feed led by up to three
 * recent searches, and a search mode, showing paged results. isHomeMode is flipped by
 * loadRecentPlays and submitQuery and decides which responses onResults keeps and how
 * updateAdapter renders them. Typing requests suggestions, which come back through
 * updateRecommendations and are merged by priority on the UI thread. Each submitted query is moved
 * to the front of a persisted history capped at 30 entries. A search may first show an
 * interstitial ad, handing the actual search to it as a pending action.
 */
package live.free.tv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.ads.AdConfig;
import live.free.tv.ads.InterstitialAds;
import live.free.tv.adapters.SearchRecommendAdapter;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiClient;
import live.free.tv.items.CenterTextItem;
import live.free.tv.items.DividerItem;
import live.free.tv.items.FeedItem;
import live.free.tv.items.SearchHistoryItem;
import live.free.tv.services.events.RefreshEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends VectorFragment {

    /**
     * Last submitted query, reused by load-more and refresh.
     */
    private String query;
    /**
     * Zero-based page number; reset to 0 on each new query and incremented before each load-more
     * request.
     */
    private int page;
    /**
     * "tag" for queries starting with "tag:", otherwise null.
     */
    private String searchCategory;
    /**
     * Newest-first list of objects holding the query under "content"; loaded in onCreate and saved
     * after every change.
     */
    private JSONArray searchHistory;
    /**
     * True after loadRecentPlays and false after submitQuery; it filters incoming results and
     * controls whether history rows are rendered.
     */
    public boolean isHomeMode = false;
    /**
     * Inner row of the list footer, made visible only when search results have run out.
     */
    private View footerView;

    @BindView(R.id.search_cancel_imageView)
    ImageView mSearchCancelImageView;
    @BindView(R.id.search_relativeLayout)
    RelativeLayout mSearchRelativeLayout;
    @BindView(R.id.search_editText)
    EditText mSearchEditText;

    private SearchRecommendAdapter recommendAdapter;
    @BindView(R.id.recyclerview_search)
    RecyclerView mSearchRecommendRecyclerView;

    /**
     * Static, so numbering continues across instances; incremented after each suggestion request
     * that uses it.
     */
    private static int searchCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the history is ready before the first render in loadRecentPlays.
        searchHistory = LocalDataStore.getSearchHistory(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View result = setupContentView(R.layout.fragment_search, inflater, container);
        ButterKnife.bind(this, result);

        View footer = inflater.inflate(R.layout.listview_search_footer, null, false);
        RelativeLayout comingSoon = footer.findViewById(R.id.coming_soon_rl);
        comingSoon.setOnClickListener(this::openComingSoon);
        RelativeLayout googleSearch = footer.findViewById(R.id.google_search_rl);
        // This row opens a web search for the current text, not a retry of the app's own search.
        googleSearch.setOnClickListener(this::onErrorRetry);
        footerView = footer.findViewById(R.id.listview_search_footer);
        mListView.addFooterView(footer);

        setupAdapter();

        actionListener = new ActionFragment.ActionListener() {
            @Override
            public void onAction() {
                // Load-more only applies to search results; page is incremented first, so the
                // first extra request asks for page 1 after the initial page 0.
                if (!isHomeMode && hasMore) {
                    page++;
                    if (!pageTag.isEmpty()) {
                        ApiClient.searchVideo(context, SearchFragment.this, query, searchCategory, pageTag);
                    } else {
                        ApiClient.searchVideoPage(context, SearchFragment.this, query, searchCategory, page);
                    }
                }
            }
        };

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as empty and returns to home mode.
                String searchQuery = s.toString().trim();
                if (searchQuery.length() != 0) {
                    mSearchCancelImageView.setVisibility(View.VISIBLE);
                    // Suggestions are requested only while the field has focus, so text set while
                    // it is unfocused does not open the suggestion list.
                    if (mSearchEditText.hasFocus()) {
                        ApiClient.loadSearchSuggestions(context, SearchFragment.this, searchQuery, searchCounter++);
                        AppUtils.slideVertical(mSearchRecommendRecyclerView, mSearchRelativeLayout.getY());
                        mSearchRecommendRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the field in search mode goes back to the home feed; in home mode
                    // nothing reloads.
                    if (!isHomeMode) {
                        loadRecentPlays();
                    }
                    mSearchCancelImageView.setVisibility(View.GONE);
                    mSearchRecommendRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        mSearchEditText.setOnEditorActionListener(this::onEditorAction);
        mSearchCancelImageView.setOnClickListener(this::onOpenSettings);

        // Pull-to-refresh forces a refresh of whichever mode is showing.
        mSwipeRefreshLayout.setOnRefreshListener(this::getFavoritesJson);

        setTab("search");
        // The screen starts in home mode.
        loadRecentPlays();

        recommendAdapter = new SearchRecommendAdapter(context, SearchFragment.this);
        mSearchRecommendRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSearchRecommendRecyclerView.setAdapter(recommendAdapter);

        return result;
    }
    private void openComingSoon(final View v) {
        AppUtils.openFacebookPage(context);
    }

    /**
     * Appends a localized keyword to the typed text, URL-encodes it as UTF-8 and opens a web
     * search with ACTION_VIEW. If encoding fails it returns without logging; if no activity can
     * open the URI it shows a toast but still logs the typed text without the keyword.
     */
    private void onErrorRetry(final View v) {
        String query = mSearchEditText.getText().toString().trim();
        query += context.getString(R.string.search_on_google_keyword);
        String str;
        try {
            str = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        try {
            Uri uri = Uri.parse("http://www.google.com/#q=" + str);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, context.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
        }

        String displayQuery = mSearchEditText.getText().toString().trim();
        TvAnalytics.logGoogleSearch(context, displayQuery);
    }

    /**
     * Acts only on the keyboard's search action with non-empty text; it always returns false, so
     * the event is never reported as consumed.
     */
    private boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH)
            return false;

        String searchQuery = mSearchEditText.getText().toString().trim();
        if (searchQuery.length() == 0)
            return false;

        search(searchQuery, false);
        return false;
    }

    private void onOpenSettings(final View v) {
        // Emptying the field triggers the text watcher, which returns a search-mode screen to the
        // home feed.
        mSearchEditText.setText("");
    }

    private void getFavoritesJson() {
        refresh(true);
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while the edit text's window token is still available.
        AppUtils.hideKeyboard(context, mSearchEditText.getWindowToken());
        super.onDestroy();
    }

    /**
     * When the ad is enabled and loaded, the search is stored as the ad's pending action and the
     * ad is shown; otherwise it runs at once. The ad request is logged whenever the ad is enabled,
     * even when it is not ready.
     */
    public final void search(final String query, final boolean isSearchHistory) {
        Runnable runnable = () -> performSearch(query, isSearchHistory);

        if (AdConfig.isAdEnabled(context, "searchInterstitial")) {
            TvAnalytics.logAppRequestToShowAd(context, "search", null);

            if (InterstitialAds.getInstance().isReady("searchInterstitial")) {
                InterstitialAds.getInstance().pendingAction = runnable;
                InterstitialAds.getInstance().show("searchInterstitial", "search");
            } else {
                runnable.run();
            }

        } else {
            runnable.run();
        }
    }

    private void performSearch(final String query, final boolean isSearchHistory) {
        // Puts the chosen text, e.g. from history, into the field before searching.
        mSearchEditText.setText(query);

        if (query.startsWith("tag:")) {
            // replace removes every "tag:" occurrence, e.g. "tag:news" becomes "news" and is
            // searched with category "tag".
            String tag = query.replace("tag:", "");
            findItemPosition("tag", tag);
            submitQuery(tag, "tag");
            TvAnalytics.logTermSearch(context, "searchTag", tag, isSearchHistory);
        } else {
            findItemPosition("", query);
            submitQuery(query, null);
            TvAnalytics.logTermSearch(context, "searchQuery", query, isSearchHistory);
        }
    }

    /**
     * Records the search context (type "searchResult", category and query) through
     * applyVectorInfo; plain queries use category "" here while submitQuery receives null.
     */
    private void findItemPosition(final String category, final String query) {
        JSONObject vectorObject = new JSONObject();
        try {
            vectorObject.put("type", "searchResult");
            vectorObject.put("category", category);
            vectorObject.put("q", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.applyVectorInfo(vectorObject);
    }

    /**
     * Empties the list; the clear happens even when detached, but the adapter is only told while
     * the fragment is added.
     */
    private void loadFavorites() {
        items.clear();

        if (!isAdded())
            return;

        adapter.setItems(items);
    }

    public final void loadRecentPlays() {
        // Preloads the search ad so it may be ready by the time the user submits a query.
        InterstitialAds.getInstance().preload("searchInterstitial");

        ((MainPage) context).showAppBar();
        // Runs before isHomeMode is set, so leaving a search with results still reports that
        // results page.
        if (hasItems() && !isHomeMode) {
            reportPageView();
        }

        // Set before the text is cleared below, so the watcher sees home mode and does not call
        // this method again.
        isHomeMode = true;
        loadMoreFooter.setVisibility(View.GONE);

        footerView.setVisibility(View.GONE);

        if (!mSearchEditText.getText().toString().equals("")) {
            mSearchEditText.setText("");
        }

        loadFavorites();

        String country = AppPrefs.getChannelCountry(context);
        // The home feed is a vector chosen by channel country, e.g. country "US" gives
        // "freetv_app_search_US".
        String vectorRef = "freetv_app_search_" + country;

        JSONObject vectorObject = new JSONObject();
        try {
            vectorObject.put("ref", vectorRef);
            vectorObject.put("type", "vector");
            applyVectorInfo(vectorObject);

            ApiClient.loadVector(context, this, vectorRef, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a divider titled with the search history label and at most three history rows; adds
     * nothing when the history is null or empty. E.g. five stored entries give a divider plus the
     * three newest.
     */
    private void expandClientItems(final List<FeedItem> results) {
        if (searchHistory == null || searchHistory.length() == 0)
            return;

        try {
            JSONObject dividerJson = new JSONObject();
            dividerJson.put("type", "divider");
            String text = getResources().getString(R.string.search_history);
            dividerJson.put("title", text);

            DividerItem divider = new DividerItem(context, dividerJson);
            results.add(divider);

            int maxHistory = 3;

            for (int i = 0; (i < searchHistory.length()) && (i < maxHistory); i++) {
                JSONObject json = searchHistory.optJSONObject(i);

                SearchHistoryItem result = new SearchHistoryItem(json, this);
                results.add(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters search mode: hides suggestions and keyboard, empties the list, resets paging, updates
     * history, then requests the first page with an empty page tag.
     */
    private void submitQuery(final String query, final String category) {
        ((MainPage) context).showAppBar();

        // Start time of this results view.
        viewStartTime = System.currentTimeMillis();
        isHomeMode = false;
        loadMoreFooter.setVisibility(View.GONE);

        footerView.setVisibility(View.GONE);
        mSearchRecommendRecyclerView.setVisibility(View.GONE);
        mSearchEditText.clearFocus();

        AppUtils.hideKeyboard(context, mSearchEditText.getWindowToken());

        loadFavorites();

        hasMore = true;
        page = 0;
        this.query = query;
        searchCategory = category;

        try {
            JSONObject searchHistoryItem = new JSONObject();
            searchHistoryItem.put("content", this.query);

            JSONArray newSearchHistory = new JSONArray();
            newSearchHistory.put(searchHistoryItem);

            if (searchHistory != null) {
                // The new query is first and older entries follow until 30 in total, e.g. 40
                // stored entries with the query among them keep the query plus the 29 newest
                // others.
                for (int i = 0; i < searchHistory.length() && newSearchHistory.length() < 30; i++) {
                    JSONObject item = searchHistory.optJSONObject(i);
                    // Null entries and earlier copies of the same query are dropped, so each query
                    // appears once.
                    if (item == null || item.optString("content").equals(this.query))
                        continue;

                    newSearchHistory.put(item);
                }
            }

            searchHistory = newSearchHistory;
            LocalDataStore.saveSearchHistory(context, searchHistory);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.searchVideo(context, this, query, category, "");
    }

    /**
     * Appends a batch of results and updates footers; source tells which request produced it.
     */
    public final void onResults(final List<FeedItem> results, final String source) {
        if (!isAdded())
            return;

        // In home mode a vector response is ignored once items exist, so a repeated home load does
        // not duplicate the feed.
        if (isHomeMode && source.equals("getVector") && items.size() != 0) {
            return;
        }

        // A search response arriving after the user went back to home mode is discarded.
        if (isHomeMode && source.equals("searchVideo")) {
            return;
        }

        items.addAll(results);
        // Only a search with no items at all shows the empty message; later empty pages just end
        // paging below.
        if (!isHomeMode && items.size() == 0) {
            items.add(new CenterTextItem(context, context.getString(R.string.search_empty_message)));
        }

        updateAdapter(items);

        if (!isHomeMode) {
            // An empty page marks the end of results and shows the footer rows.
            if (results.isEmpty()) {
                // no next page
                hasMore = false;
                footerView.setVisibility(View.VISIBLE);
                loadMoreFooter.setVisibility(View.GONE);
            } else {
                loadMoreFooter.setVisibility(View.VISIBLE);
                // After the next layout, if the last visible row ends above the list's bottom, the
                // list does not fill the screen, so scrolling cannot trigger more loads and paging
                // is ended here.
                mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the check runs once per batch.
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // check if we really are done loading
                        View lastVisibleItem = mListView.getChildAt(mListView.getLastVisiblePosition());
                        // With no child found, hasMore stays true and the load-more footer stays
                        // visible.
                        if (lastVisibleItem == null)
                            return;

                        int bottom = lastVisibleItem.getBottom();
                        int height = mListView.getHeight();
                        // E.g. a last row ending at 800 in a list 1200 tall ends paging.
                        if (bottom < height) {
                            // we really are done loading
                            hasMore = false;
                            footerView.setVisibility(View.VISIBLE);
                            loadMoreFooter.setVisibility(View.GONE);
                        }
                    }

                });
            }
        }
    }

    /**
     * Removes the first history entry whose content equals the query, saves the history even if
     * nothing matched, and re-renders so the history rows are rebuilt in home mode.
     */
    public final void removeHistoryItem(final String query) {
        for (int i = 0; i < searchHistory.length(); i++) {
            JSONObject item = searchHistory.optJSONObject(i);
            if (item == null || !item.optString("content").equals(query))
                continue;

            searchHistory.remove(i);
            break;
        }

        LocalDataStore.saveSearchHistory(context, searchHistory);

        updateAdapter(items);
    }

    /**
     * Posts the merge to the UI thread, since the adapter is changed and redrawn there.
     */
    public final void updateRecommendations(final JSONArray items, final String type, final int template) {
        ((Activity) context).runOnUiThread(() -> mergeRecommendations(items, type, template));
    }

    /**
     * template works as a priority against adapter.position: higher replaces the list and raises
     * the position, equal merges, lower is ignored, as are types other than "bing" and
     * "searchApi". For "bing" an equal batch is appended after existing items; for "searchApi" it
     * goes in front, e.g. existing [x, y] plus [a] gives [a, x, y].
     */
    private void mergeRecommendations(final JSONArray otherItems, final String type, final int template) {
        SearchRecommendAdapter adapter = recommendAdapter;

        if (type.equals("bing")) {
            if (template > adapter.position) {
                adapter.items = otherItems;
                adapter.position = template;
                adapter.notifyDataSetChanged();

            } else if (template == adapter.position) {
                for (int i = 0; i < otherItems.length(); i++) {
                    try {
                        adapter.items.put(otherItems.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else if (type.equals("searchApi")) {
            if (template > adapter.position) {
                adapter.items = otherItems;
                adapter.position = template;
                adapter.notifyDataSetChanged();

            } else if (template == adapter.position) {
                JSONArray newItems = new JSONArray();
                for (int i = 0; i < otherItems.length(); i++) {
                    try {
                        newItems.put(otherItems.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < adapter.items.length(); i++) {
                    try {
                        newItems.put(adapter.items.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter.items = newItems;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void updateAdapter(final List<FeedItem> results) {
        if (!isAdded())
            return;

        // Only the fetched results are stored; history rows are added to a separate list so they
        // never enter items.
        this.items = results;

        if (isHomeMode) {
            List<FeedItem> renderItems = new ArrayList<FeedItem>();
            expandClientItems(renderItems);
            renderItems.addAll(results);
            adapter.setItems(renderItems);

        } else {
            adapter.setItems(results);
        }
    }

    /**
     * Only changes the spinner when it is already running or the list is empty, so a load over
     * items on screen does not start it.
     */
    @Override
    public final void setRefreshing(final boolean refreshing) {
        if (!isAdded())
            return;

        if (mSwipeRefreshLayout.isRefreshing() || items.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Clears the field, then opens the suggestion in the matching fragment: vector, section and
     * category go to the MainPage vector fragment, interest goes to the interest fragment, and any
     * other type only clears the field.
     */
    public final void handleSuggestion(final JSONObject vectorObject) {
        mSearchEditText.setText("");

        String type = vectorObject.optString("type");
        if (type.equals("vector") || type.equals("section") || type.equals("category")) {
            VectorFragment vectorFragment = ((MainPage) context).getVectorFragment();
            // The target fragment is tagged with the currently selected tab before its data is
            // requested.
            vectorFragment.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            vectorFragment.applyVectorInfo(vectorObject);

            if (type.equals("vector")) {
                String ref = vectorObject.optString("ref");
                ApiClient.loadVector(context, vectorFragment, ref, 30, 0);

            } else if (type.equals("section")) {
                String sectionId = vectorObject.optString("ref");
                String vectorId = vectorObject.optString("vectorId");
                ApiClient.loadSection(context, vectorFragment, sectionId, vectorId, 30, 0);

            } else if (type.equals("category")) {
                String categoryId = vectorObject.optString("ref");
                String vectorId = vectorObject.optString("vectorId");
                ApiClient.loadCategory(context, vectorFragment, categoryId, vectorId, 30, 0);
            }

        } else if (type.equals("interest")) {
            InterestFragment interestFragment = ((MainPage) context).getInterestFragment();
            interestFragment.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            interestFragment.applyVectorInfo(vectorObject);

            String interestId = vectorObject.optString("interestId");
            ApiClient.loadInterest(context, interestFragment, interestId);
        }
    }

    /**
     * Clears the list and reloads the current mode: home mode reloads the vector stored in state,
     * search mode reruns the last query from page 0.
     */
    @Override
    public final void refresh(boolean force) {
        if (!isAdded())
            return;

        hideMessage();
        items.clear();

        loadMoreFooter.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        if (isHomeMode) {
            // Seconds since the epoch, saved under the state key only when that key is non-empty.
            long timestamp = System.currentTimeMillis() / 1000;
            ApiClient.loadVector(context, this, state.vectorSource.optString("ref"), 0, 0);

            String key = state.key;
            if (!key.isEmpty()) {
                AppUtils.saveTimestampFlag(context, key, timestamp);
            }

        } else {
            hasMore = true;
            page = 0;
            ApiClient.searchVideo(context, this, query, searchCategory, "");
        }

        // Focus moves to the list so the search field does not keep it during the reload.
        mListView.requestFocus();
    }

    @Override
    public final void reportPageView() {
        // Page views are reported only for search results, never for the home feed.
        if (!isHomeMode) super.reportPageView();
    }

    @Override
    public final void clearState() {
        if (!isAdded())
            return;

        // Scrolls to the top and shows the app bar again.
        mListView.setSelectionFromTop(0, 0);
        ((MainPage) context).showAppBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshEvent event) {
        // A refresh event always returns the screen to the home feed, dropping any current search.
        loadRecentPlays();
    }

}
