/*
 * Adds one interest object to the stored interests unless one with the same "_id" is already
 * there. It then rebuilds interest preferences, refreshes a MainPage context, logs the add, and
 * syncs the user library and push interest subscriptions. LocalDataStore.addFollowing posts it to
 * the local thread.
 */
package live.free.tv.util;

import android.content.Context;

import live.free.tv.MainPage;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.classes.ApiClient;
import live.free.tv.push.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class AddFollowingTask implements Runnable {
    final Context context;
    final JSONObject object;
    final boolean refreshMainPage;
    final String source;

    AddFollowingTask(final Context context, final JSONObject object, final String source) {
        this.context = context;
        this.object = object;
        this.refreshMainPage = true;
        this.source = source;
    }

    @Override
    public final void run() {
        // Membership is decided by "_id" alone. A missing "_id" reads as "", which matches a
        // stored interest whose "_id" is also missing or empty.
        boolean isFollowing = LocalDataStore.isInterest(this.context, this.object.optString("_id"));
        if (!isFollowing){
            JSONArray interests = LocalDataStore.getInterests(this.context);
            interests.put(object);
            LocalDataStore.saveInterests(this.context, interests);
            UserPrefs.rebuildInterests(this.context);
            if (refreshMainPage && context instanceof MainPage) {
                ((MainPage) this.context).refreshInterests();
            }
            TvAnalytics.logInterestAdd(this.context, this.object, this.source);

            ApiClient.updateUserLibrary(this.context);
            PushManager.getInstance().refreshInterestSubscriptions(this.context);
        }
    }
}
