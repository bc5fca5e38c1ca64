/*
 * Pages through search results for the query in state.vectorSource. refresh restarts a
 * "searchResult" query from the first page with an empty page tag. The action listener requests
 * the next page, by pageTag when one is set and otherwise by the incremented page number.
 */
package live.free.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiClient;

import org.json.JSONObject;

/**
 * Shows the search results for the query held in the vector content and loads
 * further pages when more results are requested.
 */
public final class VectorResultFragment extends VectorFragment {

  /**
   * refresh resets this to 0, and each load-more action increments it before requesting. Three
   * load-more calls after a refresh therefore ask for pages 1, 2 and 3.
   */
  private int page = 0;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = setupContentView(R.layout.fragment_vector, inflater, container);
    setupAdapter();
    actionListener = new ActionFragment.ActionListener() {
      @Override
      public final void onAction() {
        final JSONObject content = state.vectorSource;
        // Stops when no further pages are flagged or there is no query to continue.
        if (!hasMore || content == null) return;
        page++;
        final String category = content.optString("category");
        final String q = content.optString("q");
        if (!pageTag.isEmpty()) {
          ApiClient.searchVideo(context, VectorResultFragment.this, q, category, pageTag);
        } else {
          ApiClient.searchVideoPage(context, VectorResultFragment.this, q, category, page);
        }
      }
    };
    mSwipeRefreshLayout.setOnRefreshListener(this::loadRecentPlays);
    return view;
  }

  /**
   * Called on swipe-to-refresh; reloads the content.
   */
  private void loadRecentPlays() {
    refresh(true);
  }

  @Override
  public final void refresh(boolean forceRefresh) {
    if (!isAdded()) {
      return;
    }
    hideMessage();
    final JSONObject content = state.vectorSource;
    if (content == null) return;
    // Only a searchResult source is reloaded; any other type just stops the refresh indicator.
    if (content.optString("type").equals("searchResult")) {
      items.clear();
      loadMoreFooter.setVisibility(View.GONE);
      hasMore = true;
      page = 0;
      final String category = content.optString("category");
      final String title = content.optString("q");
      ApiClient.searchVideo(context, this, title, category, "");
    } else {
      setRefreshing(false);
    }
    mListView.requestFocus();
  }
}
