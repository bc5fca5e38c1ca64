/*
 * Stores a viewer's ranking inputs in one JSON file in internal storage and turns them into a
 * profile array for recommendation requests. Each writer reads the whole file, parses it, replaces
 * one top-level key and writes the whole object back, so the other keys survive. If the text does
 * not parse, the writer starts from an empty object. The async methods post Runnables to
 * LocalDataStore's local thread; recorded interest events go to rebuildInterestPreferences, which
 * recomputes the "interest" list from scratch. buildUserProfile reads the stored lists, playback
 * history and account settings and returns them as one array of typed entries.
 */
package live.free.tv.balloon;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Show;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and share the one preferences file.
 */
public final class UserPrefs {
    /**
     * Holds the top-level keys "category", "categoryFilter", "channel", "interest" and
     * "interestEvents" that the methods below read and replace.
     */
    private static String preferencesFile = "freetv_preferences.json";

    /**
     * Replaces only the "categoryFilter" key. The stored array is the list of refs that
     * getCategories(context, true) leaves out of its result.
     */
    public static void saveCategoryFilter(Context context, JSONArray categoryFilter) {
        JSONObject preferences = new JSONObject();
        try {
            // A parse failure is only logged, and the empty object from the line above is kept. In
            // that case the write at the end leaves a file holding just this key.
            String json = AppUtils.readInternalFile(context, preferencesFile);
            preferences = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null argument stores these four default names rather than an empty filter. The async
        // variant returns early on null, so only direct callers reach this default.
        if (categoryFilter == null) {
            categoryFilter = new JSONArray();
            categoryFilter.put("Trending Channels");
            categoryFilter.put("Live");
            categoryFilter.put("Editor's Picks");
            categoryFilter.put("New Arrivals");
        }
        try {
            preferences.put("categoryFilter", categoryFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.writeInternalFile(context, preferencesFile, preferences.toString());
    }

    /**
     * Returns the stored "category" list, which updateCategoryScores keeps sorted by score from
     * highest to lowest. With applyFilter set, it returns up to the first three entries whose ref
     * is not in the filter. On any read or parse failure, or when "category" is absent, it returns
     * an empty array.
     */
    public static JSONArray getCategories(Context context, boolean applyFilter) {
        JSONArray categories = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            JSONObject preferences = new JSONObject(json);
            // getJSONArray throws when the key is missing. Control then jumps to the catch, and
            // the empty array created above is returned.
            categories = preferences.getJSONArray("category");
            if (applyFilter) {
                // When no filter has been saved, the whole unfiltered list falls through to the
                // final return. The three-entry cap below does not apply in that case.
                JSONArray categoryFilters = preferences.optJSONArray("categoryFilter");
                if (categoryFilters != null) {
                    JSONArray filteredCategories = new JSONArray();
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject categoryPreference = categories.optJSONObject(i);
                        if (categoryPreference != null) {
                            String ref = categoryPreference.optString("ref");
                            // Matching is a text search of the filter's serialized form for the
                            // quoted ref. With filter ["Live","New Arrivals"], the text is
                            // ["Live","New Arrivals"]: ref "Live" finds "\"Live\"" and is skipped,
                            // while ref "News" is kept.
                            if (!categoryFilters.toString().contains("\"" + ref + "\"")) {
                                filteredCategories.put(categoryPreference);
                            } else {
                                continue;
                            }
                            // Because the stored list is sorted by score, stopping at three keeps
                            // the three highest-scored unfiltered categories.
                            if (filteredCategories.length() == 3) {
                                break;
                            }
                        }
                    }
                    return filteredCategories;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Overwrites the whole "category" array, so callers must pass the full list, not a delta. A
     * null argument stores an empty array.
     */
    public static void saveCategories(Context context, JSONArray categories) {
        JSONObject preferences = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            preferences = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (categories == null) {
            categories = new JSONArray();
        }
        try {
            preferences.put("category", categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.writeInternalFile(context, preferencesFile, preferences.toString());
    }

    /**
     * Returns the saved "channel" object, or an empty object when the file does not parse or the
     * key is missing. buildUserProfile relies on length() == 0 to detect that case.
     */
    private static JSONObject getChannel(Context context) {
        JSONObject channelPreference = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            JSONObject preferences = new JSONObject(json);
            channelPreference = preferences.getJSONObject("channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelPreference;
    }

    /**
     * Stores one channel under "channel", replacing any previous one. A null argument stores an
     * empty object, which buildUserProfile treats as "no saved channel".
     */
    public static void saveChannel(Context context, JSONObject channelPreference) {
        JSONObject preferences = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            preferences = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channelPreference == null) {
            channelPreference = new JSONObject();
        }
        try {
            // The stored value is whatever LocalDataStore.stripVolatileFields returns for the
            // channel JSON, not the argument as given.
            preferences.put("channel", LocalDataStore.stripVolatileFields(channelPreference));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.writeInternalFile(context, preferencesFile, preferences.toString());
    }

    /**
     * Adds increment to the score of each matching category and appends any category not yet
     * stored, then saves the list sorted by score. All of this runs on the local thread, so the
     * caller returns before the file changes. categories must stay unchanged until the Runnable
     * runs, because only its reference is captured.
     */
    public static void updateCategoryScores(final Context context, final JSONArray categories, final int increment) {
        LocalDataStore.postToLocalThread((new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("start updating category preferences: ").append(categories.toString()).append(", score: ").append(increment);
                // Reads without the filter, so filtered-out categories keep accumulating scores
                // and are not lost when the list is saved back.
                JSONArray categoryPreferences = UserPrefs.getCategories(context, false);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.optJSONObject(i);
                    if (category != null) {
                        try {
                            String vectorId = category.optString("vectorId");
                            String ref = category.optString("ref");
                            boolean preferenceFound = false;
                            for (int j = 0; j < categoryPreferences.length(); j++) {
                                JSONObject categoryPreference = categoryPreferences.optJSONObject(j);
                                if (categoryPreference != null) {
                                    // A stored entry matches only when both vectorId and ref are
                                    // equal. The same ref under another vectorId is a separate
                                    // entry.
                                    if (categoryPreference.optString("vectorId").equals(vectorId) && categoryPreference.optString("ref").equals(ref)) {
                                        // A missing score reads as 0. For example, a stored score
                                        // of 3 with increment 2 becomes 5, and a negative
                                        // increment lowers the score.
                                        int score = categoryPreference.optInt("score");
                                        score += increment;
                                        categoryPreference.put("score", score);
                                        preferenceFound = true;
                                        break;
                                    }
                                }
                            }
                            // A new entry starts at the increment itself. For example, an unseen
                            // category with increment 2 is stored with score 2 and type
                            // "category".
                            if (!preferenceFound) {
                                JSONObject categoryPreference = new JSONObject();
                                categoryPreference.put("type", "category");
                                categoryPreference.put("vectorId", vectorId);
                                categoryPreference.put("ref", ref);
                                categoryPreference.put("score", increment);
                                categoryPreferences.put(categoryPreference);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                List<JSONObject> categoryPreferenceList = AppUtils.jsonArrayToList(categoryPreferences);
                Collections.sort(categoryPreferenceList, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        int aScore = a.optInt("score");
                        int bScore = b.optInt("score");
                        // b minus a orders the list from highest to lowest score. Collections.sort
                        // is stable, so entries with equal scores keep their previous relative
                        // order.
                        return bScore - aScore;
                    }
                });
                categoryPreferences = AppUtils.listToJsonArray(categoryPreferenceList);
                // The sorted array replaces the whole "category" key. That ordering is what the
                // three-entry cap in getCategories depends on.
                saveCategories(context, categoryPreferences);
                new StringBuilder().append("   updated: ").append(categoryPreferences.toString());
            }
        }));
    }

    /**
     * Null is ignored here rather than replaced by the default filter that saveCategoryFilter
     * would write. Only a non-null array is saved, on the local thread.
     */
    public static void saveCategoryFilterAsync(final Context context, final JSONArray categoryFilter) {
        if (categoryFilter == null) {
            return;
        }
        LocalDataStore.postToLocalThread((new Runnable() {
            @Override
            public void run() {
                saveCategoryFilter(context, categoryFilter);
                new StringBuilder().append("   updated: ").append(categoryFilter.toString());
            }
        }));
    }

    /**
     * Saves the show's JSON as the current channel on the local thread. show must be non-null when
     * the Runnable runs, since getJson and getTitle are called on it there.
     */
    public static void saveChannelAsync(final Context context, final Show show) {
        LocalDataStore.postToLocalThread((new Runnable() {
            @Override
            public void run() {
                saveChannel(context, show.getJson());
                new StringBuilder().append("   updated: ").append(show.getTitle());
            }
        }));
    }

    /**
     * Returns the stored raw event log, or an empty array when the file does not parse or the key
     * is missing.
     */
    private static JSONArray getInterestEvents(Context context) {
        JSONArray interestEvents = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            JSONObject preferences = new JSONObject(json);
            interestEvents = preferences.getJSONArray("interestEvents");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interestEvents;
    }

    /**
     * Returns the computed "interest" list written by rebuildInterestPreferences, or an empty
     * array on any read failure.
     */
    public static JSONArray getInterests(Context context) {
        JSONArray interests = new JSONArray();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            JSONObject preferences = new JSONObject(json);
            interests = preferences.getJSONArray("interest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interests;
    }

    /**
     * Appends one log record per event object in events, tagged with the given action and with
     * today's day number, then rebuilds the interest list. Every event in one call shares the same
     * action and onDay.
     */
    public static void recordInterestEvents(final Context context, final JSONArray events, final String action) {
        LocalDataStore.postToLocalThread((new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("start updating interest events: ").append(events.toString()).append(", action: ").append(action);

                long secondsSinceEpoch = System.currentTimeMillis() / 1000;
                long firstLaunchTime = AppPrefs.getFirstLaunchTime(context);
                // Days are counted from first launch by integer division. For example, 200000
                // seconds after first launch gives 200000 / 86400 = 2, so the event is on day 2.
                int onDay = (int) ((secondsSinceEpoch - firstLaunchTime) / 86400);
                // A clock set before the first launch time would give a negative day. Clamping it
                // to 0 keeps every recorded onDay at 0 or above, which the decay step needs.
                onDay = Math.max(0, onDay);

                // If the file itself does not parse, the outer catch skips the whole update. The
                // events are then dropped rather than written to a fresh file.
                try {
                    String json = AppUtils.readInternalFile(context, preferencesFile);
                    JSONObject preferences = new JSONObject(json);
                    JSONArray interestEvents = preferences.optJSONArray("interestEvents");
                    if (interestEvents == null) {
                        interestEvents = new JSONArray();
                    }
                    // Only _id, country and ref are copied from each event. Entries that are not
                    // JSON objects are skipped.
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        if (event != null) {
                            try {
                                JSONObject interestEvent = new JSONObject();
                                interestEvent.put("_id", event.optString("_id"));
                                interestEvent.put("country", event.optString("country"));
                                interestEvent.put("ref", event.optString("ref"));
                                interestEvent.put("onDay", onDay);
                                interestEvent.put("action", action);
                                interestEvents.put(interestEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Keeps the log to the newest 1000 records by removing from the front, where
                    // the oldest were appended. For example, 1003 records lose their first three.
                    int kMaxInterestEvent = 1000;
                    while (interestEvents.length() > kMaxInterestEvent) {
                        interestEvents.remove(0);
                    }
                    // The trimmed log is not written here. rebuildInterestPreferences stores it
                    // under "interestEvents" together with the rebuilt "interest" list.
                    rebuildInterestPreferences(context, interestEvents);
                    new StringBuilder().append("   updated: ").append(interestEvents);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Recomputes the interest list from the stored log alone, so decayed counts reflect the
     * current day without recording a new event.
     */
    public static void rebuildInterests(Context context) {
        JSONArray interestEvents = getInterestEvents(context);
        rebuildInterestPreferences(context, interestEvents);
    }

    /**
     * Builds the interest list from scratch in three steps: followed interests marked positive,
     * then negative ones not also followed, then neutral ones first seen in the event log. It then
     * tallies every event onto its entry and writes both the list and the given log to the file.
     * It reads the clock and first launch time itself, so day numbers match recordInterestEvents.
     */
    public static void rebuildInterestPreferences(Context context, JSONArray interestEvents) {
        long secondsSinceEpoch = System.currentTimeMillis() / 1000;
        long firstLaunchTime = AppPrefs.getFirstLaunchTime(context);
        int currentDate = (int) ((secondsSinceEpoch - firstLaunchTime) / 86400);
        currentDate = Math.max(0, currentDate);

        JSONArray interestPrefs = new JSONArray();
        // The followed set comes from LocalDataStore, not from this file's "interest" key. That
        // key is output only and is rebuilt on every call.
        JSONArray interests = LocalDataStore.getInterests(context);
        JSONArray favorites = LocalDataStore.getFavorites(context);
        if (favorites != null) {
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject fav = favorites.optJSONObject(i);
                if (fav != null) {
                    ContentItem item = new Show(fav);
                    JSONObject meta = item.meta;
                    // Only favorites whose id starts with "interest" and whose meta has an
                    // "interests" array contribute. Each listed entry is added once, by _id, to
                    // the followed set.
                    if (item.id.startsWith("interest") && meta != null && meta.optJSONArray("interests") != null) {
                        JSONArray channels = meta.optJSONArray("interests");
                        for (int j = 0; j < channels.length(); j++) {
                            JSONObject channel = channels.optJSONObject(j);
                            if (channel != null) {
                                if (!containsInterest(channel, interests)) {
                                    interests.put(channel);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each followed interest becomes a "positive" entry with all eight counters at 0. Counters
        // always start from zero, because they are recomputed from the event log below.
        for (int i = 0; i < interests.length(); i++) {
            JSONObject interest = interests.optJSONObject(i);
            if (interest != null) {
                try {
                    JSONObject interestPref = new JSONObject();
                    interestPref.put("type", "interest");
                    interestPref.put("_id", interest.optString("_id"));
                    interestPref.put("country", interest.optString("country"));
                    interestPref.put("ref", interest.optString("ref"));
                    interestPref.put("follow", "positive");
                    interestPref.put("playCount", 0);
                    interestPref.put("pushOpenCount", 0);
                    interestPref.put("favoriteCount", 0);
                    interestPref.put("heartbeatCount", 0);
                    interestPref.put("decayedPlayCount", 0);
                    interestPref.put("decayedPushOpenCount", 0);
                    interestPref.put("decayedFavoriteCount", 0);
                    interestPref.put("decayedHeartbeatCount", 0);
                    interestPrefs.put(interestPref);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject interestsSettings = LocalDataStore.getInterestsSettings(context);
        JSONArray negativeInterests = interestsSettings.optJSONArray("negative");
        if (negativeInterests != null) {
            for (int i = 0; i < negativeInterests.length(); i++) {
                JSONObject interest = negativeInterests.optJSONObject(i);
                if (interest != null) {
                    // An _id that is both followed and marked negative stays positive. The
                    // negative entry is added only when the _id is absent from the followed set.
                    if (!containsInterest(interest, interests)) {
                        try {
                            JSONObject interestPref = new JSONObject();
                            interestPref.put("type", "interest");
                            interestPref.put("_id", interest.optString("_id"));
                            interestPref.put("country", interest.optString("country"));
                            interestPref.put("ref", interest.optString("ref"));
                            interestPref.put("follow", "negative");
                            interestPref.put("playCount", 0);
                            interestPref.put("pushOpenCount", 0);
                            interestPref.put("favoriteCount", 0);
                            interestPref.put("heartbeatCount", 0);
                            interestPref.put("decayedPlayCount", 0);
                            interestPref.put("decayedPushOpenCount", 0);
                            interestPref.put("decayedFavoriteCount", 0);
                            interestPref.put("decayedHeartbeatCount", 0);
                            interestPrefs.put(interestPref);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The cap is fixed before event-only entries are added, allowing at most 20 of them. For
        // example, 5 followed and 2 negative entries give a cap of 27, so up to 20 neutral entries
        // can follow.
        int maxInterestPrefs = 20 + interestPrefs.length();
        // Maps each _id to its index in interestPrefs, so each event finds its entry without a
        // scan. A repeated _id keeps the later index.
        HashMap<String, Integer> interestMap = new HashMap<String, Integer>();
        for (int i = 0; i < interestPrefs.length(); i++) {
            JSONObject interestPref = interestPrefs.optJSONObject(i);
            if (interestPref != null && interestPref.optString("_id") != null) {
                String _id = interestPref.optString("_id");
                interestMap.put(_id, i);
            }
        }

        for (int i = 0; i < interestEvents.length(); i++) {
            JSONObject interestEvent = interestEvents.optJSONObject(i);
            if (interestEvent != null && interestEvent.optString("_id") != null) {
                String _id = interestEvent.optString("_id");
                if (!interestMap.containsKey(_id)) {
                    // Events are read oldest first, so once the cap is reached, interests first
                    // seen in later events get no entry. Their events are then not counted.
                    if (interestPrefs.length() < maxInterestPrefs) {
                        try {
                            interestMap.put(_id, interestPrefs.length());
                            JSONObject interestPref = new JSONObject();
                            interestPref.put("type", "interest");
                            interestPref.put("_id", interestEvent.optString("_id"));
                            interestPref.put("country", interestEvent.optString("country"));
                            interestPref.put("ref", interestEvent.optString("ref"));
                            interestPref.put("follow", "neutral");
                            interestPref.put("playCount", 0);
                            interestPref.put("pushOpenCount", 0);
                            interestPref.put("favoriteCount", 0);
                            interestPref.put("heartbeatCount", 0);
                            interestPref.put("decayedPlayCount", 0);
                            interestPref.put("decayedPushOpenCount", 0);
                            interestPref.put("decayedFavoriteCount", 0);
                            interestPref.put("decayedHeartbeatCount", 0);
                            interestPrefs.put(interestPref);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (interestMap.containsKey(_id)) {
                    JSONObject interestPref = interestPrefs.optJSONObject(interestMap.get(_id));
                    // Confirms that the entry at the mapped index carries this _id before changing
                    // its counters.
                    if (interestPref != null && interestPref.optString("_id").equals(_id)) {
                        try {
                            String action = interestEvent.optString("action");
                            // A record without onDay reads as -1. It still raises the plain count,
                            // but the checks below keep it out of the decayed sums.
                            int onDay = interestEvent.optInt("onDay", -1);
                            // recent events weigh more: 1 / (days since the event + 1)
                            long daysSince = currentDate + 1 - onDay;
                            // For example, with currentDate 10, an event on day 7 gives daysSince
                            // 4 and adds 0.25. An event on day 10 adds 0.5, and a same-day event
                            // on day 0 adds 1.0.
                            double decayedValue = 1.0 / daysSince;

                            // Only the four actions play, pushOpen, favorite and heartbeat are
                            // counted. Any other action string leaves the entry unchanged.
                            if (action.equals("play")) {
                                int count = interestPref.optInt("playCount");
                                interestPref.put("playCount", ++count);
                                if (onDay >= 0) {
                                    double v = interestPref.optDouble("decayedPlayCount");
                                    interestPref.put("decayedPlayCount", v + decayedValue);
                                }
                            } else if (action.equals("pushOpen")) {
                                int count = interestPref.optInt("pushOpenCount");
                                interestPref.put("pushOpenCount", ++count);
                                if (onDay >= 0) {
                                    double v = interestPref.optDouble("decayedPushOpenCount");
                                    interestPref.put("decayedPushOpenCount", v + decayedValue);
                                }
                            } else if (action.equals("favorite")) {
                                int count = interestPref.optInt("favoriteCount");
                                interestPref.put("favoriteCount", ++count);
                                if (onDay >= 0) {
                                    double v = interestPref.optDouble("decayedFavoriteCount");
                                    interestPref.put("decayedFavoriteCount", v + decayedValue);
                                }
                            } else if (action.equals("heartbeat")) {
                                int count = interestPref.optInt("heartbeatCount");
                                interestPref.put("heartbeatCount", ++count);
                                if (onDay >= 0) {
                                    double v = interestPref.optDouble("decayedHeartbeatCount");
                                    interestPref.put("decayedHeartbeatCount", v + decayedValue);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The file is read again just before writing, so keys written since the start of this
        // method, such as "category" or "channel", are kept.
        JSONObject preferences = new JSONObject();
        try {
            String json = AppUtils.readInternalFile(context, preferencesFile);
            preferences = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            preferences.put("interest", interestPrefs);
            preferences.put("interestEvents", interestEvents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.writeInternalFile(context, preferencesFile, preferences.toString());
        new StringBuilder().append("   interest events: ").append(interestEvents);
        for (int i = 0; i < interestPrefs.length(); i++) {
            new StringBuilder().append("   interest preferences[").append(i).append("]: ").append(interestPrefs.optJSONObject(i));
        }
    }

    /**
     * Compares by _id only, scanning the list in order. A null list means no match.
     */
    private static boolean containsInterest(JSONObject interest, JSONArray interests) {
        if (interests != null) {
            for (int i = 0; i < interests.length(); i++) {
                JSONObject _interest = interests.optJSONObject(i);
                if (_interest != null) {
                    if (_interest.optString("_id").equals(interest.optString("_id"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Assembles the profile in a fixed order: saved channel, up to three filtered categories,
     * interests, the last ten played channels, played videos, the ignoredItems entry, and then zip
     * code, region state, prefecture codes, gender and birth year. The ignoredItems entry is
     * always present, even when empty.
     */
    public static JSONArray buildUserProfile(Context context) {
        JSONArray userProfile = new JSONArray();
        // When no channel is saved, the latest recent channel from LocalDataStore is used. If
        // neither exists, no channel entry is added.
        JSONObject channel = getChannel(context);
        if (channel.length() == 0) {
            Show show = LocalDataStore.getLatestRecentChannel(context);
            if (show != null) {
                channel = show.getJson();
            }
        }

        if (channel.length() != 0) {
            // Only the type and _id of the channel are sent, not its full stored JSON.
            JSONObject preference = new JSONObject();
            try {
                preference.put("type", channel.optString("type"));
                preference.put("_id", channel.optString("_id"));
                userProfile.put(preference);
                new StringBuilder().append("   channel: ").append(preference.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Filtered categories are added as stored, with their type, vectorId, ref and score.
        JSONArray categories = getCategories(context, true);
        if (categories.length() != 0) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                if (category != null) {
                    userProfile.put(category);
                    new StringBuilder().append("   category: ").append(category.toString());
                }
            }
        }

        JSONArray interests = getInterests(context);
        for (int i = 0; i < interests.length(); i++) {
            JSONObject interest = interests.optJSONObject(i);
            if (interest != null) {
                userProfile.put(interest);
                new StringBuilder().append("   interest: ").append(interest.toString());
            }
        }

        JSONObject history = LocalDataStore.getHistory(context);
        JSONArray playedChannels = history.optJSONArray("recentPlayedChannels");
        if (playedChannels != null) {
            // Walks from the newest entry backwards over at most ten positions. With fewer than
            // ten entries, the negative indices give null from optJSONObject and are skipped.
            for (int i = playedChannels.length() - 1; i >= playedChannels.length() - 10; i--) {
                JSONObject playedChannel = playedChannels.optJSONObject(i);
                if (playedChannel != null) {
                    try {
                        JSONObject preference = new JSONObject();
                        preference.put("type", "playedChannel");
                        preference.put("_id", playedChannel.optString("_id"));
                        long time = playedChannel.optLong("time");
                        // The history time is divided by 1000, so playedTime is in seconds. For
                        // example, 5500 becomes 5.
                        preference.put("playedTime", time / 1000);
                        userProfile.put(preference);
                        new StringBuilder().append("   playedChannel: ").append(preference.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JSONArray playedYoutubeVideos = history.optJSONArray("recentPlayedYoutubeVideos");
        if (playedYoutubeVideos != null) {
            for (int i = 0; i < playedYoutubeVideos.length(); i++) {
                JSONObject playedYoutubeVideo = playedYoutubeVideos.optJSONObject(i);
                if (playedYoutubeVideo != null) {
                    userProfile.put(playedYoutubeVideo);
                    new StringBuilder().append("   playedYoutubeVideo: ").append(playedYoutubeVideo.toString());
                }
            }
        }

        // context must be a MainPage, because the cast reads its currentTabIndex. The browsed and
        // displayed cards are looked up only for that tab's name.
        String tabName = AppUtils.getTabName(((MainPage) context).currentTabIndex);
        JSONArray ignoredItems = new JSONArray();
        // Every card browsed on this tab is ignored, with no time check.
        JSONObject recentBrowsedCards = history.optJSONObject("recentBrowsedCards");
        if (recentBrowsedCards != null) {
            JSONArray tabBrowsedCards = recentBrowsedCards.optJSONArray(tabName);
            if (tabBrowsedCards != null) {
                for (int i = 0; i < tabBrowsedCards.length(); i++) {
                    JSONObject tabBrowsedCard = tabBrowsedCards.optJSONObject(i);
                    if (tabBrowsedCard != null) {
                        ignoredItems.put(tabBrowsedCard);
                    }
                }
            }
        }
        JSONObject recentDisplayCards = history.optJSONObject("recentDisplayCards");
        if (recentDisplayCards != null) {
            JSONArray tabDisplayCards = recentDisplayCards.optJSONArray(tabName);
            if (tabDisplayCards != null) {
                for (int i = 0; i < tabDisplayCards.length(); i++) {
                    JSONObject tabDisplayCard = tabDisplayCards.optJSONObject(i);
                    if (tabDisplayCard != null) {
                        // A displayed card is ignored only until its ignoredEndTime in
                        // milliseconds. A card without one reads as -1, so it is never included.
                        long ignoredEndTime = tabDisplayCard.optLong("ignoredEndTime", -1);
                        long nextTime = System.currentTimeMillis();
                        if (nextTime <= ignoredEndTime) {
                            ignoredItems.put(tabDisplayCard);
                        }
                    }
                }
            }
        }
        new StringBuilder().append("   ignoredItems: ").append(ignoredItems);
        // A single entry carries all ignored cards in its "items" array.
        try {
            JSONObject preference = new JSONObject();
            preference.put("type", "ignoredItems");
            preference.put("items", ignoredItems);
            userProfile.put(preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The zip code is added only when it is non-empty.
        String userZipCode = AppPrefs.getUserZipCode(context);
        JSONObject preference = new JSONObject();
        if (userZipCode != null && !userZipCode.equals("")) {
            try {
                preference.put("type", "regionZipCode");
                preference.put("value", userZipCode);
                userProfile.put(preference);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject userGeolocation = AppPrefs.getGeolocation(context);
        try {
            // getString throws when "region_code" is absent. The catch then skips only the state
            // entry, and the later entries are still added.
            String regionState = userGeolocation.getString("region_code");
            if (regionState != null) {
                if (!regionState.isEmpty()) {
                    preference = new JSONObject();
                    preference.put("type", "regionState");
                    preference.put("value", regionState);
                    userProfile.put(preference);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each prefecture code the user chose is added in order. The code from
        // AppUtils.getJpPrefectureCode is added afterwards only if it starts with "JP-" and is not
        // already among the user's codes, so the same value never appears twice.
        String jpPrefectureCode = AppUtils.getJpPrefectureCode(context);
        List<String> userPrefectureCodes = AppPrefs.getUserPrefectureCodes(context);
        boolean jpPrefectureCodeAlreadyAdded = false;
        if (userPrefectureCodes != null && userPrefectureCodes.size() != 0) {
            try {
                for (String code : userPrefectureCodes) {
                    preference = new JSONObject();
                    preference.put("type", "regionPrefectureCode");
                    preference.put("value", code);
                    userProfile.put(preference);
                    if (code.equals(jpPrefectureCode)) {
                        jpPrefectureCodeAlreadyAdded = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jpPrefectureCode.startsWith("JP-")) {
            if (!jpPrefectureCodeAlreadyAdded) {
                try {
                    preference = new JSONObject();
                    preference.put("type", "regionPrefectureCode");
                    preference.put("value", jpPrefectureCode);
                    userProfile.put(preference);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Gender and birth year are each added only when non-empty, and their values are sent as
        // stored strings.
        String userGender = AppPrefs.getUserGender(context);
        preference = new JSONObject();
        if (userGender != null && !userGender.equals("")) {
            try {
                preference.put("type", "userGender");
                preference.put("value", userGender);
                userProfile.put(preference);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String userBirthYear = AppPrefs.getUserBirthYear(context);
        preference = new JSONObject();
        if (userBirthYear != null && !userBirthYear.equals("")) {
            try {
                preference.put("type", "userBirthYear");
                preference.put("value", userBirthYear);
                userProfile.put(preference);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userProfile;
    }
}
