/*
 * Removes every stored interest whose "_id" matches the given object's "_id", logging each removed
 * stored object rather than the argument. It then saves, rebuilds interest preferences, refreshes
 * a MainPage context, and syncs the user library and push interest subscriptions.
 * LocalDataStore.removeFollowing posts it to the local thread.
 */
package live.free.tv.util;

import android.content.Context;

import live.free.tv.MainPage;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.classes.ApiClient;
import live.free.tv.push.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class RemoveFollowingTask implements Runnable {
    final Context context;
    final JSONObject object;
    final boolean refreshMainPage;

    RemoveFollowingTask(final Context context, final JSONObject object) {
        this.context = context;
        this.object = object;
        this.refreshMainPage = true;
    }

    @Override
    public final void run() {
        JSONArray interests = LocalDataStore.getInterests(this.context);
        JSONArray newInterest = new JSONArray();
        for (int inter = 0; inter < interests.length(); inter++) {
            JSONObject iobj = interests.optJSONObject(inter);
            if (iobj == null) continue;
            // Only "_id" is compared. An argument lacking it reads as "" and removes stored
            // entries whose "_id" is missing or empty.
            if (!iobj.optString("_id").equals(this.object.optString("_id"))) {
                newInterest.put(iobj);
            } else {
                TvAnalytics.logInterestRemove(this.context, iobj);
            }
        }
        LocalDataStore.saveInterests(this.context, newInterest);
        UserPrefs.rebuildInterests(this.context);
        if (refreshMainPage && context instanceof MainPage) {
            ((MainPage) this.context).refreshInterests();
        }

        ApiClient.updateUserLibrary(this.context);
        PushManager.getInstance().refreshInterestSubscriptions(this.context);
    }
}
