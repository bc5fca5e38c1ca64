/*
 * Persists local user data as JSON text in internal files through AppUtils: favorites, watch
 * history, reminders, program-list reminders, interests, search history, browse counts, blacklists
 * and banned messages. Most mutators post a Runnable to one background HandlerThread, so their
 * read-modify-write steps run one at a time in posting order. Getters read and parse their file
 * anew on each call, on whichever thread calls them; favorites alone are cached in a static field
 * that getFavorites fills once and saveFavorites replaces. Server updates are folded into
 * favorites, recent-played channels and reminders through mergeItems. After a change, methods
 * typically notify MainPage, EventBus, analytics and user preferences, and sync the library and
 * push subscriptions.
 */
package live.free.tv.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.ArrayMap;

import androidx.collection.ArraySet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import live.free.tv.MainPage;
import live.free.tv.balloon.SnackbarHelper;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.CappedItemList;
import live.free.tv.classes.Episode;
import live.free.tv.classes.IgnorableCardList;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.RatingDialog;
import live.free.tv.onboarding.OnboardingActivity;
import live.free.tv.push.PushManager;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.services.events.FavoriteChangedEvent;
import live.free.tv.services.events.RemindersChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalDataStore {

    /**
     * Held only inside getFavorites while the favorites file is first read and parsed; no other
     * method here synchronizes on it.
     */
    private static final Object lock = new Object();

    /**
     * Names of the internal files, one JSON document per store, passed to
     * AppUtils.readInternalFile and writeInternalFile.
     */
    private static String favoritesFile = "freetv_favorites.json";
    private static String historyFile = "freetv_history.json";
    private static String remindersFile = "freetv_reminders.json";
    private static String programListRemindersFile = "freetv_program_list_reminders.json";
    private static String followingsFile = "freetv_followings.json";
    private static String interestsFile = "freetv_interests.json";
    private static String interestsSettingsFile = "freetv_interests_settings.json";
    private static String searchHistoryFile = "freetv_search_history.json";
    private static String userBrowseCountFile = "freetv_user_browse_count.json";
    /**
     * Package-private so SaveBlacklistUuidTask and SaveBlacklistMessageIdTask can write the same
     * files.
     */
    static String blacklistUuidFile = "freetv_blacklist_uuid.json";
    static String blacklistMessageIdFile = "freetv_blacklist_message_id.json";
    private static String bannedMessageFile = "freetv_banned_message.json";
    private static String bannedReplyMessageFile = "freetv_banned_reply_message.json";

    /**
     * Handler on the single background thread; it is created by the first postToLocalThread call
     * and reused afterwards.
     */
    private static Handler h;

    /**
     * Queues a task on one shared HandlerThread, starting the thread on first use. Tasks run one
     * at a time in the order posted, so read-modify-write sequences posted here do not interleave
     * with each other.
     */
    public static void postToLocalThread(Runnable r) {
        if (h == null) {
            HandlerThread t = new HandlerThread("LocalDataHandlerThread");
            t.start();
            h = new Handler(t.getLooper());
        }
        h.post(r);
    }

    public static JSONObject stripVolatileFields(JSONObject json) {
        try {
            // Serializing and reparsing yields an independent deep copy, so the removals below
            // leave the caller's object intact, including those on the nested _meta and extra
            // objects.
            JSONObject obj = new JSONObject(json.toString());
            obj.remove("trace");
            obj.remove("items");
            obj.remove("videos");
            obj.remove("relatedItems");
            obj.remove("programs");
            obj.remove("summaries");
            obj.remove("preference");
            obj.remove("forceShowActionType");
            // Only the recommend key inside _meta and tvListId inside extra are removed; the rest
            // of those objects is kept.
            if (obj.optJSONObject("_meta") != null) {
                obj.optJSONObject("_meta").remove("recommend");
            }
            if (obj.optJSONObject("extra") != null) {
                obj.optJSONObject("extra").remove("tvListId");
            }
            obj.remove("shouldShowPlayButton");
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the original object is returned as is, not a copy, with no fields
            // removed.
            return json;
        }
    }

    // Applies updates to matching local items; an empty "_id", "ref" or "vectorId" in an update matches any value.
    private static JSONArray mergeItems(JSONArray originalItems, JSONArray updatedItems) {
        // A null update list returns null, not the originals. saveFavorites then stores an empty
        // array, and JSONObject.put with a null value removes recentPlayedChannels from history.
        if (updatedItems == null) return null;
        JSONArray newItems = new JSONArray();
        try {
            // Original order is kept, and each original object appears once in the result, changed
            // or not. Non-object entries are skipped and so dropped.
            for (int i = 0; i < originalItems.length(); i++) {
                JSONObject obj = originalItems.optJSONObject(i);
                if (obj == null) continue;
                for (int j = 0; j < updatedItems.length(); j++) {
                    JSONObject updatedObj = updatedItems.optJSONObject(j);
                    if (updatedObj == null) continue;
                    String updatedId = updatedObj.optString("_id");
                    String updatedRef = updatedObj.optString("ref");
                    String updatedVectorId = updatedObj.optString("vectorId");
                    String objId = obj.optString("_id");
                    String objRef = obj.optString("ref");
                    String objVectorId = obj.optString("vectorId");
                    // Example: update {_id:"a", ref:"", vectorId:""} matches every local item with
                    // _id "a", while an update with all three empty matches every item.
                    boolean idMatch = updatedId.equals("") || updatedId.equals(objId);
                    boolean refMatch = updatedRef.equals("") || updatedRef.equals(objRef);
                    boolean vectorIdMatch = updatedVectorId.equals("") || updatedVectorId.equals(objVectorId);
                    if (idMatch && refMatch && vectorIdMatch) {
                        // An invalid update leaves the local fields untouched; only the invalid
                        // flag below is set.
                        if (!updatedObj.optBoolean("invalid")) {
                            JSONObject content = AppUtils.normalizeItem(updatedObj.optJSONObject("content"));
                            // Null content skips this update without breaking, so a later update
                            // in the list may still match the same item.
                            if (content == null) {
                                continue;
                            }
                            // Counters and flags present on the update are copied onto the new
                            // content before it is applied to the local item.
                            if (updatedObj.has("expireTime")) {
                                content.put("expireTime", updatedObj.optLong("expireTime"));
                            }
                            if (updatedObj.has("newVideoCount")) {
                                content.put("newVideoCount", updatedObj.optInt("newVideoCount"));
                            }
                            if (updatedObj.has("updatePushDisabled")) {
                                content.put("updatePushDisabled", updatedObj.optBoolean("updatePushDisabled"));
                            }
                            // Taking lastUpdateTime and expireBadge from the local item keeps the
                            // values markUpdateSeen wrote, in both the replace and merge paths
                            // below.
                            if (obj.has("lastUpdateTime")) {
                                content.put("lastUpdateTime", obj.optLong("lastUpdateTime"));
                            }
                            if (obj.has("expireBadge")) {
                                content.put("expireBadge", obj.optBoolean("expireBadge"));
                            }
                            Iterator<String> it = obj.keys();
                            StringBuilder sb = new StringBuilder();
                            sb.append("***** ");
                            sb.append(obj.optString("mainTitle"));
                            sb.append("- ");
                            sb.append(obj.toString());
                            while (it.hasNext()) {
                                String key = it.next();
                                if (!content.has(key)) {
                                }
                            }

                            // With replace set, the item becomes a copy of the content, carrying
                            // over only a nonzero local time and a programInfo object; every other
                            // local-only key is lost.
                            if (updatedObj.optBoolean("replace")) {
                                long time = obj.optLong("time");
                                JSONObject programInfo = obj.optJSONObject("programInfo");
                                obj = new JSONObject(content.toString());
                                if (time != 0) {
                                    obj.put("time", time);
                                }
                                if (programInfo != null) {
                                    obj.put("programInfo", programInfo);
                                }
                            } else {
                                // Without replace, content keys overwrite the local ones and
                                // local-only keys stay. Example: local {a:1,b:2} with content
                                // {b:3,c:4} becomes {a:1,b:3,c:4}.
                                it = content.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    obj.put(key, content.opt(key));
                                }
                                // tag is the exception to keeping local-only keys: it is removed
                                // when the content lacks it.
                                if (!content.has("tag")) {
                                    obj.remove("tag");
                                }
                                JSONObject meta = content.optJSONObject("_meta");
                                // The local vectorId is replaced only when it is empty or contains
                                // "onboarding". For example, "onboarding_3" becomes the content's
                                // _meta vectorId, while "home_1" stays.
                                if (meta != null && meta.has("vectorId") && (objVectorId.equals("") || objVectorId.contains("onboarding"))) {
                                    obj.put("vectorId", meta.optString("vectorId"));
                                }
                            }
                        }
                        // Every matched item gets invalid written, false when the update does not
                        // carry it, so a later valid update clears an earlier invalid mark.
                        obj.put("invalid", updatedObj.optBoolean("invalid"));
                        // Only the first matching update is applied to each item.
                        break;
                    }
                }
                // Unmatched items are appended unchanged.
                newItems.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a JSONException the result holds only the items appended before the failure, and
        // callers save that shortened list.
        return newItems;
    }

    // favorites
    private static JSONArray favorites;
    /**
     * Returns the cached favorites array, reading the file only while the cache is null. The same
     * instance is handed to every caller, so edits to its objects, like those markUpdateSeen
     * makes, change the cache directly.
     */
    public static JSONArray getFavorites(Context context) {
        if (favorites == null) {
            // Assigned before parsing, so a file that fails to parse leaves an empty array cached,
            // and the file is not read again until saveFavorites replaces the cache.
            favorites = new JSONArray();
            synchronized (lock) {
                try {
                    String json = AppUtils.readInternalFile(context, favoritesFile);
                    favorites = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return favorites;
    }

    /**
     * Writes the array to the file and then makes that same array the cache. A null argument
     * stores and caches an empty array.
     */
    public static void saveFavorites(Context context, JSONArray favorites) {
        if (favorites == null) favorites = new JSONArray();
        AppUtils.writeInternalFile(context, favoritesFile, favorites.toString());
        LocalDataStore.favorites = favorites;
    }

    /**
     * Linear scan of the cached list comparing _id; entries that are not objects are ignored.
     */
    public static boolean isFavorite(Context context, String channelId) {
        JSONArray favorites = getFavorites(context);
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject obj = favorites.optJSONObject(i);
            if (obj == null) continue;
            if (obj.optString("_id").equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a show to favorites on the local thread unless its id is already stored. It then
     * updates UI, preference scores, analytics, the library and push subscriptions.
     */
    public static void addFavorite(final Context context, final Show show, final String funcSource) {

        postToLocalThread(new Runnable() {
            @Override
            public void run() {

                // Checked on the local thread, so the test and the append below cannot interleave
                // with other favorite changes queued there.
                if (isFavorite(context, show.id)) {
                    return;
                }

                new StringBuilder("add to favorite: ").append(show.getTitle()).append(" [").append(show.vectorId).append("]");
                try {
                    JSONArray favorites = getFavorites(context);
                    // A new array is built so the cached array stays unchanged until saveFavorites
                    // swaps it in.
                    JSONArray newFavorites = new JSONArray();
                    for (int i = 0; i < favorites.length(); i++) {
                        newFavorites.put(favorites.optJSONObject(i));
                    }
                    // A stripped copy is stored; the show's own JSON is not modified.
                    newFavorites.put(stripVolatileFields(show.getJson()));
                    saveFavorites(context, newFavorites);

                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshFavorites();
                    }

                    // Onboarding adds give no feedback. Otherwise a snackbar is shown when
                    // AppPreferences reports the favorite spotlight as shown, and a
                    // FavoriteChangedEvent is posted when it is not.
                    if (!funcSource.equals("onboarding")) {
                        if (AppPreferences.getShownFavoriteSpotlight(context)) {
                            SnackbarHelper.getInstance().show(context, SnackbarHelper.TYPE_FAVORITE, null,
                                    0);
                        } else {
                            EventBus.getDefault().post(new FavoriteChangedEvent());
                        }
                    }
                    TvAnalytics.logFavoriteAdd(context, show, funcSource);

                    // Each category ref yields one event, passed with weight 5. Example: category
                    // ["news","sports"] gives two events, both carrying the show's vectorId.
                    if (show.meta != null) {
                        JSONArray cateId = show.meta.optJSONArray("category");
                        JSONArray events = new JSONArray();
                        if (cateId != null) {
                            for (int i = 0; i < cateId.length(); i++) {
                                JSONObject event = new JSONObject();
                                event.put("vectorId", show.vectorId);
                                event.put("ref", cateId.optString(i));
                                events.put(event);
                            }
                            UserPrefs.updateCategoryScores(context, events, 5);
                        }
                        // Only shows whose ids start with "interest" pass their related interests
                        // on as favorite events.
                        if (show.id.startsWith("interest")) {
                            JSONArray related = show.meta.optJSONArray("interests");
                            if (related != null && related.length() > 0) {
                                UserPrefs.recordInterestEvents(context, related, "favorite");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so library and push sync still run after a JSON error, whether
                // or not the favorite was saved.
                ApiClient.updateUserLibrary(context);
                PushManager.getInstance().refreshGroupSubscriptions(context);

                // The rating dialog is offered only on a MainPage with no overlay showing, and
                // only when RatingPrompt allows it.
                if (context instanceof MainPage && !((MainPage) context).overlayState.isShowing
                        && RatingPrompt.shouldShowRating(context)) {
                    new RatingDialog(context, "favorite", null).show();
                }
            }
        });
    }

    /**
     * Bulk version of addFavorite. It appends the new items from the list, collects their category
     * and interest events into single UserPrefs calls, then saves and syncs once.
     */
    public static void addFavorites(final Context context, final List<JSONObject> list, final String funcSource) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray favorites = getFavorites(context);
                JSONArray newFavorites = new JSONArray();
                JSONArray catIds = new JSONArray();
                JSONArray interests = new JSONArray();
                // Holds the ids stored before this call; each list item is checked only against
                // these.
                Set<String> set = new ArraySet<>();

                for (int i = 0; i < favorites.length(); i++) {
                    JSONObject fav = favorites.optJSONObject(i);
                    newFavorites.put(fav);
                    set.add(fav.optString("_id"));
                }

                for (JSONObject json : list) {
                    if (!set.contains(json.optString("_id"))) {
                        // Items whose _id is already stored are skipped entirely, with no
                        // analytics or score events.
                        newFavorites.put(stripVolatileFields(json));

                        final Show show = new Show(json);
                        TvAnalytics.logFavoriteAdd(context, show, funcSource);
                        if (show.meta != null) {
                            try {
                                // getJSONArray throws when category is missing. The exception is
                                // caught, so that show adds no category events but is still
                                // favorited and its interests are still gathered.
                                JSONArray cateId = show.meta.getJSONArray("category");
                                for (int j = 0; j < cateId.length(); j++) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("vectorId", show.vectorId);
                                    obj.put("ref", cateId.optString(j));
                                    catIds.put(obj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (show.id.startsWith("interest")) {
                                JSONArray related = show.meta.optJSONArray("interests");
                                if (related != null && related.length() > 0) {
                                    for (int j = 0; j < related.length(); j++) {
                                        interests.put(related.optJSONObject(j));
                                    }
                                }
                            }

                        }
                    }
                }

                // Score and interest updates are made even when nothing new was added, with empty
                // arrays.
                UserPrefs.updateCategoryScores(context, catIds, 5);
                UserPrefs.recordInterestEvents(context, interests, "favorite");
                saveFavorites(context, newFavorites);
                if (context instanceof MainPage) {
                    ((MainPage) context).refreshFavorites();
                }
                if (!funcSource.equals("onboarding")) {
                    if (AppPreferences.getShownFavoriteSpotlight(context)) {
                        SnackbarHelper.getInstance().show(context, SnackbarHelper.TYPE_FAVORITE, null,
                                0);
                    } else {
                        EventBus.getDefault().post(new FavoriteChangedEvent());
                    }
                }
                // During onboarding the library is posted directly with sync set, using an
                // OnboardingActivity.LibrarySyncCallback as the response handler. Other contexts
                // use the usual updateUserLibrary call.
                if (context instanceof OnboardingActivity) {
                    final OnboardingActivity activity = (OnboardingActivity) context;
                    Map<String, Object> params = new ArrayMap<>();
                    ApiClient.putUserLibrary(context, params);
                    params.put("sync", true);
                    ApiClient.postForm(ApiClient.buildBaseUrl(context) + "&funcs=updateUserLibrary", params,
                            new OnboardingActivity.LibrarySyncCallback(activity, context));
                } else {
                    ApiClient.updateUserLibrary(context);
                }
                PushManager.getInstance().refreshGroupSubscriptions(context);
            }
        });
    }

    /**
     * Removes every favorite whose ref equals the show's ref, although addFavorite checks _id. It
     * then lowers category scores and syncs.
     */
    public static void removeFavorite(final Context context, final Show show) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray favorites = getFavorites(context);
                    JSONArray newFavorites = new JSONArray();
                    for (int i = 0; i < favorites.length(); i++) {
                        // getJSONObject throws on a non-object entry, which aborts before saving;
                        // the library and push sync below still run.
                        JSONObject obj = favorites.getJSONObject(i);
                        String ref = obj.optString("ref");
                        // All entries sharing the ref are dropped together, so duplicates go in
                        // one call.
                        if (!show.ref.equals(ref)) {
                            newFavorites.put(obj);
                        }
                    }
                    saveFavorites(context, newFavorites);

                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshFavorites();
                    }
                    TvAnalytics.logFavoriteRemove(context, show);

                    if (show.meta != null) {
                        JSONArray cateId = show.meta.optJSONArray("category");
                        if (cateId != null) {
                            JSONArray events = new JSONArray();
                            for (int i = 0; i < cateId.length(); i++) {
                                JSONObject event = new JSONObject();
                                event.put("vectorId", show.vectorId);
                                event.put("ref", cateId.optString(i));
                                events.put(event);
                            }
                            // Weight -5 mirrors the +5 given when the favorite was added.
                            UserPrefs.updateCategoryScores(context, events, -5);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.updateUserLibrary(context);
                PushManager.getInstance().refreshGroupSubscriptions(context);
            }
        });
    }

    /**
     * Removes favorites by _id, logging and scoring only the entries actually removed. With no
     * match, the unchanged list is saved again.
     */
    public static void removeFavoriteById(final Context context, final String channelId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray favorites = getFavorites(context);
                    JSONArray newFavorites = new JSONArray();
                    for (int i = 0; i < favorites.length(); i++) {
                        JSONObject obj = favorites.optJSONObject(i);
                        if (obj == null) continue;
                        if (!channelId.equals(obj.optString("_id"))) {
                            newFavorites.put(obj);
                        } else {
                            Show show = new Show(obj);
                            TvAnalytics.logFavoriteRemove(context, show);
                            if (show.meta != null) {
                                JSONArray cateId = show.meta.optJSONArray("category");
                                if (cateId != null) {
                                    JSONArray events = new JSONArray();
                                    for (int j = 0; j < cateId.length(); j++) {
                                        JSONObject event = new JSONObject();
                                        event.put("vectorId", show.vectorId);
                                        event.put("ref", cateId.optString(j));
                                        events.put(event);
                                    }
                                    UserPrefs.updateCategoryScores(context, events, -5);
                                }
                            }
                        }
                    }
                    saveFavorites(context, newFavorites);
                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshFavorites();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.updateUserLibrary(context);
            }
        });
    }

    /**
     * Applies server updates to the cached favorites through mergeItems and saves the result. A
     * null update list empties favorites.
     */
    public static void pruneFavorites(final Context context, final JSONArray updatedItems) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray originalItems = getFavorites(context);
                JSONArray newItems = mergeItems(originalItems, updatedItems);
                LocalDataStore.saveFavorites(context, newItems);
                if (context instanceof MainPage) {
                    ((MainPage) context).refreshFavorites();
                }
            }
        });
    }

    /**
     * Runs on the local thread and changes the cached favorite objects in place. Times are
     * stored in epoch seconds.
     */
    public static void markUpdateSeen(final Context context, final String channelId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
        // These are the cached objects, so the edits below reach the cache at once and the save
        // only persists them.
        JSONArray favorites = getFavorites(context);
        int length = favorites.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = favorites.optJSONObject(i);
            if (obj == null) continue;
            if (obj.optString("_id").equals(channelId)) {
                try {
                    obj.put("lastUpdateTime", System.currentTimeMillis() / 1000);
                    // The badge is refreshed only when a nonzero count is reset.
                    if (obj.optInt("newVideoCount") > 0) {
                        obj.put("newVideoCount", 0);
                        ((MainPage) context).refreshFavoriteBadge();
                    }
                    // expireBadge is cleared only for favorites that carry an expire time.
                    if (obj.optLong("expireTime") > 0) {
                        obj.put("expireBadge", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Saved even when no favorite matched the id.
        LocalDataStore.saveFavorites(context, favorites);

        // History is parsed fresh from its file, so recent-played copies of the channel are edited
        // separately from the favorites above. They are saved only when a recentPlayedChannels
        // list exists.
        JSONObject history = getHistory(context);
        if (history.has("recentPlayedChannels")) {
            try {
                JSONArray recentPlayedChannels = history.getJSONArray("recentPlayedChannels");
                for (int i = 0; i < recentPlayedChannels.length(); i++) {
                    JSONObject obj = recentPlayedChannels.optJSONObject(i);
                    if (obj == null) continue;
                    if (obj.optString("_id").equals(channelId)) {
                        try {
                            obj.put("lastUpdateTime", System.currentTimeMillis() / 1000);
                            if (obj.optInt("newVideoCount") > 0) {
                                obj.put("newVideoCount", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LocalDataStore.saveHistory(context, history);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            }
        });
    }

    // history
    public static JSONObject getHistory(Context context) {
        // Reads and parses the history file on every call, returning an empty object on a parse
        // error. The object maps each channel ref to {watched, lastPlayedVideo}, alongside the
        // list keys recentPlayedChannels, recentBrowsedCards, recentDisplayCards and
        // recentPlayedYoutubeVideos.
        JSONObject history = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, historyFile);
            history = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Replaces the whole history file; a null argument writes an empty object.
     */
    public static void saveHistory(Context context, JSONObject history) {
        if (history == null) history = new JSONObject();
        AppUtils.writeInternalFile(context, historyFile, history.toString());
    }

    /**
     * Returns the stored progress object for an episode, or null when the channel, its watched map
     * or the episode is missing.
     */
    public static JSONObject getWatchedEntry(Context context, String channelId, String episodeId) {
        try {
            JSONObject history = getHistory(context);
            if (history.has(channelId)) {
                JSONObject obj = history.getJSONObject(channelId);
                JSONObject watched = obj.getJSONObject("watched");
                if (watched.has(episodeId)) {
                    // markWatched stores "" for an episode, so optJSONObject yields null for
                    // episodes marked watched without progress.
                    return watched.optJSONObject(episodeId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the resume position, or 0 when there is no entry or playback stopped within 10 of
     * the end. Example: duration 300 and played 295 give 0, and played 200 gives 200; a duration
     * of 0 returns the played value as is.
     */
    public static int getPlayedTime(Context context, String channelId, String episodeId) {
        JSONObject entry = getWatchedEntry(context, channelId, episodeId);
        if (entry != null) {
            int t = entry.optInt("playedTime");
            int d = entry.optInt("videoDuration");
            if (d != 0 && d - t < 10) {
                return 0;
            } else {
                return t;
            }
        }


        return 0;
    }

    /**
     * True when the episode id is present in the channel's watched map, whether its value is a
     * progress object or the "" marker.
     */
    public static boolean hasWatched(Context context, String channelId, String episodeId) {
        try {
            JSONObject history = getHistory(context);
            if (history.has(channelId)) {
                JSONObject obj = history.getJSONObject(channelId);
                JSONObject watched = obj.getJSONObject("watched");
                if (watched.has(episodeId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks an episode watched on the local thread, creating the channel and watched objects as
     * needed.
     */
    public static void markWatched(final Context context, final String channelId, final String episodeId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject history = getHistory(context);
                    if (!history.has(channelId)) {
                        history.put(channelId, new JSONObject());
                    }
                    JSONObject obj = history.getJSONObject(channelId);
                    if (!obj.has("watched")) {
                        obj.put("watched", new JSONObject());
                    }
                    JSONObject watched = obj.getJSONObject("watched");
                    // Existing entries are left alone, so saved progress is not replaced by the
                    // marker.
                    if (!watched.has(episodeId)) {
                        watched.put(episodeId, "");
                    }
                    saveHistory(context, history);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes watched entries for the channel whose ids are not in the given episodes; an empty
     * episode list clears them all.
     */
    public static void pruneWatched(final Context context, final String channelId, final List<Episode> episodes) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject history = getHistory(context);
                    // With no history for the channel, nothing is changed or saved.
                    if (!history.has(channelId)) return;
                    JSONObject obj = history.getJSONObject(channelId);
                    // getJSONObject throws when the channel has no watched map, and the catch then
                    // skips the save.
                    JSONObject watched = obj.getJSONObject("watched");

                    // names() is recomputed each pass, and i advances only when an id is kept,
                    // because removing a key shifts later names down to the current index.
                    // Example: with names [a,b] and episodes [b], a is removed with i still 0,
                    // then b is kept and i becomes 1.
                    for (int i = 0; (watched.names() != null && i < watched.names().length()); ) {
                        String watchedId = watched.names().getString(i);
                        // With no episodes every id is removed in turn, and the loop ends when
                        // names() becomes null.
                        if (episodes.isEmpty()) {
                            watched.remove(watchedId);
                            continue;
                        }
                        for (int j = 0; j < episodes.size(); j++) {
                            if (watchedId.equals(episodes.get(j).id)) {
                                i++;
                                break;
                            }
                            // Reaching the last episode without a match removes the id. i stays,
                            // so the next name at this index is checked.
                            if (j == episodes.size() - 1) {
                                watched.remove(watchedId);
                            }
                        }
                    }

                    saveHistory(context, history);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the resume point for a show on the local thread; a null show or episode is ignored
     * before posting.
     */
    public static void saveLastPlayed(final Context context, final Show ch, final Episode video, final int time, final int duration) {
        if (ch == null || video == null) {
            return;
        }
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject lastPlayed = new JSONObject();
                    lastPlayed.put("lastPlayedId", video.id);
                    lastPlayed.put("lastPlayedTime", time);
                    lastPlayed.put("lastPlayedVideoDuration", duration);

                    // Keyed by ref, so getLastPlayedVideo, getPlayedTime and hasWatched find this
                    // entry only when given the show's ref.
                    String channelId = ch.ref;
                    JSONObject history = getHistory(context);
                    if (!history.has(channelId)) {
                        history.put(channelId, new JSONObject());
                    }
                    JSONObject obj = history.getJSONObject(channelId);
                    // Each call replaces the previous lastPlayedVideo for the channel.
                    obj.put("lastPlayedVideo", lastPlayed);
                    JSONObject watched = obj.optJSONObject("watched");
                    if (watched == null) {
                        watched = new JSONObject();
                        obj.put("watched", watched);
                    }
                    JSONObject json = new JSONObject();
                    json.put("playedTime", time);
                    json.put("videoDuration", duration);
                    // Overwrites any "" marker from markWatched with the progress object.
                    watched.put(video.id, json);

                    LocalDataStore.saveHistory(context, history);

                    new StringBuilder("last played video - (channel:").append(ch.ref)
                            .append(")").append(ch.getTitle()).append(", (episode)")
                            .append(video.getTitle()).append(", (time)").append(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the channel's lastPlayedVideo object, or null when it is absent.
     */
    public static JSONObject getLastPlayedVideo(Context context, String channelId) {
        try {
            JSONObject history = getHistory(context);
            if (history.has(channelId)) {
                JSONObject obj = history.getJSONObject(channelId);
                if (obj.has("lastPlayedVideo")) {
                    return obj.getJSONObject("lastPlayedVideo");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a stripped copy of the show, stamped with the current time, to the recent-played list
     * via CappedItemList, then saves and refreshes MainPage.
     */
    public static void addRecentPlayed(final Context context, final Show ch) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                new StringBuilder("@Thread(").append(Thread.currentThread().getId()).append(", ").append(Thread.currentThread().getName()).append(") add to recent play");
                try {
                    JSONObject obj = stripVolatileFields(ch.getJson());
                    // time is in milliseconds, unlike lastUpdateTime, which is in seconds.
                    obj.put("time", System.currentTimeMillis());
                    CappedItemList chs = new CappedItemList();
                    JSONObject history = getHistory(context);
                    if (history.has("recentPlayedChannels")) {
                        // Existing entries are loaded first so addItem sees the whole list.
                        chs.loadFromJson(history.getJSONArray("recentPlayedChannels"));
                    }
                    chs.addItem(new Show(obj));
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < chs.size(); i++) {
                        // Each Show is written back from its JSON, so the stored list is rebuilt
                        // in CappedItemList order.
                        arr.put(((Show) chs.get(i)).getJson());
                    }
                    history.put("recentPlayedChannels", arr);
                    saveHistory(context, history);
                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshRecentPlayed();
                    }
                    // Set on every add that completes without a JSON error.
                    AppPrefs.setLocalReminderEnable(context, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes every recent-played entry with the show's ref.
     */
    public static void removeRecentPlayed(final Context context, final Show ch) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject history = getHistory(context);
                    // getJSONArray throws when there is no recentPlayedChannels list, and the
                    // catch then skips the save.
                    JSONArray oldChs = history.getJSONArray("recentPlayedChannels");
                    JSONArray newChs = new JSONArray();
                    for (int i = 0; i < oldChs.length(); i++) {
                        JSONObject obj = oldChs.getJSONObject(i);
                        String ref = obj.optString("ref");
                        if (!ch.ref.equals(ref)) {
                            newChs.put(obj);
                        }
                    }
                    history.put("recentPlayedChannels", newChs);
                    saveHistory(context, history);
                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshRecentPlayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies server updates to the recent-played list through mergeItems and saves it.
     */
    public static void mergeRecentPlayed(final Context context, final JSONArray updatedItems) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject history = getHistory(context);
                    // Throws, and nothing is saved, when history has no recentPlayedChannels list.
                    JSONArray originalItems = history.getJSONArray("recentPlayedChannels");
                    JSONArray newItems = mergeItems(originalItems, updatedItems);
                    history.put("recentPlayedChannels", newItems);
                    saveHistory(context, history);
                    if (context instanceof MainPage) {
                        ((MainPage) context).refreshRecentPlayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks the recent-played list from its last entry backward and returns the first show that is
     * neither live nor expired. Returns null when none qualifies or the list is missing.
     */
    public static Show getLastWatchedChannel(Context context) {
        try {
            JSONObject history = getHistory(context);
            JSONArray arr = history.getJSONArray("recentPlayedChannels");
            for (int i = arr.length() - 1; i >= 0; i--) {
                JSONObject json = arr.getJSONObject(i);
                Show s = new Show(json);
                if (!s.isLive && !s.isExpired()) {
                    return s;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the last entry of the recent-played list as a Show, with no live or expiry filter.
     * Returns null when the list is empty or missing.
     */
    public static Show getLatestRecentChannel(Context context) {
        try {
            JSONObject history = getHistory(context);
            JSONArray arr = history.getJSONArray("recentPlayedChannels");
            if (arr.length() > 0) {
                JSONObject json = arr.getJSONObject(arr.length() - 1);
                return new Show(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records a browsed card per tab in recentBrowsedCards. A card with extra.ignoredWhen is also
     * recorded, with that rule, in recentDisplayCards under the same tab.
     */
    public static void addRecentBrowsedCard(final Context context, final JSONObject card, final String tab) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONObject history = getHistory(context);
                JSONObject recentBrowsedCards = history.optJSONObject("recentBrowsedCards");
                if (recentBrowsedCards == null) {
                    recentBrowsedCards = new JSONObject();
                }
                IgnorableCardList cards = new IgnorableCardList(30);
                JSONArray arr = recentBrowsedCards.optJSONArray(tab);
                if (arr != null) {
                    // Existing cards are loaded before adding, so IgnorableCardList sees the full
                    // list for the tab.
                    cards.addAll(AppUtils.jsonArrayToList(arr));
                }
                cards.addCard(card);
                try {
                    recentBrowsedCards.put(tab, AppUtils.listToJsonArray(cards));
                    history.put("recentBrowsedCards", recentBrowsedCards);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject extra = card.optJSONObject("extra");
                if (extra != null) {
                    JSONObject ignore = extra.optJSONObject("ignoredWhen");
                    if (ignore != null) {
                        JSONObject recentDisplayCards = history.optJSONObject("recentDisplayCards");
                        if (recentDisplayCards == null) {
                            recentDisplayCards = new JSONObject();
                        }
                        IgnorableCardList recentCards = new IgnorableCardList(100);
                        // The list is loaded from and saved under the given tab.
                        JSONArray arr2 = recentDisplayCards.optJSONArray(tab);
                        if (arr2 != null) {
                            recentCards.addAll(AppUtils.jsonArrayToList(arr2));
                        }
                        recentCards.addCardWithIgnore(card, ignore);
                        try {
                            recentDisplayCards.put(tab, AppUtils.listToJsonArray(recentCards));
                            history.put("recentDisplayCards", recentDisplayCards);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // One save covers both lists; a JSON error in either put still saves whatever
                // history holds.
                saveHistory(context, history);
            }
        });
    }

    /**
     * Appends a played-video record to recentPlayedYoutubeVideos, keeping at most the 10 newest.
     */
    public static void addRecentYoutubeVideo(final Context context, final String youtubeId
            , final String videoId, final String channelId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONObject history = getHistory(context);
                JSONArray recentList = history.optJSONArray("recentPlayedYoutubeVideos");
                if (recentList == null) {
                    recentList = new JSONArray();
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "playedYoutubeVideo");
                    json.put("youtubeId", youtubeId);
                    json.put("videoId", videoId);
                    json.put("channelId", channelId);
                    recentList.put(json);
                    // Oldest entries are at the front. Example: with 10 stored, the 11th append
                    // makes 11, and index 0 is removed, leaving 10.
                    while (recentList.length() > 10) {
                        recentList.remove(0);
                    }
                    history.put("recentPlayedYoutubeVideos", recentList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveHistory(context, history);
            }
        });
    }

    // reminders
    public static JSONArray getReminders(Context context) {
        // Reads the reminders file on each call; a parse error yields an empty array.
        JSONArray reminders = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, remindersFile);
            reminders = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reminders;
    }

    /**
     * Null writes an empty array.
     */
    public static void saveReminders(Context context, JSONArray reminders) {
        if (reminders == null) reminders = new JSONArray();
        AppUtils.writeInternalFile(context, remindersFile, reminders.toString());
    }

    /**
     * Compares reminders by a key: the ref alone for an upcoming show, otherwise the ref joined to
     * its expiry time.
     */
    public static boolean hasReminder(Context context, Show ch) {
        JSONArray reminders = getReminders(context);
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject json = reminders.optJSONObject(i);
            if (json == null) continue;
            Show remindCh = new Show(json);

            // Example: an upcoming show with ref "r" keys as "r", and a non-upcoming one with
            // expiry 500 keys as "r500", so two airings of one ref stay distinct.
            String remindId = remindCh.isComing(context) ? remindCh.ref :
                    remindCh.ref + remindCh.getExpiryTime(context);
            String chId = ch.isComing(context) ? ch.ref :
                    ch.ref + ch.getExpiryTime(context);
            if (remindId.equals(chId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a stripped copy of the show without checking hasReminder, so repeated calls store
     * duplicate entries. It then notifies listeners and may offer the rating dialog.
     */
    public static void addReminder(final Context context, final Show ch, final String sourceFunc) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray reminders = LocalDataStore.getReminders(context);
                reminders.put(stripVolatileFields(ch.getJson()));
                LocalDataStore.saveReminders(context, reminders);
                // RemindersChangedEvent and DataChangedEvent are posted after the file is written.
                EventBus.getDefault().post(new RemindersChangedEvent());
                EventBus.getDefault().post(new DataChangedEvent());
                TvAnalytics.logLiveReminderSet(context, ch, sourceFunc);

                if (context instanceof MainPage && !((MainPage) context).overlayState.isShowing
                        && RatingPrompt.shouldShowRating(context)) {
                    new RatingDialog(context, "reminder", null).show();
                }
            }
        });
    }

    /**
     * Removes every reminder with the same key as the show, using the key rule of hasReminder.
     */
    public static void removeReminder(final Context context, final Show ch) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray reminders = LocalDataStore.getReminders(context);
                JSONArray newReminders = new JSONArray();
                for (int i = 0; i < reminders.length(); i++) {
                    JSONObject json = reminders.optJSONObject(i);
                    if (json == null) continue;
                    Show remindCh = new Show(json);

                    String remindId = remindCh.isComing(context) ? remindCh.ref :
                            remindCh.ref + remindCh.getExpiryTime(context);
                    String chId = ch.isComing(context) ? ch.ref :
                            ch.ref + ch.getExpiryTime(context);
                    if (!remindId.equals(chId)) {
                        newReminders.put(json);
                    }
                }
                LocalDataStore.saveReminders(context, newReminders);
                EventBus.getDefault().post(new RemindersChangedEvent());
                EventBus.getDefault().post(new DataChangedEvent());
                TvAnalytics.logLiveReminderCancel(context, ch);
            }
        });
    }

    /**
     * Merges server updates into the reminders, then reschedules or cancels each reminder's alarm.
     * It saves and posts change events last.
     */
    public static void syncReminders(final Context context, final JSONArray updatedItems) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray originalItems = getReminders(context);
                    JSONArray newItems = mergeItems(originalItems, updatedItems);
                    for (int i = 0; i < newItems.length(); i++) {
                        JSONObject json = newItems.getJSONObject(i);
                        Show s = new Show(json);
                        boolean isComing = s.isComing(context);
                        long expiryTime = s.getExpiryTime(context);
                        // The alarm id is the hash of the ref, as the alarm was set for the
                        // upcoming show. Two different refs can collide.
                        int alarmId = s.ref.hashCode();
                        // Only upcoming, unexpired reminders get scheduleLiveReminder with the
                        // show's expiry time; all others have any alarm for that id cancelled.
                        if (isComing && !s.isExpired()) {
                            PushManager.getInstance().scheduleLiveReminder(context, alarmId, expiryTime);
                        } else {
                            PushManager.getInstance().cancelLiveReminder(context, alarmId);
                        }
                    }
                    // Saved after the alarm pass, so a JSON error mid-loop leaves the file
                    // unchanged.
                    saveReminders(context, newItems);
                    EventBus.getDefault().post(new RemindersChangedEvent());
                    EventBus.getDefault().post(new DataChangedEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // reminders for shows in program list
    public static JSONArray getProgramListReminders(Context context) {
        // Program-list reminders are a plain array of EPG show ids, kept separate from the show
        // reminders.
        JSONArray reminders = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, programListRemindersFile);
            reminders = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reminders;
    }

    public static void saveProgramListReminders(Context context, JSONArray reminders) {
        if (reminders == null) reminders = new JSONArray();
        AppUtils.writeInternalFile(context, programListRemindersFile, reminders.toString());
    }

    public static boolean hasProgramListReminder(Context context, int epgShowId) {
        JSONArray reminders = getProgramListReminders(context);
        for (int i = 0; i < reminders.length(); i++) {
            // optInt yields 0 for non-numeric entries, so only id 0 could match one.
            if (reminders.optInt(i) == epgShowId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the id without a duplicate check; json is used only for the analytics event and may
     * be null.
     */
    public static void addProgramListReminder(final Context context, final JSONObject json,
                                              final int epgShowId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray reminders = LocalDataStore.getProgramListReminders(context);
                reminders.put(epgShowId);
                LocalDataStore.saveProgramListReminders(context, reminders);
                if (json != null) {
                    TvAnalytics.logProgramListLiveReminderSet(context, new Show(json));
                } else {
                    TvAnalytics.logProgramListLiveReminderSet(context, (Show) null);
                }
            }
        });
    }

    /**
     * Removes every occurrence of the id, and entries are rewritten as ints via optInt.
     */
    public static void removeProgramListReminder(final Context context, final JSONObject json,
                                                 final int epgShowId) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray newReminders = new JSONArray();
                JSONArray reminders = LocalDataStore.getProgramListReminders(context);
                for (int i = 0; i < reminders.length(); i++) {
                    int id = reminders.optInt(i);
                    if (id != epgShowId) {
                        newReminders.put(id);
                    }
                }
                LocalDataStore.saveProgramListReminders(context, newReminders);
                if (json != null) {
                    TvAnalytics.logProgramListLiveReminderCancel(context, new Show(json));
                } else {
                    TvAnalytics.logProgramListLiveReminderCancel(context, (Show) null);
                }
            }
        });
    }

    // follows
    public static JSONArray getFollowings(Context context) {
        // Followings have their own file, separate from interests; only getFollowings and
        // clearFollowings touch it here.
        JSONArray followings = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, followingsFile);
            followings = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return followings;
    }

    /**
     * Overwrites the followings file with an empty array, synchronously on the caller's thread.
     */
    public static void clearFollowings(Context context) {
        JSONArray followings = new JSONArray();
        AppUtils.writeInternalFile(context, followingsFile, followings.toString());
    }

    /**
     * Interests back the add and remove following operations, and the file is read fresh on each
     * call.
     */
    public static JSONArray getInterests(Context context) {
        JSONArray interests = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, interestsFile);
            interests = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interests;
    }

    /**
     * Null writes an empty array.
     */
    public static void saveInterests(Context context, JSONArray channels) {
        if (channels == null) channels = new JSONArray();
        AppUtils.writeInternalFile(context, interestsFile, channels.toString());
    }

    /**
     * Reads the interest settings object; parse errors give an empty object.
     */
    public static JSONObject getInterestsSettings(Context context) {
        JSONObject settings = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, interestsSettingsFile);
            settings = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings;
    }

    public static void saveInterestsSettings(Context context, JSONObject settings) {
        if (settings == null) settings = new JSONObject();
        AppUtils.writeInternalFile(context, interestsSettingsFile, settings.toString());
    }

    /**
     * Posts saveInterestsSettings to the local thread. The object is serialized when the task
     * runs, so changes made before then are saved too.
     */
    public static void saveInterestsSettingsAsync(final Context context, final JSONObject settings) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                LocalDataStore.saveInterestsSettings(context, settings);
            }
        });
    }

    /**
     * Linear scan comparing _id; AddFollowingTask uses it to skip duplicates.
     */
    public static boolean isInterest(Context context, String channelId) {
        JSONArray interests = getInterests(context);
        for (int i = 0; i < interests.length(); i++) {
            JSONObject obj = interests.optJSONObject(i);
            if (obj == null) continue;
            if (obj.optString("_id").equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each item whose _id is not yet an interest. New items join the same array before the
     * next is checked, so duplicates within the list are added once.
     */
    public static void addFollowings(final Context context, final List<JSONObject> items, final String sourceFunc) {
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                JSONArray interests = getInterests(context);
                for (JSONObject json : items) {
                    String channelId = json.optString("_id");
                    boolean isFollowing = false;
                    for (int i = 0; i < interests.length(); i++) {
                        JSONObject obj = interests.optJSONObject(i);
                        if (obj == null) continue;
                        if (obj.optString("_id").equals(channelId)) {
                            isFollowing = true;
                            break;
                        }
                    }
                    if (!isFollowing) {
                        interests.put(json);
                        TvAnalytics.logInterestAdd(context, json, sourceFunc);
                    }
                }
                // One save, rebuild and sync covers the whole batch, and runs even when nothing
                // was added.
                saveInterests(context, interests);
                UserPrefs.rebuildInterests(context);
                if (context instanceof MainPage) {
                    ((MainPage) context).refreshInterests();
                }

                ApiClient.updateUserLibrary(context);
                PushManager.getInstance().refreshInterestSubscriptions(context);
            }
        });
    }

    // search history
    public static JSONArray getSearchHistory(Context context) {
        // Read fresh on each call; parse errors give an empty array.
        JSONArray history = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, searchHistoryFile);
            history = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * A null list is ignored; otherwise it is serialized on the local thread when the task runs.
     */
    public static void saveSearchHistory(final Context context, final JSONArray searchHistory) {
        if (searchHistory == null) return;
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.writeInternalFile(context, searchHistoryFile, searchHistory.toString());
            }
        });
    }

    // user browse count
    public static JSONObject getUserBrowseCount(Context context) {
        // Read fresh on each call; parse errors give an empty object.
        JSONObject userBrowseCount = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, userBrowseCountFile);
            userBrowseCount = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userBrowseCount;
    }

    /**
     * Null is ignored; the object is written on the local thread.
     */
    public static void saveUserBrowseCount(final Context context, final JSONObject userBrowseCount) {
        if (userBrowseCount == null) return;
        postToLocalThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.writeInternalFile(context, userBrowseCountFile, userBrowseCount.toString());
            }
        });
    }

    /**
     * The blacklist is a JSON object used as a set: each key is a uuid and each value is "".
     */
    public static JSONObject getBlacklistUuid(Context context) {
        JSONObject json = new JSONObject();
        try {
            String str = AppUtils.readInternalFile(context, blacklistUuidFile);
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads and updates the set on the caller's thread, then posts the write. A uuid already
     * present is just rewritten.
     */
    public static void addBlacklistUuid(final Context context, final String uuid) {
        JSONObject json = getBlacklistUuid(context);
        try {
            json.put(uuid, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToLocalThread(new SaveBlacklistUuidTask(context, json));
    }

    /**
     * Same set layout as the uuid blacklist, keyed by message id.
     */
    public static JSONObject getBlacklistMessageId(Context context) {
        JSONObject json = new JSONObject();
        try {
            String str = AppUtils.readInternalFile(context, blacklistMessageIdFile);
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Updates on the caller's thread and writes on the local thread, as addBlacklistUuid does.
     */
    public static void addBlacklistMessageId(final Context context, final String messageId) {
        JSONObject json = getBlacklistMessageId(context);
        try {
            json.put(messageId, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToLocalThread(new SaveBlacklistMessageIdTask(context, json));
    }

    /**
     * The file maps each uuid to an array of messages; returns that array, or null when the uuid
     * has none.
     */
    public static JSONArray getBannedMessages(Context context, String uuid) {
        JSONObject json = new JSONObject();
        try {
            String str = AppUtils.readInternalFile(context, bannedMessageFile);
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.optJSONArray(uuid);
    }

    /**
     * Appends a message to the uuid's array, creating the array if needed.
     */
    public static void addBannedMessage(final Context context, String uuid, JSONObject message) {
        JSONObject json = new JSONObject();
        try {
            String str = AppUtils.readInternalFile(context, bannedMessageFile);
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray messages = json.optJSONArray(uuid);
        if (messages == null) {
            messages = new JSONArray();
        }
        try {
            messages.put(message);
            json.put(uuid, messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialized now, so the write posted below uses this snapshot even if the objects change
        // later.
        final String str = json.toString();
        if (str != null) {
            postToLocalThread(new Runnable() {
                @Override
                public void run() {
                    writeBannedMessages(context, str);
                }
            });
        }
    }

    private static void writeBannedMessages(Context context, String str) {
        AppUtils.writeInternalFile(context, bannedMessageFile, str);
    }

    public static JSONObject getBannedReplies(Context context) {
        JSONObject replies = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, bannedReplyMessageFile);
            replies = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return replies;
    }

    /**
     * Same as addBannedMessage, with arrays keyed by reply id in the banned reply file.
     */
    public static void addBannedReply(final Context context, String replyId, JSONObject reply) {
        JSONObject json = new JSONObject();
        try {
            String str = AppUtils.readInternalFile(context, bannedReplyMessageFile);
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray messages = json.optJSONArray(replyId);
        if (messages == null) {
            messages = new JSONArray();
        }
        messages.put(reply);
        try {
            json.put(replyId, messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String str = json.toString();
        if (str != null) {
            postToLocalThread(new Runnable() {
                @Override
                public void run() {
                    writeBannedReplies(context, str);
                }
            });
        }
    }

    private static void writeBannedReplies(Context context, String str) {
        AppUtils.writeInternalFile(context, bannedReplyMessageFile, str);
    }

    /**
     * These three post task objects to the local thread, so they run in order with the other
     * queued writes.
     */
    public static void addFollowing(Context context, JSONObject json, String sourceFunc) {
        postToLocalThread(new AddFollowingTask(context, json, sourceFunc));
    }

    public static void removeFollowing(Context context, JSONObject json) {
        postToLocalThread(new RemoveFollowingTask(context, json));
    }

    public static void removeFollowingById(Context context, String channelId) {
        postToLocalThread(new RemoveFollowingByIdTask(context, channelId));
    }
}
