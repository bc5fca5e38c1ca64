/*
 * Removes every stored interest whose "_id" equals the given id, logging each removed object. It
 * then saves the rest, rebuilds interest preferences, refreshes a MainPage context and syncs the
 * user library. LocalDataStore.removeFollowingById runs it on the local thread.
 */
package live.free.tv.util;

import android.content.Context;

import live.free.tv.MainPage;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.classes.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemoveFollowingByIdTask implements Runnable {
    final Context context;
    final String id;
    final boolean refreshMainPage;

    RemoveFollowingByIdTask(final Context context, final String id) {
        this.context = context;
        this.id = id;
        this.refreshMainPage = true;
    }

    @Override
    public final void run() {
        JSONArray oldInterests = LocalDataStore.getInterests(this.context);
        JSONArray newInterests = new JSONArray();
        for (int inter = 0; inter < oldInterests.length(); inter++) {
            JSONObject obj = oldInterests.optJSONObject(inter);
            // Non-object entries are skipped here, so they are dropped from the saved array.
            if (obj == null) continue;
            if (!obj.optString("_id").equals(this.id)) {
                newInterests.put(obj);
            } else {
                TvAnalytics.logInterestRemove(this.context, obj);
            }
        }
        // Saved even when nothing matched, which rewrites the same list.
        LocalDataStore.saveInterests(this.context, newInterests);
        UserPrefs.rebuildInterests(this.context);
        if (refreshMainPage && context instanceof MainPage) {
            ((MainPage) this.context).refreshInterests();
        }

        ApiClient.updateUserLibrary(this.context);
    }
}
