/*
 * Builds a row of navigation tabs for one page key from per-country tab settings and backs each
 * tab with a child VectorFragment or InterestFragment, swapping which child is shown. Selecting a
 * tab also runs onboarding overlays that each tab's JSON can switch on: a zip code prompt, a
 * gender and age form, an interest picker with an optional team picker, and a prefecture picker.
 * The listeners and network callbacks share currentTab, tabPages, checkPageContainer,
 * interestAdapter and interestMode. Finishing an overlay sets pendingReload so that reloadTabs
 * rebuilds the tabs. EventBus events arrive only between onStart and onStop.
 */
package live.free.tv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.TvGridRecyclerView;
import live.free.tv.classes.TvRadioGroupTableLayout;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.fennetia.rewardTicketCampaign.RewardTicketManager;
import live.free.tv.services.events.ChannelUpdateEvent;
import live.free.tv.services.events.OverlayDismissEvent;
import live.free.tv.services.events.RefreshEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding a row of navigation tabs, each backed by a child vector fragment.
 */
public class VectorPagerFragment extends ActionFragment {

    @BindView(R.id.navigation_tabs)
    ViewGroup mNavigationTabs;

    /**
     * Holds one custom-view tab per built tab page. Its visibility also decides which bottom
     * margin the overlays get through setViewBottomMargin, and whether updateMainNavigation
     * reports the tabs as shown or hidden.
     */
    @BindView(R.id.navigation_tab_layout)
    TabLayout mNavigationTabLayout;

    /**
     * A ViewStub can be inflated only once, so every inflate of this stub is guarded by
     * prefectureInflated, and prefectureView keeps the inflated result for later selections.
     */
    @BindView(R.id.select_prefecture_page_stub)
    ViewStub mPrefecturePageViewStub;

    /**
     * Inflated at most once, guarded by zipCodeInflated; the zip code views below are looked up
     * from the result right after inflation.
     */
    @BindView(R.id.enter_zip_code_page_stub)
    ViewStub mZipCodePageViewStub;

    /**
     * Container used when a check page is not marked fullscreen; fullscreen check pages go into
     * MainPage's mMainCheckPageContainer instead, and checkPageContainer points to whichever one
     * was chosen last.
     */
    @BindView(R.id.vector_pager_check_page_container)
    RelativeLayout mVectorPagerCheckPageContainer;

    /**
     * Set to getActivity() in onCreate and cast to MainPage and Activity throughout, so the host
     * activity must be a MainPage and this field is null before onCreate runs.
     */
    public Context context;

    /**
     * Reassigned every time select_interest_page is inflated, so it always refers to the list in
     * the most recently shown interest page.
     */
    TvGridRecyclerView interestRv;

    /**
     * Set once the zip code stub has been inflated; calling ViewStub.inflate a second time throws,
     * and updateListMargin and reportOverlayShown also use this flag to know whether zipCodeLl and
     * zipCodePage exist.
     */
    boolean zipCodeInflated = false;
    private boolean prefectureInflated = false;

    /**
     * The text of prefectureTv holds the chosen prefecture names separated by commas; the done
     * listener reads and splits it, and an empty text makes the done button do nothing.
     */
    public TextView prefectureTv;
    public TextView prefectureButtonTitleTv;
    private TextView prefectureTitleTv;
    private TextView prefectureDoneTv;
    private TextView prefectureSkipTv;
    private LinearLayout prefectureLl;
    private RelativeLayout prefectureImageRl;
    /**
     * These interest page views are overwritten on each inflation of select_interest_page, so
     * listeners that read the fields act on the newest page rather than the one they were created
     * for.
     */
    TextView interestCustomizeTv, interestSkipTv, zipCodeTitleTv;
    EditText zipCodeEt;
    LinearLayout zipCodeLl;
    TextView zipCodeDoneTv, zipCodeSkipTv;

    /**
     * checkPageContainer is null until a user info or interest page is shown; after that it keeps
     * pointing to the last container used, and isOverlayVisible and reportOverlayShown treat its
     * visibility as the check-page state.
     */
    RelativeLayout interestActionRl, checkPageContainer;
    View interestLoadingRl, interestContentRl, interestPageView, zipCodePage;
    View prefectureView;

    /**
     * One child per built tab, in tab order, so the same position indexes fragments, tabTitles and
     * the TabLayout; reloadTabs replaces the contents in place, and with no tab pages it holds a
     * single fallback fragment.
     */
    public List<VectorFragment> fragments = new ArrayList<VectorFragment>();
    /**
     * Parallel to fragments for real tabs; the fallback fragment adds no title, so readers check
     * the index against this list's size and fall back to pageKey.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Selects the tab page array from the tab settings. The value "programList" switches
     * reloadTabs to its day-offset layout, turns off child clearing in notifyActionWithValue, and
     * gates the announcement dialog.
     */
    private String pageKey;
    private String lastTabSource = "none";
    /**
     * Position of the selected tab, written only in onTabSelected and used to index fragments,
     * tabTitles and tabPages; it can point past tabPages, in which case the getJSONObject lookups
     * throw JSONException and are caught.
     */
    public int currentTab = 0;
    /**
     * Position of the last tab page flagged "landing" in the latest reloadTabs, or 0. It is the
     * target of notifyActionWithValue for "default" and unmatched values.
     */
    private int landingTab = 0;
    /**
     * Replaced with an empty array in onCreate and at the start of each reloadTabs, so lookups
     * before a successful load throw JSONException and the callers print it and skip their check.
     */
    JSONArray tabPages;

    // the options for the interest selection page
    // 1. the lower bound of the select interest item
    private int interestLowerBound = -1;
    // 2. the item tile style
    private String tableStyle = "default";
    // 3. the item select style
    private String selectStyle = "order";

