/*
 * Loads a favorite page's items from a vector API response and shows them either as bubble tags or
 * as a flexbox grid. It first clears the activity's loading flag and the listener's loading state.
 * It then flattens the response into one list: a header entry carrying the page message, then each
 * category entry followed by its items, each stamped with the category style and the first
 * selectFirstNItems preselected. The list is padded, passed through AppUtils.filterAndPrepareItems
 * and bound to a new InterestTagAdapter or OnboardingGridAdapter on the page. An empty response, a
 * parse error or a failed request runs the page's onFailure runnable, and the last two also tell
 * the activity that the page failed to load.
 */
package live.free.tv.onboarding;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayoutManager;

import live.free.tv.classes.ApiCallback;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

final class TagVectorCallback extends ApiCallback {
    final OnboardingPage page;
    /**
     * Page name passed to AppUtils.filterAndPrepareItems.
     */
    final String pageName;

    TagVectorCallback(OnboardingPage page, Context context, String pageName) {
        super(context);
        this.page = page;
        this.pageName = pageName;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String bodyString) {
        super.reportSuccess(request, response, bodyString);
        // Written while holding the activity's monitor, so the write is ordered with other code
        // that synchronizes on the activity.
        synchronized (((OnboardingActivity) this.page.context)) {
            ((OnboardingActivity) this.page.context).loading = false;
        }

        if (this.page.listener != null) {
            this.page.listener.setLoading(false);
        }

        try {
            JSONArray onboardingArr = (new JSONObject(bodyString)).getJSONObject("getVector").getJSONArray("items");
            JSONArray items = new JSONArray();
            // Header entry, so the page message appears first as a category row.
            JSONObject sectionTitle = new JSONObject();
            sectionTitle.put("type", "category");
            sectionTitle.put("title", this.page.message);
            items.put(sectionTitle);

            boolean isEmpty = true;

            for (int i = 0; i < onboardingArr.length(); i++) {
                JSONObject category = onboardingArr.getJSONObject(i);
                String style = "";
                int selectFirstNItems = 0;
                JSONObject cat = category.optJSONObject("category");

                // The thumbnail is removed from the category before it is listed. A missing
                // category leaves style empty and preselects nothing.
                if (cat != null) {
                    style = cat.optString("style");
                    selectFirstNItems = cat.optInt("selectFirstNItems");
                    cat.remove("thumbnail");
                    items.put(cat);
                }

                JSONArray items_ = category.getJSONArray("items");

                for (int j = 0; j < items_.length(); j++) {
                    JSONObject item = (JSONObject) items_.get(j);
                    item.put("style", style);
                    // Preselects up to selectFirstNItems items per category; for example, 2 with
                    // five items marks items 0 and 1 as selected. The count starts again for each
                    // category.
                    if (selectFirstNItems > 0) {
                        item.put("selected", true);
                        selectFirstNItems--;
                    }
                    items.put(item);
                }

                // isEmpty stays true only if every category had no items; category entries alone
                // do not count.
                if (items_.length() > 0) {
                    isEmpty = false;
                }
            }

            new StringBuilder("items: ").append(items.toString());

            if (isEmpty) {
                this.page.onFailure.run();
                return;
            }

            // Pad the list with copies of the last entry's type and style
            JSONObject filler = new JSONObject(items.getJSONObject(items.length() - 1), new String[]{"type", "style"});
            for (int j = 0; j < 3; j++) {
                items.put(filler);
            }
            items = AppUtils.filterAndPrepareItems(items, this.pageName, this.page.context);

            if (this.page.style.equals("bubble")) {
                this.page.tagAdapter = new InterestTagAdapter(this.page.context, AppUtils.jsonArrayToList(items), this.page.listener);
                this.page.tagFlowLayout.setAdapter(this.page.tagAdapter);
            } else {
                this.page.flexAdapter = new OnboardingGridAdapter(this.page.context, AppUtils.jsonArrayToList(items), this.page.listener);

                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this.page.context);
                // Flexbox constants: direction 0 is row; justify 2 is center, 1 is flex end and 0
                // is flex start.
                layoutManager.setFlexDirection(0);
                if (this.page.flexboxJustifyContent.equals("center")) {
                    layoutManager.setJustifyContent(2);
                } else if (this.page.flexboxJustifyContent.equals("end")) {
                    layoutManager.setJustifyContent(1);
                } else {
                    layoutManager.setJustifyContent(0);
                }

                this.page.recyclerView.setLayoutManager(layoutManager);
                this.page.recyclerView.setAdapter(this.page.flexAdapter);
                // Called once the adapter is attached to the recycler view.
                this.page.flexAdapter.notifySelectedItems();
            }
            // Set only after an adapter is bound.
            this.page.loaded = true;
        } catch (Exception e) {
            // A malformed body or a missing key reports the failure to the activity and runs
            // onFailure.
            e.printStackTrace();
            ((OnboardingActivity) this.page.context).onPageLoadFailed();
            this.page.onFailure.run();
        }
    }

    @Override
    public final void reportFailure(Request request, Response response, String bodyString, Throwable throwable) {
        // Reports the failure to the activity, clears the listener's loading state and runs
        // onFailure.
        super.reportFailure(request, response, bodyString, throwable);
        ((OnboardingActivity) this.page.context).onPageLoadFailed();
        if (this.page.listener != null) {
            this.page.listener.setLoading(false);
        }
        this.page.onFailure.run();
    }
}
