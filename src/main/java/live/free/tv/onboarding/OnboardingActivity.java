/*
 * Runs the first-run flow. onCreate turns each entry of the stored pages array into an
 * OnboardingPage and keeps only those that build a view. The pages sit in a ViewPager the user
 * cannot swipe. Each page shown goes through showPage, which styles the screen, redraws the dots,
 * refreshes the action button and, for selection types, starts a getVector load whose callbacks
 * report back through onPageLoaded or onPageLoadFailed. The action button submits a page and calls
 * nextPage. Past the last page, completeOnboarding shows the finish message and opens MainPage,
 * but waits for LibrarySyncCallback after a favourite page has been submitted.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.TvViewPager;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First-run screens built from the stored onboarding settings. Each page is an OnboardingPage in a
 * ViewPager; selection pages are filled from getVector when they are shown, and the last page
 * leads into MainPage.
 */
public class OnboardingActivity extends AppCompatActivity implements OnboardingPage.PageListener {
    /**
     * Text for the finish screen. Each action click replaces it with that page's message and a
     * skip resets it to the default, so the last of these wins.
     */
    String finishMessage;
    /**
     * True while a selection page's vector request is outstanding.
     */
    boolean loading;

    private List<OnboardingPage> pages = new ArrayList<>();
    /**
     * Parallel to pages: the JSON a page was built from is at the same index, and loadPage reads
     * vectorId and limit from it.
     */
    private List<JSONObject> pageInfos = new ArrayList<>();
    private TvViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    private RelativeLayout rootLayout;
    private LinearLayout indicatorLayout;
    private TextView actionTextView;
    private TextView skipTextView;
    private ProgressBar loadingProgressBar;
    private RelativeLayout finishLayout;
    private TextView finishTextView;

    /**
     * Base for the elapsed seconds that logOnboardingTime reports, both on completion and when the
     * activity is destroyed unfinished.
     */
    private long startTime;
    /**
     * Once true, back presses and further nextPage calls do nothing.
     */
    private boolean finishing;
    /**
     * Makes openMainPage run once and keeps onDestroy from logging an unfinished time after a
     * completed run.
     */
    private boolean finished;
    /**
     * While true, completeOnboarding shows the finish screen but leaves opening MainPage to
     * onLibrarySynced.
     */
    private boolean syncPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        rootLayout = findViewById(R.id.onboarding_root_rl);
        viewPager = findViewById(R.id.onboarding_vp);
        indicatorLayout = findViewById(R.id.onboarding_indicator_ll);
        actionTextView = findViewById(R.id.onboarding_action_tv);
        skipTextView = findViewById(R.id.onboarding_skip_tv);
        loadingProgressBar = findViewById(R.id.onboarding_loading_pb);
        finishLayout = findViewById(R.id.onboarding_finish_rl);
        finishTextView = findViewById(R.id.onboarding_finish_tv);

        finishMessage = getString(R.string.onboarding_customizing_channel_list);
        startTime = System.currentTimeMillis();
        TvAnalytics.logOnboardingStart(this);

