/*
 * Passes the service's own suggestions for queries longer than two characters to the
 * SearchFragment, tagged "searchApi" with the page number given at construction. It reads
 * getSearchSuggestion.suggestItems and forwards each whole item object, not only its text. Only a
 * JSONException is caught here, whereas the Bing callbacks catch any Exception.
 */
package live.free.tv.classes;

import android.content.Context;

import androidx.fragment.app.Fragment;

import live.free.tv.fragments.SearchFragment;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchApiSuggestCallback extends ApiCallback {
    private final Fragment fragment;
    private final int currentPage;
    /**
     * Five entries are examined, not five kept.
     */
    private final int maxItems = 5;

    SearchApiSuggestCallback(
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
            JSONObject apiSuggestResult = payload.getJSONObject("getSearchSuggestion");
            JSONArray mergedSuggestedItems = new JSONArray();
            JSONArray apiSuggestedItems = apiSuggestResult.getJSONArray("suggestItems");
            // Each item whose text is flagged by AppUtils.hasUnencodableBig5Chars is dropped
            // unless the package string contains "_jp". Dropped items still count toward the five.
            for (int i = 0; i < apiSuggestedItems.length() && i < maxItems; i++) {
                JSONObject suggestedItem = apiSuggestedItems.getJSONObject(i);
                String query = suggestedItem.optString("text");
                // Skip such text except in the JP build
                if (AppUtils.hasUnencodableBig5Chars(query)) {
                    if (!"live.free.tv".contains("_jp")) {
                        continue;
                    }
                }
                mergedSuggestedItems.put(suggestedItem);
            }
            ((SearchFragment) fragment).updateRecommendations(mergedSuggestedItems, "searchApi", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
