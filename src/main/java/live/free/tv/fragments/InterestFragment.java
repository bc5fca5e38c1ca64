/*
 * Shows a vector list either for one interest or for the interests page, choosing the load call
 * from state.vectorSource's "type". For type "interest" a header is built with a circular
 * thumbnail, a title and a follow toggle, and MainPage is asked to refresh its header. refresh
 * loads only while the fragment is shown and resumed; otherwise it records refreshOnShown or
 * forceRefreshOnShown so a later refresh can run. Results arrive through onItemsLoaded, and
 * ChannelUpdateEvent messages of type "interests" from the EventBus lead to the same refresh path.
 */
package live.free.tv.fragments;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.items.FeedItem;
import live.free.tv.services.events.ChannelUpdateEvent;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class InterestFragment
  extends VectorFragment
{
  /**
   * Holds the interest header; loadRecentPlays empties it before adding a new one, so repeated
   * calls don't stack headers.
   */
  @BindView(R.id.fragment_vector_header_ll)
  LinearLayout mHeaderLinearLayout;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = setupContentView(R.layout.fragment_vector, inflater, container);
    // 8 is View.GONE, so the load-more footer is hidden for this list.
    loadMoreFooter.setVisibility(8);
    setupAdapter();
    // Only an interest page gets the header; the interests-page type shows the list alone.
    if ((state.vectorSource != null) && (state.vectorSource.optString("type").equals("interest"))) {
      loadRecentPlays();
    }
    return view;
  }
  
  /**
   * Appends to items, which refresh cleared before the request, so the list holds only the latest
   * results; an empty result shows the stateEmpty message.
   */
  @Override
  public final void onItemsLoaded(List<FeedItem> list)
  {
    items.addAll(list);
    if (items.size() == 0) {
      showMessage(stateEmpty);
    }
    updateAdapter(items);
  }
  
  @Override
  public final void refresh(boolean clear)
  {
    // Returns before any view or request work while the fragment is detached.
    if (!isAdded()) {
      return;
    }
    hideMessage();
    if ((!hidden) && (resumed))
    {
      new StringBuilder("@").append(this).append("/refreshing...");
      JSONObject vectorInfo = state.vectorSource;
      // With no source there is nothing to load, so the refresh spinner stops here.
      if (vectorInfo == null) {
        setRefreshing(false);
        return;
      }
      // Cleared before the request because onItemsLoaded appends rather than replaces.
      items.clear();
      if (clear) {
        clearState();
      }
      String type = vectorInfo.optString("type");
      // A type other than these two sends no request, but the pending-refresh flags below are
      // still cleared.
      if (type.equals("interest"))
      {
        String id = vectorInfo.optString("_id");
        ApiClient.loadInterest(context, this, id);
      }
      else if (type.equals("interestsPage"))
      {
        // The interests page is loaded from the interests kept in LocalDataStore rather than from
        // an id in the source.
        ApiClient.loadInterestsPage(context, this, LocalDataStore.getInterests(context));
      }
      // A load has been issued, so the deferred-refresh flags no longer apply.
      refreshOnResume = false;
      refreshOnShown = false;
      forceRefreshOnShown = false;
      return;
    }
    new StringBuilder("@").append(this).append("/refresh after on shown");
    // A clearing refresh requested while hidden is recorded as forceRefreshOnShown; any other
    // refresh is recorded as refreshOnShown.
    if (clear) {
      forceRefreshOnShown = true;
      return;
    }
    refreshOnShown = true;
  }
  
  @Override
  public final void applyVectorInfo(JSONObject vectorInfo)
  {
    super.applyVectorInfo(vectorInfo);
    if ((isAdded()) && (vectorInfo.optString("type").equals("interest"))) {
      loadRecentPlays();
    }
  }
  
  /**
   * Expects state.vectorSource to be non-null. The header is built and attached only when the
   * source has an "appearance" object; otherwise any previous header stays.
   */
  private void loadRecentPlays()
  {
    View headerView = View.inflate(context, R.layout.vectoritem_interest, null);
    TextView titleTextView = (TextView) headerView.findViewById(R.id.vectoritem_interest_main_title_tv);
    ImageView thumbnailImageView = (ImageView) headerView.findViewById(R.id.vectoritem_interest_thumbnail_iv);
    JSONObject appearance = state.vectorSource.optJSONObject("appearance");
    if (appearance != null)
    {
      String thumbnail = appearance.optString("thumbnail");
      String mainTitle = appearance.optString("mainTitle");
      List<Transformation> transformations = new ArrayList<>();
      // Crops the thumbnail into a circle.
      transformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
      AppUtils.loadImage(context, thumbnail, thumbnailImageView, -1, transformations, appearance.optString("imageGravity"));
      AppUtils.setTextOrHide(mainTitle, titleTextView);
      ViewGroup actionButton = (ViewGroup) headerView.findViewById(R.id.vectoritem_interest_action_button);
      final TextView actionButtonTextView = (TextView) headerView.findViewById(R.id.vectoritem_interest_action_button_tv);
      // This runnable and the next are handed to AppUtils.bindFollowToggle as the styling for the
      // followed and unfollowed states of the action button.
      Runnable followedStyle = new Runnable()
      {
        @Override
        public final void run()
        {
          actionButtonTextView.setBackgroundResource(R.drawable.bg_capsule_outline_yellow);
          actionButtonTextView.setText(InterestFragment.this.context.getString(R.string.following));
          actionButtonTextView.setTextColor(InterestFragment.this.context.getResources().getColor(R.color.freetv_yellow));
        }
      };
      Runnable unfollowedStyle = new Runnable()
      {
        @Override
        public final void run()
        {
          actionButtonTextView.setBackgroundResource(R.drawable.bg_capsule_outline_neutral);
          actionButtonTextView.setText(InterestFragment.this.context.getString(R.string.follow));
          actionButtonTextView.setTextColor(InterestFragment.this.context.getResources()
                  .getColor(AppUtils.resolveThemeAttrId(InterestFragment.this.context, R.attr.textColorTertiary)));
        }
      };
      AppUtils.bindFollowToggle(context, state.vectorSource, actionButton, followedStyle, unfollowedStyle, "list");
      mHeaderLinearLayout.removeAllViews();
      mHeaderLinearLayout.addView(headerView);
      getRecentPlayedJson();
    }
  }
  
  /**
   * Requires the host context to be MainPage, because of the cast.
   */
  private void getRecentPlayedJson()
  {
    ((MainPage) context).refreshHeader();
  }
  
  /**
   * totalItemCount leaves out header and footer views. time is whole seconds since viewStartTime,
   * so 12500 ms gives 12.
   */
  @Override
  public final void reportPageView()
  {
    Map<String, Object> map = new ArrayMap<>();
    map.put("firstItemIndex", mListView.getFirstVisiblePosition());
    map.put("lastItemIndex", mListView.getLastVisiblePosition());
    map.put("totalItemCount",
            mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount());
    map.put("time", (System.currentTimeMillis() - viewStartTime) / 1000L);
    map.put("tab", state.tab);
    map.put("tabPage", state.tabPage);
    map.put("pageType", state.from);
    map.put("pageInfo", state.extraJson.toString());
    TvAnalytics.logPageImpression(context, map);
  }
  
  @Override
  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ChannelUpdateEvent event)
  {
    // When hidden or not resumed, this only sets flags, matching the deferral in refresh; when
    // visible and resumed, it calls refresh, which loads now.
    if (event.type.equals("interests"))
    {
      if ((hidden) || (!resumed))
      {
        new StringBuilder("@").append(this).append("/refresh after on shown");
        if (event.force) {
          forceRefreshOnShown = true;
          return;
        }
        refreshOnShown = true;
        return;
      }
      // event.force becomes refresh's clear argument, so a forced event also clears state before
      // reloading.
      refresh(event.force);
    }
  }
}
