/*
 * Builds the interest-channel sections of an onboarding page from a vector API response. On
 * success it parses the "getVector" items and inflates one collapsible section per category, each
 * with a title, a thumbnail and a one-column grid backed by an OnboardingAdapter. Each adapter is
 * appended to the page's channelSections, and the position of every item is recorded in the page's
 * selectionMap. Expanding or collapsing a header updates the page's button label and asks
 * OnboardingActivity to refresh its action button. Once every section is built it marks the page
 * loaded and notifies the activity; a parse error or a failed request runs the page's onFailure
 * runnable instead.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.TvGridRecyclerView;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

final class InterestGridCallback extends ApiCallback {
    /**
     * The page whose views, section list, selectionMap and listener this callback fills in; its
     * context must be an OnboardingActivity, because the success path casts it.
     */
    final OnboardingPage page;

    InterestGridCallback(OnboardingPage page, Context context) {
        super(context, true);
        this.page = page;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String bodyString) {
        super.reportSuccess(request, response, bodyString);

        try {
            // Throws, and so falls to the catch below, when the body is not JSON or lacks
            // getVector or its items array.
            JSONArray onboardingArr = (new JSONObject(bodyString)).getJSONObject("getVector").getJSONArray("items");
            LinearLayout rootViewList = (LinearLayout) this.page.pageView.findViewById(R.id.onboarding_page_interest_ll);

            // Replaced on every response, so item positions from an earlier load are dropped
            // before the loop below rebuilds them.
            this.page.selectionMap = new JSONObject();
            for (int i = 0; i < onboardingArr.length(); i++) {
                JSONObject category = onboardingArr.getJSONObject(i);
                View interest_view = LayoutInflater.from(this.page.context).inflate(R.layout.onboarding_section_interest_grid, null);

                TextView sectionTitleText = (TextView) interest_view.findViewById(R.id.onboarding_section_interest_title);
                sectionTitleText.setText(category.getJSONObject("category").optString("title"));

                ImageView expandImageView = (ImageView) interest_view.findViewById(R.id.onboarding_section_interest_list_expand_iv);
                ImageView checkboxImageView = (ImageView) interest_view.findViewById(R.id.onboarding_section_interest_list_checkbox_iv);
                ImageView thumbnailImageView = (ImageView) interest_view.findViewById(R.id.onboarding_section_interest_thumbnail_iv);

                AppUtils.loadImage(this.page.context, category.getJSONObject("category").optString("thumbnail"), thumbnailImageView, -1, null, null);

                RelativeLayout headerView = (RelativeLayout) interest_view.findViewById(R.id.onboarding_section_interest_expand_bar_rl);
                TvGridRecyclerView gridview = (TvGridRecyclerView) interest_view.findViewById(R.id.onboarding_section_interest_recycleView);

                // The tag on the arrow holds the section's expanded state and starts as collapsed;
                // the header listener reads it and flips it on each click.
                expandImageView.setTag(R.id.view_tag_interest_expand, false);

                List<JSONObject> items = AppUtils.jsonArrayToList(category.optJSONArray("items"));
                OnboardingAdapter adapter = new OnboardingAdapter(this.page.context, items, this.page.listener, "list");
                gridview.setAdapter(adapter);
                gridview.setCanScrollVertically(false);

                // A span count of one with every span size one puts exactly one item on each row.
                GridLayoutManager layoutManager = new GridLayoutManager(this.page.context, 1);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    public final int getSpanSize(int position) {
                        return 1;
                    }
                });
                gridview.setRenderStyle("interestChannels");

                gridview.setLayoutManager(layoutManager);

                // The header keeps its category index so the listener can find this section's
                // adapter at the same position in channelSections.
                headerView.setTag(i);
                headerView.setOnClickListener(v -> {
                    // A collapsed section (false) expands: the grid shows, the arrow turns 180
                    // degrees and the checkbox hides. An expanded section collapses instead.
                    boolean isExpand = (boolean) (expandImageView.getTag(R.id.view_tag_interest_expand));
                    expandImageView.setTag(R.id.view_tag_interest_expand, !isExpand);

                    if (isExpand) {
                        gridview.setVisibility(View.GONE);

                        // On collapse, the bounds check keeps the lookup inside channelSections. A
                        // section with at least one selected item shows a yellow arrow; otherwise
                        // the arrow is hidden and the checkbox shown.
                        boolean hasSelected = InterestGridCallback.this.page.channelSections != null && headerView.getTag() != null
                                && InterestGridCallback.this.page.channelSections.size() > (int) (headerView.getTag())
                                && InterestGridCallback.this.page.channelSections.get((int) (headerView.getTag())).selectedItems.size() != 0;

                        if (hasSelected) {
                            expandImageView.setVisibility(View.VISIBLE);
                            expandImageView.setRotation(0);
                            expandImageView.setColorFilter(this.page.context.getResources().getColor(R.color.freetv_yellow));
                            checkboxImageView.setVisibility(View.GONE);
                        } else {
                            expandImageView.setColorFilter(this.page.context.getResources().getColor(R.color.white));
                            expandImageView.setVisibility(View.GONE);
                            checkboxImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gridview.setVisibility(View.VISIBLE);
                        expandImageView.setVisibility(View.VISIBLE);
                        expandImageView.setRotation(180);
                        checkboxImageView.setVisibility(View.GONE);
                    }

                    // Runs on every toggle so that actionText follows countItems; the cast needs
                    // the page context to be an OnboardingActivity.
                    this.page.updateButtonLabel();
                    ((OnboardingActivity) this.page.context).refreshActionButton();
                });

                if (category.getJSONObject("category").optBoolean("expand")) {
                    // performClick runs the listener at once, so a category flagged expand starts
                    // open. That click takes the expand branch, which does not read
                    // channelSections, so it does not matter that this adapter is only added
                    // below.
                    headerView.performClick();
                }

                rootViewList.addView(interest_view);
                // Adapters are appended in category order, so position i here matches the
                // adapterIndex stored in selectionMap as long as the list was empty before this
                // response.
                this.page.channelSections.add(adapter);

                // Maps each item _id to every position it holds. For example, an item at index 2
                // of category 0 and at index 0 of category 3 gets
                // [{adapterIndex:0,itemIndex:2},{adapterIndex:3,itemIndex:0}], which
                // updateItemSelection uses to keep both copies in step.
                for (int j=0;j<items.size(); j++) {
                    JSONObject item = items.get(j);
                    JSONArray indexes = this.page.selectionMap.optJSONArray(item.optString("_id"));
                    if (indexes == null) {
                        indexes = new JSONArray();
                    }
                    JSONObject index = new JSONObject();
                    index.put("adapterIndex", i);
                    index.put("itemIndex", j);
                    indexes.put(index);
                    this.page.selectionMap.put(item.optString("_id"), indexes);
                }

                if ("live.free.tv".contains("jp")) {
                    headerView.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                    adapter.restoreSelections();
                }
            }

            // Reached only after every category has been built without an exception.
            this.page.loaded = true;
            ((OnboardingActivity) this.page.context).onPageLoaded();
            if (this.page.skipEnable) {
                ((OnboardingActivity) this.page.context).showSkipButton();
            }
            if (this.page.listener != null) {
                this.page.listener.setLoading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.page.onFailure.run();
        }
    }

    @Override
    public final void reportFailure(Request request, Response response, String bodyString, Throwable throwable) {
        // Clears the loading indicator and then runs onFailure, the same outcome as a parse error.
        super.reportFailure(request, response, bodyString, throwable);
        if (this.page.listener != null) {
            this.page.listener.setLoading(false);
        }
        this.page.onFailure.run();
    }
}
