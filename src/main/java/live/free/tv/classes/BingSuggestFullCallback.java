/*
 * Turns a Bing suggestion reply into at most three text suggestions for queries longer than two
 * characters. It reads AS.Results[0].Suggests and wraps each Txt as {"text": …}. The list goes to
 * the SearchFragment's updateRecommendations tagged "bing" with the page number given at
 * construction. Any exception, including a missing key or a fragment that is not a SearchFragment,
 * is caught, and nothing is sent.
 */
package live.free.tv.classes;

import android.content.Context;

import androidx.fragment.app.Fragment;

import live.free.tv.fragments.SearchFragment;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

final class BingSuggestFullCallback extends ApiCallback {
    private final Fragment fragment;
    private final int currentPage;
    /**
     * Limits how many entries are examined, not how many are kept.
     */
    private final int maxItems = 3;

    BingSuggestFullCallback(
            final Context context,
            final Fragment fragment,
            final int newPage
    ) {
        super(context);
        this.fragment = fragment;
        this.currentPage = newPage;
    }
    
    @Override
    public void reportSuccess(Request request, Response response, String result) {
        super.reportSuccess(request, response, result);
        try {
            JSONObject payload = new JSONObject(result);
            JSONObject bingSuggestResult = payload.getJSONObject("AS");
            JSONArray validBingSuggestResult = new JSONArray();
            JSONArray bingSuggestResultResult = bingSuggestResult.getJSONArray("Results");
            JSONArray suggestedItems = bingSuggestResultResult.getJSONObject(0).getJSONArray("Suggests");
            // Text that AppUtils.hasUnencodableBig5Chars flags is dropped unless the package
            // string contains "_jp". A dropped entry still uses one of the three places, so if the
            // second of three is dropped, only two suggestions are sent.
            for (int i = 0; i < suggestedItems.length() && i < maxItems; i++) {
                JSONObject suggestedItem = suggestedItems.getJSONObject(i);
                String query = suggestedItem.optString("Txt");
                // Skip such text except in the JP build
                if (AppUtils.hasUnencodableBig5Chars(query)) {
                    if (!"live.free.tv".contains("_jp")) {
                        continue;
                    }
                }
                JSONObject suggestedObject = new JSONObject();
                suggestedObject.put("text", query);
                validBingSuggestResult.put(suggestedObject);
            }
            ((SearchFragment) fragment).updateRecommendations(validBingSuggestResult, "bing", currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