    /**
     * Either "general" or "NFL". The selection listener branches on it, and it is set to "NFL"
     * once the team list has loaded.
     */
    String interestMode = "general";
    /**
     * Null until an interest vector fetch succeeds; the selection listener dereferences it, so it
     * must be assigned before any select or deselect callback can fire.
     */
    SelectInterestAdapter interestAdapter = null;
    /**
     * Set when an onboarding page finishes so that the tabs are rebuilt once the last overlay
     * closes; reloadTabs clears it first thing.
     */
    boolean pendingReload = false;
    /**
     * Always this fragment; passed to the prefecture selection dialog from an anonymous listener
     * where this would refer to the listener.
     */
    VectorPagerFragment hostFragment;
    /**
     * Kept in a field so reloadTabs can call onTabSelected directly for the first tab. reloadTabs
     * must not run before onCreateView has set it.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * The adapter calls onSelect or onDeselect after changing its selectedItems. Both methods run
     * the same state update on interestCustomizeTv, so a change to one must be copied to the other
     * to keep select and deselect behaving alike.
     */
    SelectInterestAdapter.SelectionListener interestSelectionListener = new SelectInterestAdapter.SelectionListener() {

        // In "general" mode the button is enabled once the selection count reaches
        // interestLowerBound; in "NFL" mode one selected team is enough. Each call rebuilds the
        // click listener, so it always reads the selection at click time.
        @Override
        public void onSelect() {
            final VectorPagerFragment fragment = VectorPagerFragment.this;
            if (fragment.interestMode.equals("general")) {
                if (fragment.interestAdapter.selectedItems.size() >= fragment.interestLowerBound) {
                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            {
                                // Splits the selection by item type: "interest" items become
                                // followings, channel types become favorites, and a
                                // "multipleInterests" item contributes every object in its "items"
                                // array as a following. For example, one interest, one channel and
                                // a group of three gives four followings and one favorite; other
                                // types are dropped.
                                List<JSONObject> followables = fragment.interestAdapter.selectedItems;
                                List<JSONObject> favorables = new ArrayList<JSONObject>();
                                List<JSONObject> interestables = new ArrayList<JSONObject>();
                                for (int i = 0; i < followables.size(); i ++) {
                                    JSONObject item = followables.get(i);
                                    String type = item.optString("type");
                                    if (type.equals("interest")) {
                                        interestables.add(item);
                                    } else if (AppUtils.isChannelType(type)) {
                                        favorables.add(item);
                                    } else if (type.equals("multipleInterests")) {
                                        JSONArray subItems = item.optJSONArray("items");
                                        if (subItems == null) continue;
                                        for (int j = 0; j < subItems.length(); j ++) {
                                            JSONObject it = subItems.optJSONObject(j);
                                            if (it == null) continue;
                                            interestables.add(it);
                                        }
                                    }
                                }
                                LocalDataStore.addFollowings(fragment.context, interestables, "onboarding");
                                LocalDataStore.addFavorites(fragment.context, favorables, "onboarding");
                            }

                            // Marks interest selection as finished so checkInterestsOrReload will
                            // not show the picker again, even if the team step below is skipped.
                            AppPreferences.setSelectInterestFinished(fragment.context, true);

                            // Closing the page and setting pendingReload only happens when a
                            // container exists; the reload itself waits until the team step is
                            // closed or is not needed.
                            if (fragment.checkPageContainer != null) {
                                fragment.checkPageContainer.setVisibility(View.GONE);
                                fragment.checkPageContainer.removeAllViews();
                                ((MainPage)fragment.context).setNavigationEnabled(true);
                                fragment.pendingReload = true;
                            }

                            // The team step runs only when the current tab has "checkNFLInterests"
                            // and a selected item has "ref" equal to "NFL"; navigation is switched
                            // off again while this second page is open.
                            if (fragment.hasNflSelected(fragment.interestAdapter.selectedItems)) {

                                ((MainPage)fragment.context).setNavigationEnabled(false);

                                JSONObject tabObject = fragment.tabPages.optJSONObject(fragment.currentTab);
                                if (tabObject != null) {
                                    {
                                        // The fullscreen flag is read again from the current tab
                                        // so the team page goes to the same kind of container as
                                        // the interest page did.
                                        Boolean fullScreen = false;
                                        try {
                                            fullScreen = fragment.tabPages.getJSONObject(fragment.currentTab).optBoolean("checkInterestsFullscreen");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // A fresh select_interest_page is inflated and all
                                        // interest view fields are overwritten, so later listener
                                        // calls update the team page's views instead of the
                                        // removed interest page.
                                        fragment.interestPageView = LayoutInflater.from(fragment.context).inflate(R.layout.select_interest_page, null);
                                        fragment.interestLoadingRl = fragment.interestPageView.findViewById(R.id.select_interest_loading_rl);
                                        fragment.interestContentRl = fragment.interestPageView.findViewById(R.id.select_interest_content_rl);
                                        fragment.interestRv = (TvGridRecyclerView)fragment.interestPageView.findViewById(R.id.select_interest_rv);
                                        fragment.interestActionRl = (RelativeLayout)fragment.interestPageView.findViewById(R.id.select_interest_action_rl);
                                        fragment.interestCustomizeTv = (TextView)fragment.interestPageView.findViewById(R.id.select_interest_customize_tv);
                                        fragment.interestSkipTv = (TextView)fragment.interestPageView.findViewById(R.id.select_interest_skip_tv);

                                        if (fullScreen) {
                                            fragment.checkPageContainer = ((MainPage)fragment.context).mMainCheckPageContainer;
                                        } else {
                                            fragment.checkPageContainer = fragment.mVectorPagerCheckPageContainer;
                                        }
                                        fragment.checkPageContainer.setVisibility(View.VISIBLE);
                                        fragment.checkPageContainer.addView(fragment.interestPageView);

                                        // The loading view starts fully opaque and the content
                                        // hidden; the fetch callback cross-fades them, so on
                                        // failure the page stays on its loading view.
                                        fragment.interestLoadingRl.setAlpha(1f);
                                        fragment.interestLoadingRl.setVisibility(View.VISIBLE);
                                        fragment.interestContentRl.setVisibility(View.GONE);

                                        // Fullscreen pages get no margin. Otherwise the bottom
                                        // margin clears the action bar plus the tab row when the
                                        // tabs are visible, or only the action bar when they are
                                        // hidden.
                                        if (!fullScreen) {
                                            if (fragment.mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                                fragment.setViewBottomMargin(fragment.checkPageContainer, true);
                                            } else {
                                                fragment.setViewBottomMargin(fragment.checkPageContainer, false);
                                            }
                                        }

                                        // The resolved themeColorPrimary is compared with the dark
                                        // theme's primary color to choose the dark or light
                                        // gradient behind the action buttons.
                                        if (fragment.context.getResources().getColor(AppUtils.resolveThemeAttrId(fragment.context, R.attr.themeColorPrimary)) == fragment.context.getResources().getColor(R.color.freetv_dark_theme_primary)) {
                                            fragment.interestActionRl.setBackground(fragment.context.getDrawable(R.drawable.gradient_over_image_dark));
                                        } else {
                                            fragment.interestActionRl.setBackground(fragment.context.getDrawable(R.drawable.gradient_over_image_light));
                                        }

                                        Context context = fragment.context;
                                        // The team list comes from its own fixed vector id. View
                                        // changes from the result are posted through
                                        // runOnUiThread, and any parse error is caught and
                                        // printed, leaving the loading view in place.
                                        ApiClient.fetchVector(context, "freetv_app_data_onboarding_NFLteams_us", 0, new ApiCallback(context) {

                                            @Override
                                            public void reportSuccess(Request call, Response response, String content) {
                                                super.reportSuccess(call, response, content);
                                                try {
                                                    // The response is expected as getVector.items[0]
                                                    // with a "category" object and an "items" array. The
                                                    // category is put at position 0 as a header, and a
                                                    // "margin" entry of 70dp is appended, so a list of N
                                                    // teams becomes N + 2 rows.
                                                    JSONArray containers = (new JSONObject(content)).getJSONObject("getVector").getJSONArray("items");
                                                    final JSONObject nflContainers = containers.getJSONObject(0);
                                                    JSONObject category = nflContainers.getJSONObject("category");
                                                    final List<JSONObject> items = AppUtils.jsonArrayToList(nflContainers.getJSONArray("items"));
                                                    items.add(0, category);

                                                    JSONObject footer = new JSONObject();
                                                    try {
                                                        footer.put("type", "margin");
                                                        footer.put("height", AppUtils.dpToPx(fragment.context, 70));
                                                        items.add(footer);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    ((Activity) fragment.context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // change to nfl team list
                                                            fragment.interestAdapter = new SelectInterestAdapter(fragment.context, items, fragment.interestSelectionListener, "default", "checkMark");

                                                            fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.onboarding_pick_team));
                                                            {
                                                                // The team-step done button saves every selected
                                                                // item as a following without the type split used
                                                                // for interests, closes the page, and rebuilds the
                                                                // tabs if a reload is pending.
                                                                if (fragment.interestAdapter.selectedItems.size() > 0) {
                                                                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            LocalDataStore.addFollowings(fragment.context, fragment.interestAdapter.selectedItems, "onboarding");
                                                                            AppPreferences.setSelectInterestFinished(fragment.context, true);
                                                                            if (fragment.checkPageContainer != null) {
                                                                                fragment.checkPageContainer.removeAllViews();
                                                                                fragment.checkPageContainer.setVisibility(View.GONE);
                                                                                ((MainPage)fragment.context).setNavigationEnabled(true);
                                                                            }

                                                                            if (fragment.pendingReload) {
                                                                                fragment.reloadTabs();
                                                                            }
                                                                        }
                                                                    });
                                                                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                                                                } else {
                                                                    fragment.interestCustomizeTv.setOnClickListener(null);
                                                                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                                                                }
                                                            }
                                                            // Switching the mode here makes later select and
                                                            // deselect callbacks take the "NFL" branch, which
                                                            // only needs one selected team.
                                                            fragment.interestMode = "NFL";

                                                            {
                                                                // The team step can always be skipped. Skipping
                                                                // stores no teams, but interest selection was
                                                                // already marked finished before this page opened.
                                                                fragment.interestSkipTv.setVisibility(View.VISIBLE);
                                                                fragment.interestSkipTv.setOnClickListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (fragment.checkPageContainer != null) {
                                                                            fragment.checkPageContainer.setVisibility(View.GONE);
                                                                            fragment.checkPageContainer.removeAllViews();
                                                                            ((MainPage)fragment.context).setNavigationEnabled(true);
                                                                        }

                                                                        if (fragment.pendingReload) {
                                                                            fragment.reloadTabs();
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            fragment.interestRv.setAdapter(fragment.interestAdapter);
                                                            // Four columns. Only "interest" and
                                                            // "multipleInterests" rows take one column; the
                                                            // category header, the margin footer and any other
                                                            // type span all four. For example, a header, six
                                                            // teams and the footer lay out as a header row, a
                                                            // row of four, a row of two and a footer row.
                                                            GridLayoutManager gridLayoutManager  = new GridLayoutManager(fragment.context, 4);
                                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                                @Override
                                                                public int getSpanSize(int position) {
                                                                    String type = items.get(position).optString("type");
                                                                    if (type.equals("interest") || type.equals("multipleInterests")) {
                                                                        return 1;
                                                                    }

                                                                    return gridLayoutManager.getSpanCount();
                                                                }
                                                            });
                                                            fragment.interestRv.setCanScrollVertically(true);
                                                            fragment.interestRv.setRenderStyle("interest");
                                                            fragment.interestRv.setLayoutManager(gridLayoutManager);
                                                            fragment.interestRv.setItemAnimator(null);

                                                            // Both views animate over 300 ms, the loading view
                                                            // from opaque to clear and the content from clear to
                                                            // opaque.
                                                            AppUtils.fadeAlpha(fragment.interestLoadingRl, 300, 1f, 0f);
                                                            AppUtils.fadeAlpha(fragment.interestContentRl, 300, 0f, 1f);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Failure only runs the base handling, so the page
                                            // keeps its loading view and navigation stays off
                                            // until something else closes the container.
                                            @Override
                                            public void reportFailure(Request call, Response response, String content, Throwable throwable) {
                                                super.reportFailure(call, response, content, throwable);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Without the team step, the tabs are rebuilt here when the
                                // interest page asked for a reload.
                                if (fragment.pendingReload) {
                                    fragment.reloadTabs();
                                }
                            }
                        }
                    });
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                    fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.onboarding_start_customizing));
                } else {
                    // Below the lower bound the button loses its listener and shows how many more
                    // are needed. With a bound of 5 and 3 selected, reduce is 2 and the plural
                    // string is formatted with "2"; with 4 selected the singular string is used.
                    fragment.interestCustomizeTv.setOnClickListener(null);
                    int reduce = fragment.interestLowerBound - fragment.interestAdapter.selectedItems.size();
                    if (reduce == 1) {
                        fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.select_interest_still_need_to_select));
                    } else {
                        fragment.interestCustomizeTv.setText(String.format(fragment.context.getString(R.string.select_interest_still_need_to_selects), String.valueOf(reduce)));
                    }
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                }
            } else if (fragment.interestMode.equals("NFL")) {
                // In "NFL" mode any non-empty selection enables the button; an empty one removes
                // the listener and shows the gray capsule.
                if (fragment.interestAdapter.selectedItems.size() > 0) {
                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LocalDataStore.addFollowings(fragment.context, fragment.interestAdapter.selectedItems, "onboarding");
                            AppPreferences.setSelectInterestFinished(fragment.context, true);
                            if (fragment.checkPageContainer != null) {
                                fragment.checkPageContainer.removeAllViews();
                                fragment.checkPageContainer.setVisibility(View.GONE);
                                ((MainPage)fragment.context).setNavigationEnabled(true);
                            }

                            if (fragment.pendingReload) {
                                fragment.reloadTabs();
                            }
                        }
                    });
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                } else {
                    fragment.interestCustomizeTv.setOnClickListener(null);
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                }
            }
        }

        // Mirrors onSelect so the button state follows the selection both ways. For example, with
        // a bound of 5, dropping from 5 to 4 selections removes the listener and shows the
        // singular "still need to select" text.
        @Override
        public void onDeselect() {
            final VectorPagerFragment fragment = VectorPagerFragment.this;
            if (fragment.interestMode.equals("general")) {
                if (fragment.interestAdapter.selectedItems.size() >= fragment.interestLowerBound) {
                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            {
                                List<JSONObject> followables = fragment.interestAdapter.selectedItems;
                                List<JSONObject> favorables = new ArrayList<JSONObject>();
                                List<JSONObject> interestables = new ArrayList<JSONObject>();
                                for (int i = 0; i < followables.size(); i ++) {
                                    JSONObject item = followables.get(i);
                                    String type = item.optString("type");
                                    if (type.equals("interest")) {
                                        interestables.add(item);
                                    } else if (AppUtils.isChannelType(type)) {
                                        favorables.add(item);
                                    } else if (type.equals("multipleInterests")) {
                                        JSONArray subItems = item.optJSONArray("items");
                                        if (subItems == null) continue;
                                        for (int j = 0; j < subItems.length(); j ++) {
                                            JSONObject it = subItems.optJSONObject(j);
                                            if (it == null) continue;
                                            interestables.add(it);
                                        }
                                    }
                                }
                                LocalDataStore.addFollowings(fragment.context, interestables, "onboarding");
                                LocalDataStore.addFavorites(fragment.context, favorables, "onboarding");
                            }

                            AppPreferences.setSelectInterestFinished(fragment.context, true);

                            if (fragment.checkPageContainer != null) {
                                fragment.checkPageContainer.setVisibility(View.GONE);
                                fragment.checkPageContainer.removeAllViews();
                                ((MainPage)fragment.context).setNavigationEnabled(true);
                                fragment.pendingReload = true;
                            }

                            if (fragment.hasNflSelected(fragment.interestAdapter.selectedItems)) {

                                ((MainPage)fragment.context).setNavigationEnabled(false);

                                JSONObject tabObject = fragment.tabPages.optJSONObject(fragment.currentTab);
                                if (tabObject != null) {
                                    {
                                        Boolean fullScreen = false;
                                        try {
                                            fullScreen = fragment.tabPages.getJSONObject(fragment.currentTab).optBoolean("checkInterestsFullscreen");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        fragment.interestPageView = LayoutInflater.from(fragment.context).inflate(R.layout.select_interest_page, null);
                                        fragment.interestLoadingRl = fragment.interestPageView.findViewById(R.id.select_interest_loading_rl);
                                        fragment.interestContentRl = fragment.interestPageView.findViewById(R.id.select_interest_content_rl);
                                        fragment.interestRv = (TvGridRecyclerView)fragment.interestPageView.findViewById(R.id.select_interest_rv);
                                        fragment.interestActionRl = (RelativeLayout)fragment.interestPageView.findViewById(R.id.select_interest_action_rl);
                                        fragment.interestCustomizeTv = (TextView)fragment.interestPageView.findViewById(R.id.select_interest_customize_tv);
                                        fragment.interestSkipTv = (TextView)fragment.interestPageView.findViewById(R.id.select_interest_skip_tv);

                                        if (fullScreen) {
                                            fragment.checkPageContainer = ((MainPage)fragment.context).mMainCheckPageContainer;
                                        } else {
                                            fragment.checkPageContainer = fragment.mVectorPagerCheckPageContainer;
                                        }
                                        fragment.checkPageContainer.setVisibility(View.VISIBLE);
                                        fragment.checkPageContainer.addView(fragment.interestPageView);

                                        fragment.interestLoadingRl.setAlpha(1f);
                                        fragment.interestLoadingRl.setVisibility(View.VISIBLE);
                                        fragment.interestContentRl.setVisibility(View.GONE);

                                        if (!fullScreen) {
                                            if (fragment.mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                                fragment.setViewBottomMargin(fragment.checkPageContainer, true);
                                            } else {
                                                fragment.setViewBottomMargin(fragment.checkPageContainer, false);
                                            }
                                        }

                                        if (fragment.context.getResources().getColor(AppUtils.resolveThemeAttrId(fragment.context, R.attr.themeColorPrimary)) == fragment.context.getResources().getColor(R.color.freetv_dark_theme_primary)) {
                                            fragment.interestActionRl.setBackground(fragment.context.getDrawable(R.drawable.gradient_over_image_dark));
                                        } else {
                                            fragment.interestActionRl.setBackground(fragment.context.getDrawable(R.drawable.gradient_over_image_light));
                                        }

                                        Context context = fragment.context;
                                        ApiClient.fetchVector(context, "freetv_app_data_onboarding_NFLteams_us", 0, new ApiCallback(context) {

                                            @Override
                                            public void reportSuccess(Request call, Response response, String content) {
                                                super.reportSuccess(call, response, content);
                                                try {
                                                    JSONArray containers = (new JSONObject(content)).getJSONObject("getVector").getJSONArray("items");
                                                    final JSONObject nflContainers = containers.getJSONObject(0);
                                                    JSONObject category = nflContainers.getJSONObject("category");
                                                    final List<JSONObject> items = AppUtils.jsonArrayToList(nflContainers.getJSONArray("items"));
                                                    items.add(0, category);

                                                    JSONObject footer = new JSONObject();
                                                    try {
                                                        footer.put("type", "margin");
                                                        footer.put("height", AppUtils.dpToPx(fragment.context, 70));
                                                        items.add(footer);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    ((Activity) fragment.context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // change to nfl team list
                                                            fragment.interestAdapter = new SelectInterestAdapter(fragment.context, items, fragment.interestSelectionListener, "default", "checkMark");

                                                            fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.onboarding_pick_team));
                                                            {
                                                                if (fragment.interestAdapter.selectedItems.size() > 0) {
                                                                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            LocalDataStore.addFollowings(fragment.context, fragment.interestAdapter.selectedItems, "onboarding");
                                                                            AppPreferences.setSelectInterestFinished(fragment.context, true);
                                                                            if (fragment.checkPageContainer != null) {
                                                                                fragment.checkPageContainer.removeAllViews();
                                                                                fragment.checkPageContainer.setVisibility(View.GONE);
                                                                                ((MainPage)fragment.context).setNavigationEnabled(true);
                                                                            }

                                                                            if (fragment.pendingReload) {
                                                                                fragment.reloadTabs();
                                                                            }
                                                                        }
                                                                    });
                                                                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                                                                } else {
                                                                    fragment.interestCustomizeTv.setOnClickListener(null);
                                                                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                                                                }
                                                            }
                                                            fragment.interestMode = "NFL";

                                                            {
                                                                fragment.interestSkipTv.setVisibility(View.VISIBLE);
                                                                fragment.interestSkipTv.setOnClickListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (fragment.checkPageContainer != null) {
                                                                            fragment.checkPageContainer.setVisibility(View.GONE);
                                                                            fragment.checkPageContainer.removeAllViews();
                                                                            ((MainPage)fragment.context).setNavigationEnabled(true);
                                                                        }

                                                                        if (fragment.pendingReload) {
                                                                            fragment.reloadTabs();
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            fragment.interestRv.setAdapter(fragment.interestAdapter);
                                                            GridLayoutManager gridLayoutManager  = new GridLayoutManager(fragment.context, 4);
                                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                                @Override
                                                                public int getSpanSize(int position) {
                                                                    String type = items.get(position).optString("type");
                                                                    if (type.equals("interest") || type.equals("multipleInterests")) {
                                                                        return 1;
                                                                    }

                                                                    return gridLayoutManager.getSpanCount();
                                                                }
                                                            });
                                                            fragment.interestRv.setCanScrollVertically(true);
                                                            fragment.interestRv.setRenderStyle("interest");
                                                            fragment.interestRv.setLayoutManager(gridLayoutManager);
                                                            fragment.interestRv.setItemAnimator(null);

                                                            AppUtils.fadeAlpha(fragment.interestLoadingRl, 300, 1f, 0f);
                                                            AppUtils.fadeAlpha(fragment.interestContentRl, 300, 0f, 1f);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void reportFailure(Request call, Response response, String content, Throwable throwable) {
                                                super.reportFailure(call, response, content, throwable);
                                            }
                                        });
                                    }
                                }
                            } else {
                                if (fragment.pendingReload) {
                                    fragment.reloadTabs();
                                }
                            }
                        }
                    });
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                    fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.onboarding_start_customizing));
                } else {
                    fragment.interestCustomizeTv.setOnClickListener(null);
                    // The same count as in onSelect. With a bound of 5 and 2 selections left after
                    // a deselect, reduce is 3 and the plural text is formatted with "3".
                    int reduce = fragment.interestLowerBound - fragment.interestAdapter.selectedItems.size();
                    if (reduce == 1) {
                        fragment.interestCustomizeTv.setText(fragment.context.getString(R.string.select_interest_still_need_to_select));
                    } else {
                        fragment.interestCustomizeTv.setText(String.format(fragment.context.getString(R.string.select_interest_still_need_to_selects), String.valueOf(reduce)));
                    }
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                }
            } else if (fragment.interestMode.equals("NFL")) {
                // In "NFL" mode, deselecting the last team disables the button again with the gray
                // background.
                if (fragment.interestAdapter.selectedItems.size() > 0) {
                    fragment.interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LocalDataStore.addFollowings(fragment.context, fragment.interestAdapter.selectedItems, "onboarding");
                            AppPreferences.setSelectInterestFinished(fragment.context, true);
                            if (fragment.checkPageContainer != null) {
                                fragment.checkPageContainer.removeAllViews();
                                fragment.checkPageContainer.setVisibility(View.GONE);
                                ((MainPage)fragment.context).setNavigationEnabled(true);
                            }

                            if (fragment.pendingReload) {
                                fragment.reloadTabs();
                            }
                        }
                    });
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                } else {
                    fragment.interestCustomizeTv.setOnClickListener(null);
                    fragment.interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                }
            }
        }
    };

    /**
     * True when any of the three overlays is on screen. The views are null until first inflated or
     * assigned, so each one is checked for null first; the user info page also counts because it
     * lives in checkPageContainer.
     */
    public final boolean isOverlayVisible() {
        return (prefectureView != null && prefectureView.getVisibility() == View.VISIBLE)
                || (zipCodePage != null && zipCodePage.getVisibility() == View.VISIBLE)
                || (checkPageContainer != null && checkPageContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Holds the child shown by showTabFragment on top. Each call pops and hides every entry and
     * pushes the new one, so after any call it holds exactly one fragment.
     */
    private Stack<Fragment> childFragments = new Stack<Fragment>();

    /**
     * pageKey picks the tab page array from the tab settings and is also used as the tab name in
     * analytics and in the child fragments.
     */
    public VectorPagerFragment(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Caches the activity as context and starts with an empty tabPages. The tabs themselves are
     * built later by reloadTabs from onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getActivity();
        tabPages = new JSONArray();
        hostFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
        super.onCreateView(inflater, container, sis);

        View view = inflater.inflate(R.layout.fragment_vector_pager, container, false);
        ButterKnife.bind(this, view);

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTab = tab.getPosition();

                // Material's TabLayout.addTab selects the first tab added to an empty layout,
                // which fires this listener while reloadTabs is still building; on the first build
                // fragments is empty then, so this guard returns early.
                if (fragments.size() <= currentTab) return;

                VectorFragment migratingFragment = fragments.get(currentTab);

                showTabFragment(migratingFragment);

                // use the customized tab to apply the style
                try {
                    TabLayout.Tab tabItem = mNavigationTabLayout.getTabAt(currentTab);
                    TextView tabTv = (TextView)tabItem.getCustomView().findViewById(R.id.navigation_tab_item_tv);
                    tabTv.setTextSize(16f);
                    tabTv.setTypeface(Typeface.DEFAULT_BOLD);
                    tabTv.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.focusColor)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // refresh the current tab
                if (fragments.size() <= currentTab) return;
                String currentTabTitle;
                // Tabs without a title entry, such as the fallback fragment, are logged under
                // pageKey instead.
                if (currentTab < tabTitles.size()) {
                    currentTabTitle = tabTitles.get(currentTab);
                } else {
                    currentTabTitle = pageKey;
                }
                refreshCurrentFragment();

                lastTabSource = "click";
                TvAnalytics.logTabPageSwitch(context, pageKey, currentTabTitle, lastTabSource);

                ((MainPage)context).refreshPageState();

                try {
                    // The zip code prompt depends on the tab's "enterZipCode" flag and on the
                    // finished preference; skip and done both set that preference, so the prompt
                    // is not reopened afterward.
                    if (tabPages.getJSONObject(currentTab).optBoolean("enterZipCode")) {
                        if ("live.free.tv".contains("_us")) {
                            if (!AppPreferences.getEnterZipCodeFinished(context)) {
                                ((MainPage)context).setNavigationEnabled(false);

                                // The stub is inflated once and its views are looked up here;
                                // later selections reuse zipCodePage and only reset texts and
                                // listeners.
                                if (!zipCodeInflated) {
                                    zipCodePage = mZipCodePageViewStub.inflate();
                                    zipCodeTitleTv = (TextView)zipCodePage.findViewById(R.id.enter_zip_code_title_tv);
                                    zipCodeLl = (LinearLayout)zipCodePage.findViewById(R.id.enter_zip_code_ll);
                                    zipCodeDoneTv = (TextView)zipCodePage.findViewById(R.id.enter_zip_code_done_tv);
                                    zipCodeEt = (EditText)zipCodePage.findViewById(R.id.enter_zip_code_enter_et);
                                    zipCodeSkipTv = (TextView)zipCodePage.findViewById(R.id.enter_zip_code_skip_tv);
                                    zipCodeInflated = true;
                                }

                                zipCodePage.setVisibility(View.VISIBLE);

                                if (mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                    setViewBottomMargin(zipCodePage, true);
                                } else {
                                    setViewBottomMargin(zipCodePage, false);
                                }

                                // Applies the orientation-based bottom margin to the input row;
                                // the same method runs again from onConfigurationChanged on
                                // rotation.
                                Configuration configuration = context.getResources().getConfiguration();
                                updateListMargin(configuration);

                                zipCodeTitleTv.setText(context.getString(R.string.enter_zip_code_title));

                                TextView fieldTitle = (TextView)zipCodeLl.findViewById(R.id.enter_zip_code_button_title_tv);
                                fieldTitle.setText(context.getString(R.string.enter_zip_code_button_title));

                                TextView fieldSubTitle = (TextView)zipCodeLl.findViewById(R.id.enter_zip_code_button_sub_title_tv);
                                fieldSubTitle.setText(context.getString(R.string.enter_zip_code_button_sub_title));

                                EditText fieldEt = (EditText)zipCodeLl.findViewById(R.id.enter_zip_code_enter_et);
                                fieldEt.setHint(context.getString(R.string.enter_zip_code_example));

                                // Skipping records the prompt as finished without storing any zip
                                // code.
                                zipCodeSkipTv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppPreferences.setEnterZipCodeFinished(context, true);
                                        zipCodePage.setVisibility(View.GONE);
                                        ((MainPage)context).setNavigationEnabled(true);
                                    }
                                });

                                // Enter hides the soft keyboard and is consumed for both key down
                                // and key up, so it never reaches the EditText as input.
                                View.OnKeyListener keyListener = new View.OnKeyListener() {

                                    @Override
                                    public boolean onKey(View view, int keyCode, KeyEvent event) {

                                        if(keyCode == KeyEvent.KEYCODE_ENTER) {
                                            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm.isActive()) {
                                                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                                            }
                                            return true;
                                        }

                                        return false;
                                    }
                                };
                                zipCodeEt.setOnKeyListener(keyListener);

                                // The check runs on every text change. For example, "1234" leaves
                                // the done button gray without a listener, "12345" turns it blue
                                // with a listener, and a sixth character disables it again.
                                zipCodeEt.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // the done button is enabled once five characters are entered

                                        if (zipCodeEt.getText().length() == 5) {
                                            zipCodeDoneTv.setBackgroundResource(R.drawable.bg_capsule_blue);
                                            zipCodeDoneTv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Done stores the five characters as the user's zip
                                                    // code, marks the prompt finished, and tells
                                                    // MainPage that the user's location changed before
                                                    // navigation is switched back on.
                                                    zipCodePage.setVisibility(View.GONE);
                                                    AppPreferences.setEnterZipCodeFinished(context, true);
                                                    AppPrefs.setUserZipCode(context, zipCodeEt.getText().toString());
                                                    ((MainPage) context).onUserLocationChanged();
                                                    ((MainPage)context).setNavigationEnabled(true);
                                                }
                                            });
                                        } else {
                                            zipCodeDoneTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                                            zipCodeDoneTv.setOnClickListener(null);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                {
                    // ask for the user info, otherwise go on with the interests check
                    int userInfoTimes = AppPreferences.getShowSelectUserInfoTimes(context);
                    try {
                        // The form opens when the tab has a "checkUserInfo" key and the stored
                        // show count is below the tab's "checkInterestsTimes" (default 5). With a
                        // count of 4 it opens and the count becomes 5, so the next selection goes
                        // to the interest check instead.
                        if (tabPages.getJSONObject(currentTab).has("checkUserInfo") && userInfoTimes < tabPages.getJSONObject(currentTab).optInt("checkInterestsTimes", 5)) {
                            // getJSONObject throws when "checkUserInfo" is not an object; the
                            // catch below then prints it and neither the form nor the interest
                            // check runs for this selection.
                            boolean checkSkippable = tabPages.getJSONObject(currentTab).getJSONObject("checkUserInfo").optBoolean("skippable");
                            ((MainPage)context).setNavigationEnabled(false);
                            final View pageView = LayoutInflater.from(context).inflate(R.layout.check_user_info_page, null, false);
                            JSONObject tabObject = tabPages.optJSONObject(currentTab);
                            Boolean fullScreen = false;
                            try {
                                fullScreen = tabPages.getJSONObject(currentTab).optBoolean("checkUserInfoFullscreen");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (tabObject != null) {
                                JSONObject checkUserInfoConfig = tabObject.optJSONObject("checkUserInfo");

                                // Title and message replace the layout's text only when the config
                                // gives a non-empty value.
                                String title = checkUserInfoConfig.optString("title");
                                if (!title.isEmpty()) {
                                    TextView titleTv = (TextView)pageView.findViewById(R.id.user_info_page_title_tv);
                                    titleTv.setText(title);
                                }

                                String message = checkUserInfoConfig.optString("message");
                                if (!message.isEmpty()) {
                                    TextView contentTv = (TextView)pageView.findViewById(R.id.user_info_page_content_tv);
                                    contentTv.setText(message);
                                }

                                final TextView customizeTv = (TextView)pageView.findViewById(R.id.user_info_page_customize_tv);
                                final TextView skipTv = (TextView)pageView.findViewById(R.id.user_info_page_skip_tv);

                                // Missing keys fall back to the string resources. The action text
                                // is also handed to the watcher, which keeps the same text while
                                // switching the enabled state.
                                String buttonText = checkUserInfoConfig.optString("actionText", context.getString(R.string.onboarding_start_customizing));
                                String skipText = checkUserInfoConfig.optString("skipText", context.getString(R.string.onboarding_skip));
                                final TvRadioGroupTableLayout genderLayout = (TvRadioGroupTableLayout)pageView.findViewById(R.id.user_info_page_gender_rg);
                                final TvRadioGroupTableLayout ageLayout = (TvRadioGroupTableLayout)pageView.findViewById(R.id.user_info_page_age_rg);

                                // The watcher keeps the button disabled until both the gender and
                                // the age group have a checked option.
                                RadioGroupWatcher genderAgeWatcher = new RadioGroupWatcher(customizeTv, buttonText);
                                genderAgeWatcher.registerLayout(genderLayout);
                                genderAgeWatcher.registerLayout(ageLayout);

                                customizeTv.setText(buttonText);
                                customizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                                customizeTv.setEnabled(false);

                                final View.OnClickListener checkOnClickListener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // getCheckedRadioButtonId returns -1 when nothing is
                                        // checked, and that case stores an empty string. Otherwise
                                        // the text of the checked CheckedTextView is stored as the
                                        // gender or the birth year.
                                        int gender_check_option = genderLayout.getCheckedRadioButtonId();
                                        int age_check_option = ageLayout.getCheckedRadioButtonId();
                                        if (gender_check_option == -1)  {
                                            AppPrefs.setUserGender(context, "");
                                        } else {
                                            CheckedTextView vw = (CheckedTextView)pageView.findViewById(gender_check_option);
                                            AppPrefs.setUserGender(context, vw.getText().toString());
                                        }
                                        if (age_check_option == -1)  {
                                            AppPrefs.setUserBirthYear(context, "");
                                        } else {
                                            CheckedTextView vw = (CheckedTextView)pageView.findViewById(age_check_option);
                                            AppPrefs.setUserBirthYear(context, vw.getText().toString());
                                        }

                                        if (checkPageContainer != null) {
                                            checkPageContainer.setVisibility(View.GONE);
                                            checkPageContainer.removeAllViews();
                                            ((MainPage)context).setNavigationEnabled(true);
                                        }

                                        // Setting the count to 99 keeps the form from showing
                                        // again for any tab whose limit is 99 or less.
                                        // pendingReload is set so that checkInterestsOrReload
                                        // either opens the interest page or rebuilds the tabs
                                        // right away.
                                        AppPreferences.setShowSelectUserInfoTimes(context, 99);
                                        ((MainPage)context).setNavigationEnabled(true);
                                        pendingReload = true;
                                        checkInterestsOrReload();
                                        if (AppUtils.isFortuneRewardActive(context)) {
                                            RewardTicketManager.getInstance().canDailyLogin(context, "afterInterestOnboarding");
                                        }
                                    }
                                };

                                customizeTv.setOnClickListener(checkOnClickListener);

                                // A skippable form wires skip to the same listener, so skipping
                                // also stores whatever is checked, possibly empty strings, and
                                // sets the count to 99.
                                if (checkSkippable) {
                                    skipTv.setVisibility(View.VISIBLE);
                                    skipTv.setOnClickListener(checkOnClickListener);
                                } else {
                                    skipTv.setText(skipText);
                                    skipTv.setVisibility(View.GONE);
                                }

                                // The container is chosen before addView. Only the in-fragment
                                // container gets a bottom margin, sized from whether the tab row
                                // is visible.
                                if (fullScreen) {
                                    checkPageContainer = ((MainPage)context).mMainCheckPageContainer;
                                } else {
                                    checkPageContainer = mVectorPagerCheckPageContainer;
                                }
                                if (!fullScreen) {
                                    if (mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                        setViewBottomMargin(checkPageContainer, true);
                                    } else {
                                        setViewBottomMargin(checkPageContainer, false);
                                    }
                                }
                                checkPageContainer.setVisibility(View.VISIBLE);
                                checkPageContainer.addView(pageView);

                                // The show count grows by one each time the form is displayed,
                                // which is what the limit check above compares against.
                                int times = AppPreferences.getShowSelectUserInfoTimes(context);
                                AppPreferences.setShowSelectUserInfoTimes(context, times + 1);
                            }
                        } else {
                            checkInterestsOrReload();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // getBoolean throws when "checkPrefecture" is missing, so tabs without the key
                    // skip this block through the catch. The picker opens only with no stored
                    // prefecture code or codes and with neither finish flag set.
                    if (tabPages.getJSONObject(currentTab).getBoolean("checkPrefecture")) {
                        if (AppPrefs.getUserPrefectureCode(context).equals("") && AppPrefs.getUserPrefectureCodes(context) == null) {
                            if (!AppPreferences.getSelectPrefectureFinished(context) && !AppPreferences.getSelectPrefectureFromOnboarding(context)) {

                                if (!prefectureInflated) {
                                    prefectureView = mPrefecturePageViewStub.inflate();
                                    prefectureTitleTv = (TextView)prefectureView.findViewById(R.id.select_prefecture_page_title_tv);
                                    prefectureDoneTv = (TextView)prefectureView.findViewById(R.id.select_prefecture_done_tv);
                                    prefectureSkipTv = (TextView)prefectureView.findViewById(R.id.select_prefecture_skip_tv);
                                    prefectureButtonTitleTv = (TextView)prefectureView.findViewById(R.id.select_prefecture_button_title_tv);
                                    prefectureTv = (TextView)prefectureView.findViewById(R.id.select_prefecture_tv);
                                    prefectureLl = (LinearLayout)prefectureView.findViewById(R.id.select_prefecture_ll);
                                    prefectureImageRl = (RelativeLayout)prefectureView.findViewById(R.id.select_prefecture_image_rl);
                                    prefectureInflated = true;
                                }

                                // Called after the inflate because updatePrefectureLayout does
                                // nothing until prefectureInflated is true.
                                updatePrefectureLayout(context.getResources().getConfiguration());

                                prefectureView.setVisibility(View.VISIBLE);

                                if (mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                    setViewBottomMargin(prefectureView, true);
                                } else {
                                    setViewBottomMargin(prefectureView, false);
                                }

                                // Each resource entry is split on commas. Field 0 and field 2 form
                                // the pair in prefectureNames, and field 1 is the code, so both
                                // lists share one index: for "A,01,x" the pair is (A, x) and the
                                // code is "01".
                                final List<Pair<String, String>> prefectureNames = new ArrayList<Pair<String, String>>();
                                final List<String> prefectureCodes = new ArrayList<String>();
                                String[] prefectures = context.getResources().getStringArray(R.array.japan_prefecture);
                                for (int i = 0; i < prefectures.length; i++) {
                                    String[] data = prefectures[i].split(",");
                                    prefectureNames.add(Pair.create(data[0], data[2]));
                                    prefectureCodes.add(data[1]);
                                }

                                prefectureLl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog gets both lists and this fragment as host.
                                        DialogFactory.createPrefectureSelectionDialog(context, prefectureNames, prefectureCodes, hostFragment).show();
                                    }
                                });

                                prefectureDoneTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The done button acts only when prefectureTv has text.
                                        // Each comma-separated name is looked up as the pair
                                        // (name, "item"), and the code at that index is collected,
                                        // so "A,B" yields two codes and a selectItemCount of 2.
                                        String selectPrefecturesNames = prefectureTv.getText().toString();
                                        List<String> selectPrefectures = new ArrayList<>();
                                        int selectItemCount = 0;
                                        if (!selectPrefecturesNames.equals("")) {
                                            String[] selectPrefecturesName = selectPrefecturesNames.split(",");
                                            for (String prefectureName: selectPrefecturesName) {
                                                int index;
                                                index = prefectureNames.indexOf(Pair.create(prefectureName, "item"));
                                                selectPrefectures.add(prefectureCodes.get(index));
                                                selectItemCount = selectItemCount + 1;
                                            }
                                            // The codes are stored and the picker is marked
                                            // finished before MainPage is told the selected names
                                            // and the overlay is hidden.
                                            AppPrefs.setUserPrefectureCodes(context, selectPrefectures);
                                            AppPreferences.setSelectPrefectureFinished(context, true);
                                            ((MainPage)context).onPrefecturesSelected(selectPrefecturesNames);
                                            prefectureView.setVisibility(View.GONE);
                                            ((MainPage)context).setNavigationEnabled(true);

                                            // log changes to analytics
                                            Map<String,Object> params = new ArrayMap<>();
                                            params.put("prefectures", prefectureTv.getText());
                                            params.put("selectFrom", "prefecturePage");
                                            params.put("selectItemCount", selectItemCount);
                                            TvAnalytics.logEvent(context, "changeLocation", params);
                                        }

                                    }
                                });

                                // Skipping marks the picker finished without storing codes, so the
                                // conditions above keep it closed on later selections.
                                prefectureSkipTv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        prefectureView.setVisibility(View.GONE);
                                        AppPreferences.setSelectPrefectureFinished(context, true);
                                        ((MainPage)context).setNavigationEnabled(true);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // show announcement
                if (pageKey.equals("programList") && !AppPreferences.getProgramListAnnouncementRead(context)) {
                    DialogFactory.createProgramListAnnouncementDialog(context).show();
                    AppPreferences.setProgramListAnnouncementRead(context, true);
                }

                ((MainPage)context).onTabPageSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    TabLayout.Tab tabItem = mNavigationTabLayout.getTabAt(tab.getPosition());
                    TextView tabTv = (TextView)tabItem.getCustomView().findViewById(R.id.navigation_tab_item_tv);
                    tabTv.setTextSize(14f);
                    tabTv.setTypeface(Typeface.DEFAULT);
                    tabTv.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() < tabTitles.size()) {
                    notifyActionWithValue(tabTitles.get(tab.getPosition()));
                    ((MainPage)context).refreshPageState();
                }
            }
        };

        // The listener is attached before any tab exists, so the tabs added later in reloadTabs
        // already trigger it.
        mNavigationTabLayout.addOnTabSelectedListener(tabSelectedListener);

        ((MainPage)context).refreshPageState();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fragments.size() == 0) {
            reloadTabs();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hiddenChanged) {
        super.onHiddenChanged(hiddenChanged);
        // process inner fragment
        for (VectorFragment fragment : fragments) {
            fragment.onHiddenChanged(hiddenChanged);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updatePrefectureLayout(newConfig);
        updateListMargin(newConfig);
    }

    // reload all tabs
    final void reloadTabs() {
        // Rebuilds every tab from the settings at tabPages[country][pageKey]. If that path is
        // missing, tabPages stays an empty array and a single fallback fragment is created.
        pendingReload = false;

        tabPages = new JSONArray();
        try {
            tabPages = TabSettings.loadTabSettings(context).getJSONObject("tabPages").getJSONObject(AppPrefs.getChannelCountry(context)).getJSONArray(pageKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new children are collected in a separate list and swapped into fragments only after
        // every tab has been added.
        List<VectorFragment> migratingFragments = new ArrayList<>();
        tabTitles.clear();

        // custom the navigation tabs
        mNavigationTabLayout.removeAllTabs();
        landingTab = 0;
        // Outside "programList", each object entry becomes one tab and entries that are not
        // objects are skipped. If several entries are flagged "landing", the last one wins: flags
        // at positions 1 and 3 give landingTab 3.
        if (!pageKey.equals("programList")) {
            for (int i = 0; i < tabPages.length(); i++) {
                JSONObject tabPage = tabPages.optJSONObject(i);
                if (tabPage != null) {
                    String title = tabPage.optString("title");
                    if (tabPage.optBoolean("landing")) {
                        landingTab = i;
                    }

                    VectorFragment fragment;
                    String tabType = tabPage.optString("type");
                    // convert the simple types to vector type
                    JSONObject vectorFragmentInfo = tabPage;
                    // The simple tab types are replaced by a generated vector description whose
                    // "ref" comes from AppUtils.buildAnalyticsEventName for the type and country;
                    // the title still comes from the original entry.
                    if (tabType.equals("channels") ||
                            tabType.equals("news") ||
                            tabType.equals("home") ||
                            tabType.equals("dramas")) {
                        vectorFragmentInfo = new JSONObject();
                        try {
                            vectorFragmentInfo.put("type", "vector");
                            vectorFragmentInfo.put("ref", AppUtils.buildAnalyticsEventName(context, tabType, AppPrefs.getChannelCountry(context)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An "interestsPage" tab gets an InterestFragment with only the vector info;
                    // setTab, setTabPage and the share settings are applied to the other tabs.
                    if (tabType.equals("interestsPage")) {
                        InterestFragment interestFragment = new InterestFragment();
                        interestFragment.applyVectorInfo(vectorFragmentInfo);
                        fragment = interestFragment;
                    } else {
                        fragment = new VectorFragment();
                        fragment.applyVectorInfo(vectorFragmentInfo);
                        fragment.setTab(pageKey);
                        fragment.setTabPage(title);
                        // getJSONObject throws when "share" is missing, which is caught and
                        // printed. When sharing is enabled the child is asked to refresh and is
                        // given the share message as its section name.
                        try {
                            if (tabPage.getJSONObject("share").getBoolean("enabled")) {
                                fragment.requestRefresh();
                                String shareMessage = tabPage.getJSONObject("share").optString("message");
                                fragment.setSectionName(shareMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The child, its title and its tab are added together, keeping positions in
                    // fragments, tabTitles and the TabLayout aligned.
                    migratingFragments.add(fragment);
                    tabTitles.add(title);

                    TabLayout.Tab tabItem = createTabItem(title);
                    mNavigationTabLayout.addTab(tabItem);
                }
            }
        } else {

            // calculate the tab page offset
            int offset = AppUtils.getDayOfWeekKst(System.currentTimeMillis());
            for (int j = 0; j < tabPages.length(); j++) {
                JSONObject tabPage = tabPages.optJSONObject((j + offset) % 7);
                if (tabPage != null) {
                    String title = tabPage.optString("title");

                    VectorFragment fragment = new VectorFragment();
                    fragment.applyVectorInfo(tabPage);
                    fragment.setTab(pageKey);
                    fragment.setTabPage(title);
                    // Only the first built tab, the page at the offset, is told to scroll to its
                    // default position.
                    if (j == 0) {
                        fragment.setScrollToDefault(true);
                    }

                    migratingFragments.add(fragment);
                    tabTitles.add(title);

                    TabLayout.Tab tabItem = createTabItem(title);
                    mNavigationTabLayout.addTab(tabItem);
                }
            }
        }

        // The list object is kept and only its contents are replaced, so code holding the
        // fragments field sees the new children.
        fragments.clear();
        fragments.addAll(migratingFragments);

        // create a default vector screen
        if (fragments.size() == 0) {
            // With no tab pages, one vector fragment is built from pageKey and the country. It
            // gets no tab item, so the tab row ends up with no tabs and is hidden below.
            JSONObject vectorFragmentInfo = new JSONObject();
            try {
                vectorFragmentInfo.put("type", "vector");
                vectorFragmentInfo.put("ref", AppUtils.buildAnalyticsEventName(context, pageKey, AppPrefs.getChannelCountry(context)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VectorFragment newFragment = new VectorFragment();
            newFragment.applyVectorInfo(vectorFragmentInfo);
            newFragment.setTab(pageKey);

            fragments.add(newFragment);
        }

        mNavigationTabLayout.setVisibility(View.VISIBLE);

        // Set the tab style
        if (mNavigationTabLayout.getTabCount() <= 1) {
            mNavigationTabLayout.setVisibility(View.GONE);
        } else if (mNavigationTabLayout.getTabCount() < 4) {
            mNavigationTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            mNavigationTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // When landingTab is 0, the first addTab already selected that tab, so selectTab would
        // only be a reselect; the listener is called directly to run the selection work with the
        // new children. Any other landing tab is reached through selectTab, which fires the
        // listener itself.
        if (fragments.size() > landingTab) {
            if (mNavigationTabLayout.getTabAt(landingTab) != null) {
                if (landingTab == 0) tabSelectedListener.onTabSelected(mNavigationTabLayout.getTabAt(0));
                mNavigationTabLayout.selectTab(mNavigationTabLayout.getTabAt(landingTab));
            }
            // Shown explicitly as well, which covers the fallback fragment that has no tab to
            // select.
            showTabFragment(fragments.get(landingTab));
        } else {
            if (mNavigationTabLayout.getTabAt(0) != null) {
                tabSelectedListener.onTabSelected(mNavigationTabLayout.getTabAt(0));
                mNavigationTabLayout.selectTab(mNavigationTabLayout.getTabAt(0));
            }
            showTabFragment(fragments.get(0));
        }
    }

    @Override
    public final void clearState() {
        // Returns to the landing tab and clears that child's state, then asks MainPage to refresh
        // its page state.
        notifyActionWithValue("default");

        ((MainPage)context).refreshPageState();
    }

    @Override
    public final void notifyActionWithValue(String icon) {
        if (isAdded()) {
            if (fragments.size() == 0) {
                return;
            }

            int switchToTab = landingTab;
            if (!icon.equals("default")) {
                for (int i = 0; i < tabTitles.size(); i++) {
                    if (icon.equals(tabTitles.get(i))) {
                        switchToTab = i;
                        break;
                    }
                }
            }

            if (switchToTab != currentTab) {
                mNavigationTabLayout.selectTab(mNavigationTabLayout.getTabAt(switchToTab), true);
            }

            // Children of "programList" keep their state; other pages clear the state of the child
            // at the chosen position.
            if (!pageKey.equals("programList")) {
                VectorFragment value = fragments.get(switchToTab);
                value.clearState();
            }
        }
    }

    @Override
    public final void notifyAction() {
        // Forwards the action to every child, shown or not, once this fragment is added.
        if (!isAdded()) {
            return;
        }

        for (VectorFragment value : fragments) {
            value.notifyAction();
        }
    }

    public final void refreshCurrentFragment() {
        // Reports a page view for the selected child only when it exists and this fragment is
        // added.
        if (isAdded() && fragments.size() > currentTab) {
            VectorFragment fragment = fragments.get(currentTab);
            fragment.reportPageView();
        }
    }

    /**
     * Creates a navigation tab item showing the given title
     *
     * @param title tab title
     * @return tab item
     */
    private TabLayout.Tab createTabItem(String title) {
        // The custom view carries the navigation_tab_item_tv that the selection listeners restyle;
        // a tab built without it would make them throw and catch NullPointerException.
        TabLayout.Tab tab = mNavigationTabLayout.newTab();
        View tabView = View.inflate(context, R.layout.navigation_tab_item, null);
        TextView textView = (TextView) tabView.findViewById(R.id.navigation_tab_item_tv);
        textView.setText(title);
        tab.setCustomView(tabView);
        return tab;
    }

    final void updateListMargin(Configuration newConfig) {
        // Sets the zip code row's bottom margin: 105dp in portrait and 30dp in landscape. Any
        // other orientation keeps the current margin, though the params are still set again.
        if (isAdded()) {
            if (zipCodeInflated) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zipCodeLl.getLayoutParams();
                // set the margin
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.setMargins(0, 0, 0, AppUtils.dpToPx(context, 105));
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.setMargins(0, 0, 0, AppUtils.dpToPx(context, 30));
                }

                zipCodeLl.setLayoutParams(params);
            }
        }
    }

    /**
     * log it to analytics
     */

    public final void reportOverlayShown() {
        // Logs one page-show event for each overlay that is visible, under the current tab title
        // or pageKey, so several events can be logged in one call.
        if (isAdded()) {
            String currentTabTitle;
            if (currentTab < tabTitles.size()) {
                currentTabTitle = tabTitles.get(currentTab);
            } else {
                currentTabTitle = pageKey;
            }

            if (zipCodeInflated && zipCodePage.getVisibility() == View.VISIBLE) {
                TvAnalytics.logPageShow(context, pageKey, currentTabTitle, "zipCodeAsk");
            }

            if (prefectureInflated) {
                if (prefectureView.getVisibility() == View.VISIBLE) {
                    TvAnalytics.logPageShow(context, pageKey, currentTabTitle, "prefectureCodeAsk");
                }
            }

            if (checkPageContainer != null && checkPageContainer.getVisibility() == View.VISIBLE) {
                TvAnalytics.logPageShow(context, pageKey, currentTabTitle, "interestsSelect");
            }
        }
    }

    private void updatePrefectureLayout(Configuration configuration) {
        // Adjusts the prefecture overlay for the orientation and does nothing before the overlay
        // is inflated or while the fragment is not added.
        if (isAdded()) {
            if (prefectureInflated) {
                // adjust ui layout if landscape
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    prefectureTitleTv.setText(context.getString(R.string.select_prefecture_landscape_title));
                    prefectureTitleTv.setTextSize(18f);
                    prefectureButtonTitleTv.setTextSize(15f);
                    prefectureTv.setTextSize(15f);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prefectureLl.getLayoutParams();
                    params.setMargins(15, 0, 15, AppUtils.dpToPx(context, 25));
                    prefectureLl.setLayoutParams(params);

                    prefectureView.setPadding(0, 0, 0, 0);

                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) prefectureTitleTv.getLayoutParams();
                    prefectureTitleTv.setLayoutParams(titleParams);
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait sizing follows the tab's "checkPrefectureStyle". A missing key
                    // keeps "small" because the exception is caught after the default was set.
                    prefectureTitleTv.setText(context.getString(R.string.select_prefecture_portrait_title));
                    String style = "small";
                    try {
                        style = tabPages.getJSONObject(currentTab).getString("checkPrefectureStyle");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (style.equals("small")) {
                        // In the "small" style the padding steps with the stored device height,
                        // and a missing height reads as 0 and takes the first branch. A height of
                        // 1300 falls in the middle branch: 35sp plus sign, 25dp image padding, and
                        // 30dp by 50dp view padding.
                        int height = TabSettings.loadDeviceDimensions(context).optInt("height");
                        prefectureTitleTv.setTextSize(17f);
                        prefectureTv.setTextSize(15f);
                        prefectureButtonTitleTv.setTextSize(15f);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prefectureLl.getLayoutParams();
                        params.setMargins(AppUtils.dpToPx(context, 15), 0, AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 40));
                        prefectureLl.setLayoutParams(params);

                        if (height < 1280) {
                            TextView titleTv = (TextView) prefectureImageRl.findViewById(R.id.select_prefecture_plus_tv);
                            titleTv.setTextSize(25f);
                            titleTv.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
                            prefectureImageRl.setPadding(AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 15));
                            prefectureView.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 40));
                        } else if (height < 1440) {
                            TextView titleTv = (TextView) prefectureImageRl.findViewById(R.id.select_prefecture_plus_tv);
                            titleTv.setTextSize(35f);
                            titleTv.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
                            prefectureImageRl.setPadding(AppUtils.dpToPx(context, 25), AppUtils.dpToPx(context, 25), AppUtils.dpToPx(context, 25), AppUtils.dpToPx(context, 25));
                            prefectureView.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 50), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 50));
                        } else {
                            prefectureView.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 65), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 65));
                        }
                    } else {
                        // Any other style uses the larger text sizes, a 90dp bottom margin on the
                        // button row and no padding on the overlay.
                        prefectureTitleTv.setTextSize(22f);
                        prefectureTv.setTextSize(18f);
                        prefectureButtonTitleTv.setTextSize(18f);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prefectureLl.getLayoutParams();
                        params.setMargins(AppUtils.dpToPx(context, 15), 0, AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 90));
                        prefectureLl.setLayoutParams(params);
                        prefectureView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Enables a button only after every registered radio layout has a checked option. Each
     * layout's last known state is kept in checkedStates, starting as false.
     */
    final class RadioGroupWatcher implements TvRadioGroupTableLayout.OnCheckedListener {

        final TextView button;
        final String buttonText;
        Map<Object, Boolean> checkedStates;

        RadioGroupWatcher(TextView button, String buttonText) {
            this.button = button;
            this.buttonText = buttonText;
            checkedStates = new ArrayMap<Object, Boolean>();
        }

        /**
         * Registering a layout twice has no effect; the first registration records it as unchecked
         * and makes this watcher its check listener.
         */
        public final void registerLayout(TvRadioGroupTableLayout layout) {
            if (!checkedStates.containsKey(layout)) {
                checkedStates.put(layout, false);
                layout.setOnCheckedListener(this);
            }
        }

        @Override
        public final void onCheckedChanged(TvRadioGroupTableLayout layout) {
            // A checked id of -1 means nothing is checked. The loop then disables the button as
            // soon as any layout is unchecked: gender checked but age not gives a gray, disabled
            // button.
            boolean checked = layout.getCheckedRadioButtonId() != -1;
            checkedStates.put(layout, checked);

            for (Map.Entry<Object, Boolean> pair: checkedStates.entrySet()) {
                if (pair.getValue().equals(false)) {
                    button.setText(buttonText);
                    button.setBackgroundResource(R.drawable.bg_capsule_gray45);
                    button.setEnabled(false);
                    return;
                }
            }
            button.setText(buttonText);
            button.setBackgroundResource(R.drawable.bg_capsule_yellow);
            button.setEnabled(true);
            return;
        }
    }

    final void checkInterestsOrReload() {

        try {
            int times = AppPreferences.getShowSelectInterestTimes(context);
            if (tabPages.getJSONObject(currentTab).optBoolean("checkInterests") && LocalDataStore.getInterests(context).length() == 0 && !AppPreferences.getSelectInterestFinished(context) &&
                    times <= tabPages.getJSONObject(currentTab).optInt("checkInterestsTimes", 5)) {
                showInterestPage(tabPages.getJSONObject(currentTab).optBoolean("checkInterestsSkippable"));
            } else if (pendingReload) {
                reloadTabs();
            }

            // The count grows on every call, shown or not, so with a limit of 5 the checks pass
            // for counts 0 through 5, six calls in all.
            AppPreferences.setShowSelectInterestTimes(context, times + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showInterestPage(final boolean skippable) {
        ((MainPage)context).setNavigationEnabled(false);

        JSONObject tabObject = tabPages.optJSONObject(currentTab);
        Boolean fullScreen = false;
        try {
            fullScreen = tabPages.getJSONObject(currentTab).optBoolean("checkInterestsFullscreen");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        interestPageView = LayoutInflater.from(context).inflate(R.layout.select_interest_page, null);
        interestLoadingRl = interestPageView.findViewById(R.id.select_interest_loading_rl);
        interestContentRl = interestPageView.findViewById(R.id.select_interest_content_rl);
        interestRv = (TvGridRecyclerView)interestPageView.findViewById(R.id.select_interest_rv);
        interestActionRl = (RelativeLayout)interestPageView.findViewById(R.id.select_interest_action_rl);
        interestCustomizeTv = (TextView)interestPageView.findViewById(R.id.select_interest_customize_tv);
        interestSkipTv = (TextView)interestPageView.findViewById(R.id.select_interest_skip_tv);

        if (fullScreen) {
            checkPageContainer = ((MainPage)context).mMainCheckPageContainer;
        } else {
            checkPageContainer = mVectorPagerCheckPageContainer;
        }
        checkPageContainer.setVisibility(View.VISIBLE);
        checkPageContainer.addView(interestPageView);

        interestLoadingRl.setAlpha(1f);
        interestLoadingRl.setVisibility(View.VISIBLE);
        interestContentRl.setVisibility(View.GONE);

        if (!fullScreen) {
            if (mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                setViewBottomMargin(checkPageContainer, true);
            } else {
                setViewBottomMargin(checkPageContainer, false);
            }
        }

        // only tw and jp have their own interest list, the others use the us one
        String country = AppPrefs.getChannelCountry(context);
        if (!country.equals("tw") && !country.equals("jp")) {
            country = "us";
        }

        // The default id is built from the country. A "selectPage" object in the interest settings
        // can replace the vector id and set the table and select styles; without it the previous
        // field values stay.
        String interestVectorId = "freetv_app_data_onboarding_interest_" + country;

        JSONObject interestsSettings = LocalDataStore.getInterestsSettings(context).optJSONObject("selectPage");
        if (interestsSettings != null) {
            // customize the interest select page
            tableStyle = interestsSettings.optString("tableStyle", "default");
            selectStyle = interestsSettings.optString("selectStyle", "order");
            interestVectorId = interestsSettings.optString("vectorId", "freetv_app_data_onboarding_interest_" + country);
        }

        if (tabObject != null) {
            // The number of picks needed comes from the tab's "selectInterestLowerBound", default
            // 5; without a tab object it is 5 as well.
            interestLowerBound = tabObject.optInt("selectInterestLowerBound", 5);
        } else {
            interestLowerBound = 5;
        }

        Context context = VectorPagerFragment.this.context;
        ApiClient.fetchVector(context, interestVectorId, 0, new ApiCallback(context) {

            @Override
            public void reportSuccess(Request call, Response response, String content) {
                super.reportSuccess(call, response, content);
                try {
                    // Uses the same response shape as the team list: getVector.items[0] gives the
                    // category header and the items, and a 70dp margin row is appended. Parse
                    // errors are caught, leaving the loading view on screen.
                    JSONArray containers = (new JSONObject(content)).getJSONObject("getVector").getJSONArray("items");
                    final JSONObject interestsContainers = containers.getJSONObject(0);
                    JSONObject category = interestsContainers.getJSONObject("category");
                    final List<JSONObject> items = AppUtils.jsonArrayToList(interestsContainers.getJSONArray("items"));
                    items.add(0, category);

                    JSONObject footer = new JSONObject();
                    try {
                        footer.put("type", "margin");
                        footer.put("height", AppUtils.dpToPx(context, 70));
                        items.add(footer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter must be assigned before the loop below, because onSelect
                            // reads interestAdapter. Each preselected item is added and reported,
                            // so with 5 preselected items and a bound of 5 the button is already
                            // enabled.
                            interestAdapter = new SelectInterestAdapter(context, items, interestSelectionListener, tableStyle, selectStyle);

                            // take over the items that come preselected
                            SelectInterestAdapter adapter = interestAdapter;
                            for (int i = 0; i < adapter.items.size(); i++) {
                                JSONObject item = adapter.items.get(i);
                                if (item.optBoolean("selected")) {
                                    adapter.selectedItems.add(item);
                                    adapter.listener.onSelect();
                                }
                            }

                            // Sets the initial button state from the selection, using the same
                            // rules that the selection listener applies on each change.
                            if (interestAdapter.selectedItems.size() >= interestLowerBound) {
                                interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        {
                                            List<JSONObject> followables = interestAdapter.selectedItems;
                                            List<JSONObject> favorables = new ArrayList<JSONObject>();
                                            List<JSONObject> interestables = new ArrayList<JSONObject>();
                                            for (int i = 0; i < followables.size(); i ++) {
                                                JSONObject item = followables.get(i);
                                                String type = item.optString("type");
                                                if (type.equals("interest")) {
                                                    interestables.add(item);
                                                } else if (AppUtils.isChannelType(type)) {
                                                    favorables.add(item);
                                                } else if (type.equals("multipleInterests")) {
                                                    JSONArray subItems = item.optJSONArray("items");
                                                    if (subItems == null) continue;
                                                    for (int j = 0; j < subItems.length(); j ++) {
                                                        JSONObject it = subItems.optJSONObject(j);
                                                        if (it == null) continue;
                                                        interestables.add(it);
                                                    }
                                                }
                                            }
                                            LocalDataStore.addFollowings(context, interestables, "onboarding");
                                            LocalDataStore.addFavorites(context, favorables, "onboarding");
                                        }

                                        AppPreferences.setSelectInterestFinished(context, true);

                                        if (checkPageContainer != null) {
                                            checkPageContainer.setVisibility(View.GONE);
                                            checkPageContainer.removeAllViews();
                                            ((MainPage)context).setNavigationEnabled(true);
                                            pendingReload = true;
                                        }

                                        if (hasNflSelected(interestAdapter.selectedItems)) {

                                            ((MainPage)VectorPagerFragment.this.context).setNavigationEnabled(false);

                                            JSONObject tabObject = tabPages.optJSONObject(currentTab);
                                            if (tabObject != null) {
                                                {
                                                    Boolean fullScreen = false;
                                                    try {
                                                        fullScreen = tabPages.getJSONObject(currentTab).optBoolean("checkInterestsFullscreen");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    interestPageView = LayoutInflater.from(context).inflate(R.layout.select_interest_page, null);
                                                    interestLoadingRl = interestPageView.findViewById(R.id.select_interest_loading_rl);
                                                    interestContentRl = interestPageView.findViewById(R.id.select_interest_content_rl);
                                                    interestRv = (TvGridRecyclerView)interestPageView.findViewById(R.id.select_interest_rv);
                                                    interestActionRl = (RelativeLayout)interestPageView.findViewById(R.id.select_interest_action_rl);
                                                    interestCustomizeTv = (TextView)interestPageView.findViewById(R.id.select_interest_customize_tv);
                                                    interestSkipTv = (TextView)interestPageView.findViewById(R.id.select_interest_skip_tv);

                                                    if (fullScreen) {
                                                        checkPageContainer = ((MainPage)context).mMainCheckPageContainer;
                                                    } else {
                                                        checkPageContainer = mVectorPagerCheckPageContainer;
                                                    }
                                                    checkPageContainer.setVisibility(View.VISIBLE);
                                                    checkPageContainer.addView(interestPageView);

                                                    interestLoadingRl.setAlpha(1f);
                                                    interestLoadingRl.setVisibility(View.VISIBLE);
                                                    interestContentRl.setVisibility(View.GONE);

                                                    if (!fullScreen) {
                                                        if (mNavigationTabLayout.getVisibility() == View.VISIBLE) {
                                                            setViewBottomMargin(checkPageContainer, true);
                                                        } else {
                                                            setViewBottomMargin(checkPageContainer, false);
                                                        }
                                                    }

                                                    if (context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.themeColorPrimary)) == context.getResources().getColor(R.color.freetv_dark_theme_primary)) {
                                                        interestActionRl.setBackground(context.getDrawable(R.drawable.gradient_over_image_dark));
                                                    } else {
                                                        interestActionRl.setBackground(context.getDrawable(R.drawable.gradient_over_image_light));
                                                    }

                                                    Context context = VectorPagerFragment.this.context;
                                                    ApiClient.fetchVector(context, "freetv_app_data_onboarding_NFLteams_us", 0, new ApiCallback(context) {

                                                        @Override
                                                        public void reportSuccess(Request call, Response response, String content) {
                                                            super.reportSuccess(call, response, content);
                                                            try {
                                                                JSONArray containers = (new JSONObject(content)).getJSONObject("getVector").getJSONArray("items");
                                                                final JSONObject nflContainers = containers.getJSONObject(0);
                                                                JSONObject category = nflContainers.getJSONObject("category");
                                                                final List<JSONObject> items = AppUtils.jsonArrayToList(nflContainers.getJSONArray("items"));
                                                                items.add(0, category);

                                                                JSONObject footer = new JSONObject();
                                                                try {
                                                                    footer.put("type", "margin");
                                                                    footer.put("height", AppUtils.dpToPx(context, 70));
                                                                    items.add(footer);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // change to nfl team list
                                                                        interestAdapter = new SelectInterestAdapter(context, items, interestSelectionListener, "default", "checkMark");

                                                                        interestCustomizeTv.setText(context.getString(R.string.onboarding_pick_team));
                                                                        {
                                                                            if (interestAdapter.selectedItems.size() > 0) {
                                                                                interestCustomizeTv.setOnClickListener(new View.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        LocalDataStore.addFollowings(context, interestAdapter.selectedItems, "onboarding");
                                                                                        AppPreferences.setSelectInterestFinished(context, true);
                                                                                        if (checkPageContainer != null) {
                                                                                            checkPageContainer.removeAllViews();
                                                                                            checkPageContainer.setVisibility(View.GONE);
                                                                                            ((MainPage) context).setNavigationEnabled(true);
                                                                                        }

                                                                                        if (pendingReload) {
                                                                                            reloadTabs();
                                                                                        }
                                                                                    }
                                                                                });
                                                                                interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                                                                            } else {
                                                                                interestCustomizeTv.setOnClickListener(null);
                                                                                interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                                                                            }
                                                                        }

                                                                        interestMode = "NFL";

                                                                        {
                                                                            interestSkipTv.setVisibility(View.VISIBLE);
                                                                            interestSkipTv.setOnClickListener(new View.OnClickListener() {

                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    if (checkPageContainer != null) {
                                                                                        checkPageContainer.setVisibility(View.GONE);
                                                                                        checkPageContainer.removeAllViews();
                                                                                        ((MainPage) context).setNavigationEnabled(true);
                                                                                    }

                                                                                    if (pendingReload) {
                                                                                        reloadTabs();
                                                                                    }
                                                                                }
                                                                            });
                                                                        }

                                                                        interestRv.setAdapter(interestAdapter);
                                                                        GridLayoutManager gridLayoutManager  = new GridLayoutManager(context, 4);
                                                                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                                            @Override
                                                                            public int getSpanSize(int position) {
                                                                                String type = items.get(position).optString("type");
                                                                                if (type.equals("interest") || type.equals("multipleInterests")) {
                                                                                    return 1;
                                                                                }

                                                                                return gridLayoutManager.getSpanCount();
                                                                            }
                                                                        });
                                                                        interestRv.setCanScrollVertically(true);
                                                                        interestRv.setRenderStyle("interest");
                                                                        interestRv.setLayoutManager(gridLayoutManager);
                                                                        interestRv.setItemAnimator(null);

                                                                        AppUtils.fadeAlpha(interestLoadingRl, 300, 1f, 0f);
                                                                        AppUtils.fadeAlpha(interestContentRl, 300, 0f, 1f);
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void reportFailure(Request call, Response response, String content, Throwable throwable) {
                                                            super.reportFailure(call, response, content, throwable);
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            if (pendingReload) {
                                                reloadTabs();
                                            }
                                        }
                                    }
                                });
                                interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_yellow);
                                interestCustomizeTv.setText(context.getString(R.string.onboarding_start_customizing));
                            } else {
                                interestCustomizeTv.setOnClickListener(null);
                                int reduce = interestLowerBound - interestAdapter.selectedItems.size();
                                if (reduce == 1) {
                                    interestCustomizeTv.setText(context.getString(R.string.select_interest_still_need_to_select));
                                } else {
                                    interestCustomizeTv.setText(String.format(context.getString(R.string.select_interest_still_need_to_selects), String.valueOf(reduce)));
                                }
                                interestCustomizeTv.setBackgroundResource(R.drawable.bg_capsule_gray45);
                            }

                            // Skip is hidden unless the tab marks the picker skippable. Unlike the
                            // team step's skip, this one marks interest selection finished itself.
                            interestSkipTv.setVisibility(View.GONE);
                            if (skippable) {
                                interestSkipTv.setVisibility(View.VISIBLE);
                                interestSkipTv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppPreferences.setSelectInterestFinished(context, true);
                                        if (checkPageContainer != null) {
                                            checkPageContainer.removeAllViews();
                                            checkPageContainer.setVisibility(View.GONE);
                                            ((MainPage)context).setNavigationEnabled(true);
                                        }

                                        if (pendingReload) {
                                            reloadTabs();
                                        }
                                    }
                                });
                            }

                            interestRv.setAdapter(interestAdapter);
                            GridLayoutManager gridLayoutManager  = new GridLayoutManager(context, 4);
                            // Unlike the team list, channel-type rows also take a single column
                            // here, so interests and channels share the four-column grid.
                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    String type = items.get(position).optString("type");
                                    if (type.equals("interest") || AppUtils.isChannelType(type) || type.equals("multipleInterests")) {
                                        return 1;
                                    }

                                    return gridLayoutManager.getSpanCount();
                                }
                            });
                            interestRv.setCanScrollVertically(true);
                            // The table styles "list", "button" and "shortList" render as
                            // "interestList"; every other style renders as "interest".
                            interestRv.setRenderStyle(tableStyle.equals("list") || tableStyle.equals("button") || tableStyle.equals("shortList") ? "interestList" : "interest");
                            interestRv.setLayoutManager(gridLayoutManager);
                            interestRv.setItemAnimator(null);

                            AppUtils.fadeAlpha(interestLoadingRl, 300, 1f, 0f);
                            AppUtils.fadeAlpha(interestContentRl, 300, 0f, 1f);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reportFailure(Request call, Response response, String content, Throwable throwable) {
                super.reportFailure(call, response, content, throwable);
            }
        });
    }

    private boolean hasNflSelected(List<JSONObject> items) {
        // Returns true only when the current tab has "checkNFLInterests" and some item's "ref"
        // equals "NFL". A missing current tab is caught and gives false.
        try {
            if (tabPages.getJSONObject(currentTab).optBoolean("checkNFLInterests")) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.get(i);
                    if (item.optString("ref").equals("NFL")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    final void setViewBottomMargin(View view, boolean navigationTab) {
        // The view must be inside a RelativeLayout, since its layout params are cast to
        // RelativeLayout.LayoutParams. Only the bottom margin is set; the other three margins
        // become 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (navigationTab) {
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.action_bar_plus_navigation_bar_height));
        } else {
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.action_bar_height));
        }

        view.setLayoutParams(layoutParams);
    }

    public final void updateMainNavigation() {
        // The tabs count as shown unless the row is GONE; a row that is only INVISIBLE, or a null
        // view, is treated the same as its visibility test.
        if (mNavigationTabLayout != null && mNavigationTabLayout.getVisibility() != View.GONE) {
            ((MainPage)context).onNavigationTabsShown();
        } else {
            ((MainPage)context).onNavigationTabsHidden();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelUpdateEvent event) {

        // Favorites updates are ignored. Other updates give the new vector info to children that
        // are not added yet, so they start from it when showTabFragment first adds them.
        if (event.type.equals("favorites")) {
            return;
        }

        for (VectorFragment fragment : fragments) {
            if (!fragment.isAdded()) {
                fragment.applyVectorInfo(event.vectorInfo);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        reloadTabs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OverlayDismissEvent event) {
        // Hides the prefecture overlay without marking it finished, so a later tab selection can
        // show it again.
        if (prefectureInflated) {
            prefectureView.setVisibility(View.GONE);
            ((MainPage)context).setNavigationEnabled(true);
        }
    }

    /**
     * Shows the given child fragment and hides the previously shown ones.
     *
     * @param fragment the fragment to show
     */
    public final void showTabFragment(Fragment fragment) {
        // Returns without a transaction when the fragment is null, this fragment is not added, or
        // the same child is already on top.
        if (!isAdded() || fragment == null || !childFragments.isEmpty() && fragment == childFragments.lastElement()) {
            return;
        }

        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // hide all
        while (!childFragments.isEmpty()) {
            transaction.hide(childFragments.pop());
        }

        // show fragment
        if (fragment.isAdded()) {
            // A child still attached to a different manager is removed there and that removal is
            // run at once, so it can be added to this fragment's container in the same
            // transaction.
            FragmentManager anotherFm = fragment.getFragmentManager();
            if (anotherFm != fm) {
                if (anotherFm != null) {
                    FragmentTransaction transaction2 = anotherFm.beginTransaction();
                    transaction2.remove(fragment);
                    transaction2.commit();
                    anotherFm.executePendingTransactions();
                }

                transaction.add(R.id.vector_fragment_fl, fragment);
            } else {
                transaction.show(fragment);
            }
        } else {
            transaction.add(R.id.vector_fragment_fl, fragment);
        }

        // The shown child becomes the only entry in the stack. Running the pending transactions
        // applies the change at once, before this method returns.
        childFragments.add(fragment);
        transaction.commit();
        fm.executePendingTransactions();
    }
}
