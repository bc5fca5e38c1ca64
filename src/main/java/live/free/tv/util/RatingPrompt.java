/*
 * Decides when to show the app-rating prompt and keeps its JSON data in two internal files: one of
 * thresholds and one recording the last prompt. Usage counters live in AppPrefs and are bumped by
 * the increment methods. saveRatingState snapshots those counters together with the time and
 * session, so that shouldShowRatingForPlayer can measure growth since the snapshot. When a
 * condition fires, its name is written to the state file before true is returned. The Async
 * variants run the same writes on LocalDataStore's local thread.
 */
package live.free.tv.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import live.free.tv.classes.VideoMeta;

public final class RatingPrompt {
    /**
     * Thresholds read by shouldShowRatingForPlayer. Each key read there falls back to a default
     * when absent, so an empty object still works.
     */
    private static String settingsFile = "freetv_rating_settings.json";
    /**
     * Holds the last snapshot plus the name of the condition that fired. Both save methods load
     * this object, change some keys and rewrite it whole.
     */
    private static String conditionFile = "freetv_last_rating_condition.json";

    /**
     * If the file content does not parse as a JSON object, the exception is printed and an empty
     * object is returned, so readers use their defaults.
     */
    public static JSONObject loadRatingSettings(Context context) {
        JSONObject configs = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, settingsFile));
        } catch (JSONException error) {
            error.printStackTrace();
            return configs;
        }
    }

    public static void saveRatingSettings(Context context, JSONObject input) {
        // A null input is stored as an empty object so the next load still parses.
        if (input == null) {
            input = new JSONObject();
        }
        AppUtils.writeInternalFile(context, settingsFile, input.toString());
    }

    /**
     * The write runs later on LocalDataStore's thread. input is serialized only then, so changes
     * the caller makes before it runs end up in the file.
     */
    public static void saveRatingSettingsAsync(final Context context, final JSONObject input) {
        LocalDataStore.postToLocalThread(new Runnable() {
            @Override
            public final void run() {
                saveRatingSettings(context, input);
            }
        });
    }

    /**
     * Same fallback as loadRatingSettings: a parse failure yields an empty object, which reads as
     * never rated and never shown.
     */
    public static JSONObject loadRatingState(Context context) {
        JSONObject configs = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, conditionFile));
        } catch (JSONException error) {
            error.printStackTrace();
            return configs;
        }
    }

    /**
     * Loads and rewrites the whole state object so the snapshot keys stay; only "condition"
     * changes. A failed put still rewrites the loaded state.
     */
    private static void saveRatingCondition(Context context, String input) {
        JSONObject configs = loadRatingState(context);
        try {
            configs.put("condition", input);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        AppUtils.writeInternalFile(context, conditionFile, configs.toString());
    }

    /**
     * input is the rated flag. Records the current time, session count and all four AppPrefs
     * counters, so later checks measure growth from this moment. Existing keys such as "condition"
     * are kept.
     */
    public static void saveRatingState(Context context, boolean input) {
        JSONObject configs = loadRatingState(context);
        try {
            configs.put("rated", input);
            configs.put("time", System.currentTimeMillis());
            configs.put("session", AppPrefs.getSessionCount(context));
            // shouldShowRatingForPlayer compares the stored version with this same constant. A
            // rated state whose stored version differs is evaluated again.
            configs.put("version", 869);
            configs.put("playedMinute", AppPrefs.getAccumulatedPlayedMinute(context));
            configs.put("playedEpisodeCount", AppPrefs.getAccumulatedPlayedEpisodeCount(context));
            configs.put("historyPlayedMinute", AppPrefs.getAccumulatedHistoryPlayedMinute(context));
            configs.put("pushOpenCount", AppPrefs.getAccumulatedPushOpenCount(context));
        } catch (JSONException error) {
            error.printStackTrace();
        }
        AppUtils.writeInternalFile(context, conditionFile, configs.toString());
    }

    public static void saveRatingStateAsync(final Context context, final boolean input) {
        LocalDataStore.postToLocalThread(new Runnable() {
            @Override
            public final void run() {
                saveRatingState(context, input);
            }
        });
    }

    /**
     * Each call adds one to the running total that saveRatingState snapshots as playedMinute.
     */
    public static void incrementPlayedMinute(Context context) {
        AppPrefs.setAccumulatedPlayedMinute(context, AppPrefs.getAccumulatedPlayedMinute(context) + 1);
    }

    /**
     * Each call adds one episode to the total snapshotted as playedEpisodeCount.
     */
    public static void incrementPlayedEpisodeCount(Context context) {
        AppPrefs.setAccumulatedPlayedEpisodeCount(context, AppPrefs.getAccumulatedPlayedEpisodeCount(context) + 1);
    }

    /**
     * Each call adds one to the history minute total, snapshotted as historyPlayedMinute.
     */
    public static void incrementHistoryPlayedMinute(Context context) {
        AppPrefs.setAccumulatedHistoryPlayedMinute(context, AppPrefs.getAccumulatedHistoryPlayedMinute(context) + 1);
    }

    /**
     * Without player context, a null meta and time -1 skip the open-time gate, and every condition
     * that needs meta is skipped.
     */
    public static boolean shouldShowRating(Context context) {
        return shouldShowRatingForPlayer(context, null, -1L);
    }

    /**
     * Runs a chain of gates, returning false at the first that fails: no recorded store visit, no
     * recent crash, enough player-open time, enough time since first launch, and reshowTime
     * elapsed since the last snapshot. It then walks the configured conditions in order and
     * returns true for the first whose counter grew enough, after saving that condition's name.
     */
    public static boolean shouldShowRatingForPlayer(Context context, VideoMeta meta, long time) {
        // Any nonzero last-go-to-store version blocks the prompt permanently.
        if (AppPrefs.getLastGoToStoreVersion(context) != 0) {
            return false;
        }
        int latestSession = AppPrefs.getSessionCount(context);
        int lastCrashedSession = AppPrefs.getLastCrashedSession(context);
        // -1 means no recorded crash. Otherwise more than three sessions must have passed: a crash
        // at session 10 blocks sessions 10 to 13, and session 14 passes.
        if (!(lastCrashedSession == -1 || latestSession - lastCrashedSession > 3)) {
            return false;
        }
        JSONObject settings = loadRatingSettings(context);
        // Checked only with a meta and a real time. time must reach playerOpenTimeThreshold
        // (default 60), so 45 fails and 60 passes.
        if (!(meta == null || time == -1 || time >= settings.optLong("playerOpenTimeThreshold", 60))) {
            return false;
        }
        // Both settings are in seconds and are converted to milliseconds. showTime defaults to 0
        // (no wait) and reshowTime to 86400 s, one day.
        long showTime = settings.optLong("showTime") * 1000;
        long reshowTime = settings.optLong("reshowTime", 86400) * 1000;
        long timestamp = System.currentTimeMillis();
        // First launch time is stored in seconds, so it is scaled too. With showTime 3600, the
        // prompt stays blocked for the first hour after first launch.
        if (timestamp - AppPrefs.getFirstLaunchTime(context) * 1000 < showTime) {
            return false;
        }
        JSONObject state = loadRatingState(context);
        // Missing keys read as false or 0; a time of 0 means no snapshot has been saved yet.
        boolean rated = state.optBoolean("rated");
        long lastTime = state.optLong("time");
        int lastSession = state.optInt("session");
        int lastVersion = state.optInt("version");
        int lastPlayedMinute = state.optInt("playedMinute");
        int lastPlayedEpisodeCount = state.optInt("playedEpisodeCount");
        int lastHistoryPlayedMinute = state.optInt("historyPlayedMinute");
        int lastPushOpenCount = state.optInt("pushOpenCount");
        // Proceeds only when there is no snapshot or reshowTime has passed. With the one-day
        // default, a snapshot 20 hours old returns false.
        if (lastTime == 0 || timestamp - lastTime >= reshowTime) {
            // Installs first launched before version 324 have no stored session; record the current one.
            if (lastSession == 0 && AppPrefs.getFirstLaunchVersion(context) < 324) {
                // The snapshot is written asynchronously, so lastSession is set locally to keep
                // this check consistent with it.
                saveRatingStateAsync(context, false);
                lastSession = latestSession;
            }
            // A user who has rated is evaluated again only after the stored version differs from
            // the current constant.
            if (!rated || lastVersion != 869) {
                JSONArray conditions = settings.optJSONArray("conditions");
                // With no configured list, only the session rule applies.
                if (conditions == null) {
                    conditions = new JSONArray();
                    conditions.put("session");
                }
                // Conditions are tried in list order. The first that fires wins, and the rest are
                // not checked.
                for (int k = 0; k < conditions.length(); k++) {
                    String item = conditions.optString(k);
                    if (item.equals("session")) {
                        // After rating: sessions since the snapshot must reach "upgrade" (50).
                        // With no snapshot session: the total must reach "first" (5). Otherwise
                        // sessions since the snapshot must reach "reshow" (20). For example, a
                        // snapshot at 30 fails at session 49 and fires at 50 under reshow.
                        if (rated) {
                            if (latestSession - lastSession >= settings.optInt("upgrade", 50)) {
                                saveRatingCondition(context, "session");
                                return true;
                            }
                        } else if (lastSession == 0) {
                            if (latestSession >= settings.optInt("first", 5)) {
                                saveRatingCondition(context, "session");
                                return true;
                            }
                        } else if (latestSession - lastSession >= settings.optInt("reshow", 20)) {
                            saveRatingCondition(context, "session");
                            return true;
                        }
                    } else if (item.equals("playedMinute")) {
                        // Player-only rule on total played minutes, following the same
                        // after-rating, first and reshow pattern with defaults 30, 10 and 20.
                        if (meta != null) {
                            int intValue = AppPrefs.getAccumulatedPlayedMinute(context);
                            if (rated) {
                                if (intValue - lastPlayedMinute >= settings.optInt("upgradePlayedMinute", 30)) {
                                    saveRatingCondition(context, "playedMinute");
                                    return true;
                                }
                            } else if (lastPlayedMinute == 0) {
                                if (intValue >= settings.optInt("firstPlayedMinute", 10)) {
                                    saveRatingCondition(context, "playedMinute");
                                    return true;
                                }
                            } else if (intValue - lastPlayedMinute >= settings.optInt("reshowPlayedMinute", 20)) {
                                saveRatingCondition(context, "playedMinute");
                                return true;
                            }
                        } else {
                            continue;
                        }
                    } else if (item.equals("playedMinuteClosedFromHistory")) {
                        // Fires only when meta's origin is "history". It reuses the total played
                        // minutes and playedMinute thresholds but records its own condition name.
                        if (!(meta == null || !meta.getOrigin().equals("history"))) {
                            int intValue2 = AppPrefs.getAccumulatedPlayedMinute(context);
                            if (rated) {
                                if (intValue2 - lastPlayedMinute >= settings.optInt("upgradePlayedMinute", 30)) {
                                    saveRatingCondition(context, "playedMinuteClosedFromHistory");
                                    return true;
                                }
                            } else if (lastPlayedMinute == 0) {
                                if (intValue2 >= settings.optInt("firstPlayedMinute", 10)) {
                                    saveRatingCondition(context, "playedMinuteClosedFromHistory");
                                    return true;
                                }
                            } else if (intValue2 - lastPlayedMinute >= settings.optInt("reshowPlayedMinute", 20)) {
                                saveRatingCondition(context, "playedMinuteClosedFromHistory");
                                return true;
                            }
                        } else {
                            continue;
                        }
                    } else if (item.equals("playedEpisodeCount")) {
                        // Episode counts, with defaults of 15 after rating, 5 the first time and
                        // 10 to reshow.
                        if (meta != null) {
                            int intValue3 = AppPrefs.getAccumulatedPlayedEpisodeCount(context);
                            if (rated) {
                                if (intValue3 - lastPlayedEpisodeCount >= settings.optInt("upgradePlayedEpisodeCount", 15)) {
                                    saveRatingCondition(context, "playedEpisodeCount");
                                    return true;
                                }
                            } else if (lastPlayedEpisodeCount == 0) {
                                if (intValue3 >= settings.optInt("firstPlayedEpisodeCount", 5)) {
                                    saveRatingCondition(context, "playedEpisodeCount");
                                    return true;
                                }
                            } else if (intValue3 - lastPlayedEpisodeCount >= settings.optInt("reshowPlayedEpisodeCount", 10)) {
                                saveRatingCondition(context, "playedEpisodeCount");
                                return true;
                            }
                        } else {
                            continue;
                        }
                    } else if (item.equals("historyPlayedMinute")) {
                        // Compares the history-only minute total, with defaults of 30 after
                        // rating, 10 the first time and 20 to reshow.
                        if (meta != null) {
                            int intValue4 = AppPrefs.getAccumulatedHistoryPlayedMinute(context);
                            if (rated) {
                                if (intValue4 - lastHistoryPlayedMinute >= settings.optInt("upgradeHistoryPlayedMinute", 30)) {
                                    saveRatingCondition(context, "historyPlayedMinute");
                                    return true;
                                }
                            } else if (lastHistoryPlayedMinute == 0) {
                                if (intValue4 >= settings.optInt("firstHistoryPlayedMinute", 10)) {
                                    saveRatingCondition(context, "historyPlayedMinute");
                                    return true;
                                }
                            } else if (intValue4 - lastHistoryPlayedMinute >= settings.optInt("reshowHistoryPlayedMinute", 20)) {
                                saveRatingCondition(context, "historyPlayedMinute");
                                return true;
                            }
                        } else {
                            continue;
                        }
                    } else if (item.equals("pushOpenCount")) {
                        // Push opens are checked even without a meta, with defaults of 15 after
                        // rating, 5 the first time and 10 to reshow.
                        int intValue5 = AppPrefs.getAccumulatedPushOpenCount(context);
                        if (rated) {
                            if (intValue5 - lastPushOpenCount >= settings.optInt("upgradePushOpenCount", 15)) {
                                saveRatingCondition(context, "pushOpenCount");
                                return true;
                            }
                        } else if (lastPushOpenCount == 0) {
                            if (intValue5 >= settings.optInt("firstPushOpenCount", 5)) {
                                saveRatingCondition(context, "pushOpenCount");
                                return true;
                            }
                        } else if (intValue5 - lastPushOpenCount >= settings.optInt("reshowPushOpenCount", 10)) {
                            saveRatingCondition(context, "pushOpenCount");
                            return true;
                        } else {
                            continue;
                        }
                    } else {
                        // Unrecognized condition names are ignored.
                        continue;
                    }
                }
                // No configured condition fired.
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds one to the web browse total. saveRatingState does not snapshot this counter.
     */
    public static void incrementWebBrowseCount(Context context) {
        AppPrefs.setAccumulatedWebBrowseCount(context, AppPrefs.getAccumulatedWebBrowseCount(context) + 1);
    }
}
