/*
 * Builds the interest sections of an onboarding page from a vector API response: one inflated
 * section per category, holding its title and a RecyclerView backed by an
 * OnboardingInterestAdapter. Each adapter is appended to the page's interestSections, and the
 * position of every item is recorded in the page's selectionMap. When all categories are built it
 * marks the page loaded, notifies OnboardingActivity and shows the skip button if the page allows
 * skipping. A parse error or a failed request runs the page's onFailure runnable instead.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

final class InterestVectorCallback extends ApiCallback {
    /**
     * The page whose layout, interestSections and selectionMap are filled; its context must be an
     * OnboardingActivity for the success path.
     */
    final OnboardingPage page;

    InterestVectorCallback(OnboardingPage page, Context context) {
        super(context, true);
        this.page = page;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String bodyString) {
        super.reportSuccess(request, response, bodyString);
        // The loading indicator is cleared before parsing, so it is off whether the build below
        // succeeds or throws.
        if (this.page.listener != null) {
            this.page.listener.setLoading(false);
        }
        try {
            // A body that is not JSON, or that lacks getVector or items, throws into the catch.
            JSONArray onboardingArr = (new JSONObject(bodyString)).getJSONObject("getVector").getJSONArray("items");
            LinearLayout rootViewList = (LinearLayout) this.page.pageView.findViewById(R.id.onboarding_page_interest_ll);

            // Rebuilt from scratch for each response, so earlier positions are discarded.
            this.page.selectionMap = new JSONObject();

            for (int i = 0; i < onboardingArr.length(); i++) {
                JSONObject category = onboardingArr.getJSONObject(i);
                View interest_view = LayoutInflater.from(this.page.context).inflate(R.layout.onboarding_section_interest, null);

                TextView sectionTitleText = (TextView) interest_view.findViewById(R.id.onboarding_section_interest_title);
                sectionTitleText.setText(category.getJSONObject("category").optString("title"));

                RecyclerView recyclerview = (RecyclerView) interest_view.findViewById(R.id.onboarding_section_interest_recycleView);
                List<JSONObject> items = AppUtils.jsonArrayToList(category.optJSONArray("items"));
                OnboardingInterestAdapter adapter = new OnboardingInterestAdapter(this.page.context, items, this.page.listener, "interest");

                recyclerview.setAdapter(adapter);

                rootViewList.addView(interest_view);
                // Appended in category order, so the index i stored below refers to a position in
                // interestSections when that list started empty.
                this.page.interestSections.add(adapter);

                // Records each item _id with every (adapterIndex, itemIndex) pair where it
                // appears; an _id that repeats across categories collects several pairs.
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
            }

            // Set only after every category has been built without an exception.
            this.page.loaded = true;
            ((OnboardingActivity) this.page.context).onPageLoaded();
            if (this.page.skipEnable) {
                ((OnboardingActivity) this.page.context).showSkipButton();
            }
            if (this.page.listener != null) {
                this.page.listener.setLoading(false);
            }
        } catch (Exception e) {
            // A malformed body or a missing key ends the load here and runs onFailure.
            e.printStackTrace();
            this.page.onFailure.run();
        }
    }

    @Override
    public final void reportFailure(Request request, Response response, String bodyString, Throwable throwable) {
        super.reportFailure(request, response, bodyString, throwable);
        if (this.page.listener != null) {
            this.page.listener.setLoading(false);
        }
        this.page.onFailure.run();
    }
}