        // A missing pages array leaves the list empty, which ends the onboarding at once below.
        JSONObject settings = TabSettings.loadOnboardingSettings(this);
        JSONArray pageArray = settings.optJSONArray("pages");
        String zipCodeScreenName = settings.optString("zipCodeScreenName", "onboarding");
        if (pageArray != null) {
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject pageInfo = pageArray.optJSONObject(i);
                if (pageInfo == null) {
                    continue;
                }
                // this::nextPage lets a page advance the flow from its own buttons; the activity
                // is also passed as the page's listener.
                OnboardingPage page = new OnboardingPage(this, pageInfo, this::nextPage, null, this, zipCodeScreenName);
                // Types the page does not know build no view and are left out.
                if (page.pageView != null) {
                    pages.add(page);
                    pageInfos.add(pageInfo);
                }
            }
        }
        if (pages.isEmpty()) {
            // With no usable page, the default finish message shows and MainPage opens straight
            // away, since syncPending is still false. The return skips setting up the pager, which
            // is left without an adapter.
            completeOnboarding();
            return;
        }

        pagerAdapter = new OnboardingPagerAdapter(this, pages);
        // With swiping off, pages change only through setCurrentItem, from nextPage and from back
        // presses.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager does not report the page that is current when the adapter is set, so
                // page 0 is shown by the explicit call at the end of onCreate.
                showPage(position);
            }
        });
        actionTextView.setOnClickListener(v -> onActionClick());
        skipTextView.setOnClickListener(v -> onSkipClick());
        showPage(0);
    }

    @Override
    public void onBackPressed() {
        if (finishing) {
            return;
        }
        // Back steps to the previous page, and only on the first page does it leave the activity;
        // during the finish screen it does nothing.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (!finished) {
            // Logs the elapsed seconds with false when the activity goes away before MainPage has
            // been opened.
            TvAnalytics.logOnboardingTime(this, (System.currentTimeMillis() - startTime) / 1000L, false);
        }
        super.onDestroy();
    }

    private OnboardingPage currentPage() {
        if (viewPager == null || pages.isEmpty()) {
            return null;
        }
        // Relies on the pager's current item being a valid index into pages.
        return pages.get(viewPager.getCurrentItem());
    }

    private void showPage(int position) {
        OnboardingPage page = pages.get(position);
        TvAnalytics.logOnboardingPageShow(this, page.page);

        // An empty colour keeps the previous one. A non-empty value that Color.parseColor cannot
        // read throws IllegalArgumentException.
        if (!page.backgroundColor.isEmpty()) {
            rootLayout.setBackgroundColor(Color.parseColor(page.backgroundColor));
        }
        // The listener is set again each time the page is shown; when tapAction is null a tap does
        // nothing.
        page.pageView.setOnClickListener(v -> {
            if (page.tapAction != null) {
                page.tapAction.run();
            }
        });

        // Dots are rebuilt for every page shown, one per page, with the current dot opaque and the
        // rest at 30%; on the second of four pages the alphas are 0.3, 1, 0.3, 0.3.
        indicatorLayout.removeAllViews();
        indicatorLayout.setVisibility(page.showIndicator ? View.VISIBLE : View.GONE);
        if (page.showIndicator) {
            for (int i = 0; i < pages.size(); i++) {
                ImageView dotImageView = new ImageView(this);
                dotImageView.setImageResource(R.drawable.onboarding_indicator_dot);
                dotImageView.setAlpha(i == position ? 1f : 0.3f);
                int padding = (int) (4 * getResources().getDisplayMetrics().density);
                dotImageView.setPadding(padding, 0, padding, 0);
                indicatorLayout.addView(dotImageView);
            }
        }

        // Skip starts hidden on every page; only a showSkipButton call brings it back.
        skipTextView.setVisibility(View.GONE);
        if (!page.buttonColor.isEmpty()) {
            // mutate keeps the tint off other views that share the same drawable state. With no
            // buttonColor, the previous page's tint stays.
            actionTextView.getBackground().mutate().setColorFilter(Color.parseColor(page.buttonColor), PorterDuff.Mode.SRC_IN);
        }
        if (!page.buttonTextColor.isEmpty()) {
            actionTextView.setTextColor(Color.parseColor(page.buttonTextColor));
        }
        refreshActionButton();

        // A page marked loaded skips the fetch when it is revisited. Otherwise the spinner shows
        // while its request runs.
        if (!page.loaded && loadPage(page, pageInfos.get(position))) {
            setLoading(true);
        } else {
            // Pages that need no load, and loaded ones, clear the flag and hide any spinner left
            // over from the previous page.
            loading = false;
            setLoading(false);
        }
    }

    /**
     * Starts the getVector request of a selection page; other page types need no load.
     */
    private boolean loadPage(OnboardingPage page, JSONObject pageInfo) {
        ApiCallback callback;
        // Only interestChannels, interests and favorite pages load, each with its own callback;
        // favorite also passes the page name.
        if (page.type.equals("interestChannels")) {
            callback = new InterestGridCallback(page, this);
        } else if (page.type.equals("interests")) {
            callback = new InterestVectorCallback(page, this);
        } else if (page.type.equals("favorite")) {
            callback = new TagVectorCallback(page, this, page.page);
        } else {
            return false;
        }
        synchronized (this) {
            loading = true;
        }
        // limit falls back to 30, and a missing vectorId is sent as the empty string that
        // optString returns.
        ApiClient.fetchVector(this, pageInfo.optString("vectorId"), pageInfo.optInt("limit", 30), callback);
        return true;
    }

    void refreshActionButton() {
        OnboardingPage page = currentPage();
        if (page == null) {
            return;
        }
        String actionText = page.actionText;
        // Icon pages have no button of their own unless they ask for a zip code.
        if (actionText == null && page.type.equals("icon")
                && page.pageView.findViewById(R.id.onboarding_page_action_button_tv).getVisibility() != View.VISIBLE) {
            // The fallback text is applied only for icon pages whose own action button is not
            // visible.
            actionText = getString(R.string.onboarding_next);
        }
        // With no action text and no fallback, the bottom button is hidden entirely.
        if (actionText == null) {
            actionTextView.setVisibility(View.GONE);
            return;
        }
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setText(actionText);
        // The button is enabled when skipping is allowed, when no minimum is set, or once enough
        // items are picked. For example, lowerBound 3 with 2 selected leaves it disabled at half
        // opacity.
        boolean enabled = page.skipEnable || page.lowerBound <= 0 || page.countItems() >= page.lowerBound;
        actionTextView.setEnabled(enabled);
        actionTextView.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Unlike onPageLoadFailed, this does not call setLoading(false). It only clears the flag and
     * refreshes the button for the loaded items.
     */
    void onPageLoaded() {
        synchronized (this) {
            loading = false;
        }
        refreshActionButton();
    }

    void showSkipButton() {
        skipTextView.setVisibility(View.VISIBLE);
    }

    void onPageLoadFailed() {
        synchronized (this) {
            loading = false;
        }
        setLoading(false);
    }

    private void onActionClick() {
        OnboardingPage page = currentPage();
        if (page == null) {
            return;
        }
        // Set before the page submits, so the finish step waits for onLibrarySynced.
        if (page.type.equals("favorite")) {
            syncPending = true;
        }
        page.submitSelections();
        // The page's own finishMessage replaces the current text even when it is null.
        finishMessage = page.finishMessage;
        nextPage();
    }

    private void onSkipClick() {
        // Skipping submits nothing and restores the default message.
        finishMessage = getString(R.string.onboarding_customizing_channel_list);
        nextPage();
    }

    /**
     * Advances one page, or ends the onboarding after the last one. Pages run this when their own
     * buttons finish and when their load fails.
     */
    private void nextPage() {
        if (finishing) {
            return;
        }
        // Position 0 is assumed when the pager was never set up.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (position + 1 < pages.size()) {
            viewPager.setCurrentItem(position + 1);
        } else {
            completeOnboarding();
        }
    }

    /**
     * Shows the finish message; MainPage opens at once, or when the favourites sync replies.
     */
    private void completeOnboarding() {
        // Set first, so back presses and repeated nextPage calls are ignored from here on.
        finishing = true;
        finishTextView.setText(finishMessage);
        finishLayout.setVisibility(View.VISIBLE);
        // When a sync is pending, onLibrarySynced opens MainPage once the reply comes. If the
        // reply already came, syncPending is false again and MainPage opens here.
        if (!syncPending) {
            openMainPage();
        }
    }

    void onLibrarySynced() {
        syncPending = false;
        // A reply that arrives before the last page only clears the flag, and completeOnboarding
        // later opens MainPage without waiting.
        if (finishing) {
            openMainPage();
        }
    }

    private void openMainPage() {
        // Keeps MainPage from opening twice, for example from both completeOnboarding and a late
        // sync reply.
        if (finished) {
            return;
        }
        finished = true;
        AppPreferences.setOnboardingFinished(this, true);
        TvAnalytics.logOnboardingTime(this, (System.currentTimeMillis() - startTime) / 1000L, true);
        Intent intent = new Intent(this, MainPage.class);
        // The launch intent's data and extras are passed on, so whatever opened onboarding still
        // reaches MainPage.
        if (getIntent() != null) {
            intent.setData(getIntent().getData());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClicked(JSONObject item) {
        // The current page updates its selection, and then the button is enabled or disabled again
        // against lowerBound.
        OnboardingPage page = currentPage();
        if (page != null) {
            page.updateItemSelection(item);
        }
        refreshActionButton();
    }

    @Override
    public void onItemChanged(JSONObject item) {
        OnboardingPage page = currentPage();
        if (page != null) {
            page.updateItemSelection(item);
        }
        refreshActionButton();
    }

    @Override
    public void setLoading(boolean loading) {
        // This only shows or hides the spinner; the loading field is kept separately.
        loadingProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Reply to the library post that adding favourites sends from onboarding; either way the
     * onboarding may then go on into MainPage.
     */
    public static class LibrarySyncCallback extends ApiCallback {
        /**
         * The activity is held until the request reports, and both outcomes call back into it.
         */
        private final OnboardingActivity activity;

        public LibrarySyncCallback(OnboardingActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void reportSuccess(Request request, Response response, String bodyString) {
            super.reportSuccess(request, response, bodyString);
            activity.onLibrarySynced();
        }

        @Override
        public void reportFailure(Request request, Response response, String bodyString, Throwable throwable) {
            super.reportFailure(request, response, bodyString, throwable);
            activity.onLibrarySynced();
        }
    }
}
