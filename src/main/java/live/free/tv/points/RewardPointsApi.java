/*
 * Static helpers that talk to the reward-points backend through ApiClient. Each one builds a URL
 * with a funcs selector, sends one request and handles the reply in an ApiCallback. The callback
 * parses the JSON under the key named by the function and writes balances, mission counts, history
 * or campaign info into PointsStore or AppPrefs. It may then show a dialog or snackbar, move
 * scheduled reward pushes in PushManager and log a TvAnalytics event. The only state they share is
 * the check-in throttle timestamp. checkIn ends, on every path, in fetchCampaignInfo, so stored
 * campaign info is refreshed after each check-in attempt.
 */
package live.free.tv.points;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.balloon.SnackbarHelper;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.push.PushManager;
import live.free.tv.services.events.PointsUpdatedEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;
import live.free.tv.points.dialogs.CheckInDialog;
import live.free.tv.points.dialogs.CheckInWithProgressBarDialog;
import live.free.tv.points.dialogs.PointInsufficientDialog;
import live.free.tv.points.dialogs.RedeemSuccessDialog;
import live.free.tv.points.dialogs.ResponseDialog;
import live.free.tv.points.dialogs.SomethingWrongDialog;
import live.free.tv.points.dialogs.UnusualTrafficDialog;

import okhttp3.Response;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every method is static, and each public method issues a single request
 * whose follow-up work happens entirely inside its callback. Callers get nothing back and see
 * results only through PointsStore, AppPrefs, dialogs, snackbars, pushes or a PointsUpdatedEvent.
 */
public final class RewardPointsApi {
    /**
     * Starts at 0, so the first checkIn in a process always passes the 180,000 ms window, since
     * currentTimeMillis is far larger. Being static, it lasts for the process lifetime, shared
     * across all callers.
     */
    private static long lastCheckInTime;

    /**
     * Call the backend api to claim the reward of the claim-reward action.
     *
     * @param context the calling context
     */
    public static void claimPointsReward(final Context context) {
        // The rewardPoints function is shared by onboarding, check-in, daily watch and limited
        // reward calls; the "action" parameter is what tells them apart.
        String url = ApiClient.buildBaseUrl(context) + "&funcs=rewardPoints";
        Map<String, Object> params = new HashMap<>();
        // The device's unique uuid from AppPrefs is sent as the plain "target" value.
        params.put("target", AppPrefs.getUniqueUuid(context));
        params.put("action", PointsStore.gcc2025OnboardingKey);

        ApiClient.getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                // The base ApiCallback handling runs first, before any parsing here.
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // The HTTP status is recorded before parsing, so even a parsingError event carries
                // it.
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("action", PointsStore.gcc2025OnboardingKey);

                try {
                    // getJSONObject throws JSONException when a key is missing, so a body without
                    // "rewardPoints" or "result" ends in the parsingError branch instead of a
                    // NullPointerException.
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("rewardPoints");
                    JSONObject resultObj = obj.getJSONObject("result");
                    // optBoolean yields false when "success" is absent or not a boolean, which
                    // sends such replies to the failure branch.
                    if (resultObj.optBoolean("success")) {
                        // Save action done, count
                        PointsStore.getInstance().saveMissionStatus(
                                context,
                                PointsStore.gcc2025OnboardingKey,
                                1 /* count */
                        );
                        // Save the latest reward
                        JSONArray rewards = obj.getJSONArray("rewards");
                        // With an empty rewards array the mission count is still saved and
                        // "success" still logged, but the balance is not touched and no currency,
                        // amount or balance fields go into analytics.
                        if (rewards.length() > 0) {
                            // Only the last entry is treated as the latest; for rewards
                            // [{balance:100},{balance:120}] the stored balance becomes 120.
                            JSONObject lastReward = rewards.getJSONObject(rewards.length() - 1);
                            String latestCurrency = lastReward.optString("currency");
                            // optLong and optString give 0 and "" for missing fields, and those
                            // defaults are what get saved.
                            long latestBalance = lastReward.optLong("balance");
                            long latestAmount = lastReward.optLong("amount");
                            PointsStore.getInstance().saveCurrentBalance(
                                    context,
                                    latestCurrency,
                                    latestBalance
                            );
                            analyticsParams.put("currency", latestCurrency);
                            analyticsParams.put("amount", latestAmount);
                            analyticsParams.put("balance", latestBalance);
                        }
                        analyticsParams.put("resultStatus", "success");
                    } else {
                        analyticsParams.put("resultStatus", "failure");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure part-way through may already have saved the mission status
                    // before the exception, and the event is still logged below.
                    analyticsParams.put("resultStatus", "parsingError");
                }
                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                super.reportFailure(call, response, responseText, t);
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // On a network-level failure there is no Response, so 0 is logged in place of an
                // HTTP status code.
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("action", PointsStore.gcc2025OnboardingKey);
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }
        });
    }

    /**
     * Call for the backend API on user's check-in.
     *
     * @param context an Activity, used to show the check-in dialog.
     */
    public static void checkIn(final Context context) {
        // Allow one check-in request per 3 minutes; otherwise only refresh the campaign info.
        long now = System.currentTimeMillis();
        // Example: a check-in at 1,000,000 ms followed by one at 1,100,000 ms gives a difference
        // of 100,000, which is under 180,000, so the second call only refreshes campaign info.
        if ((now - lastCheckInTime) < 180_000) {
            // Throttled calls produce no dialog, analytics event or first-time flag change; only
            // the campaign info refresh happens.
            fetchCampaignInfo(context, "gcc2025");
            return;
        }
        // The timestamp is set before the request is sent, so a failed or unparsable check-in also
        // blocks another attempt for three minutes.
        lastCheckInTime = now;

        // Send check-in to Server side.
        String url = ApiClient.buildBaseUrl(context) + "&funcs=rewardPoints";
        Map<String, Object> params = new HashMap<>();
        params.put("target", AppPrefs.getUniqueUuid(context));
        // The daily check-in key is used both as the request action and as the PointsStore mission
        // and timestamp key.
        params.put("action", PointsStore.gcc2025DailyCheckInKey);

        ApiClient.getWithParams(url, params, new ApiCallback(context, true) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("action", PointsStore.gcc2025DailyCheckInKey);

                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("rewardPoints");
                    JSONObject resultObj = obj.getJSONObject("result");

                    if (resultObj.optBoolean("success")) {
                        // Save action done, count
                        int onDay = resultObj.optInt("onDay");
                        PointsStore.getInstance().saveMissionStatus(
                                context,
                                PointsStore.gcc2025DailyCheckInKey,
                                onDay
                        );

                        // Save the latest reward
                        JSONArray rewards = obj.getJSONArray("rewards");
                        // An empty rewards array skips the timestamp, the balance update and any
                        // dialog, yet the push changes and the "success" status below still run.
                        if (rewards.length() > 0) {
                            JSONObject lastReward = rewards.getJSONObject(rewards.length() - 1);
                            String latestCurrency = lastReward.optString("currency");
                            long latestBalance = lastReward.optLong("balance");
                            long latestAmount = lastReward.optLong("amount");
                            // Update the Balance
                            PointsStore.getInstance().saveCurrentBalance(
                                    context,
                                    latestCurrency,
                                    latestBalance
                            );

                            // Update the "done" flag
                            PointsStore.getInstance().recordTimestamp(
                                    context,
                                    PointsStore.gcc2025DailyCheckInKey
                            );

                            // Choose the check-in dialog style from the campaign settings.
                            JSONObject styleConfig = AppPrefs.getRewardCampaignSettings(context);
                            // optString returns "" when the style is unset, so equals is safe and
                            // any value other than "withProgressBar" shows CheckInDialog. In the
                            // progress-bar path the dialog animates from the balance stored at the
                            // previous check-in, and then balance minus amount is stored for the
                            // next one. Example: a reply with balance 150 and amount 10 stores
                            // 140; if 130 had been stored before, the dialog goes from 130 to 150.
                            if (styleConfig.optString("checkInDialogStyle")
                                    .equals("withProgressBar")) {
                                // Read Last Day Balance ...
                                long lastDayBalance = PointsStore.getInstance().getBalance(
                                        context,
                                        latestCurrency,
                                        "lastDayBalance"
                                );
                                /* Now save Last Day Balance, will be used at next time of Checked-in
                                    (now current day's Balance - earned) = (last day's Balance)
                                 */
                                long lastDayBalanceFuture = latestBalance - latestAmount;
                                // Save it now ...
                                PointsStore.getInstance().saveBalanceEntry(
                                        context,
                                        latestCurrency,
                                        lastDayBalanceFuture,
                                        "lastDayBalance"
                                );

                                // Now create a CheckInWithProgressBarDialog.
                                new CheckInWithProgressBarDialog(
                                        context,
                                        lastDayBalance,
                                        latestBalance
                                ).show();
                            } else {
                                // Pop up a Congratulations Dialog.
                                new CheckInDialog(context, onDay, latestAmount).show();
                            }

                            // These analytics fields are added only when a reward entry exists;
                            // the amount is read again from the same entry, so it equals
                            // latestAmount.
                            analyticsParams.put("currency", latestCurrency);
                            analyticsParams.put("amount", lastReward.optLong("amount"));
                            analyticsParams.put("balance", latestBalance);
                        }

                        // If successful, schedule or cancel a PUSH notification.
                        PushManager.getInstance().cancelRewardNotification(
                                context,
                                105
                        );

                        // After any successful check-in, the push with id 105 is cancelled. Only
                        // if PointsStore reports no pending tasks is id 106 scheduled for 7 PM
                        // today; otherwise no new push is scheduled here.
                        if (PointsStore.getInstance().getPendingTasks(context).isEmpty()) {
                            PushManager.getInstance().scheduleRewardNotification(
                                    context,
                                    106,
                                    AppUtils.getTodaySevenPmMillis()
                            );
                        }

                        // "success" depends only on the result flag, not on whether a reward entry
                        // was present.
                        analyticsParams.put("resultStatus", "success");

                    } else {
                        analyticsParams.put("resultStatus", "failure");
                    }
                } catch (JSONException e) {
                    // A parsing error still falls through to clearing the first-time flag and
                    // refreshing campaign info below.
                    analyticsParams.put("resultStatus", "parsingError");
                    e.printStackTrace();
                }

                // Runs after every successful HTTP reply, whether the result was success, failure
                // or a parsing error, so the first-time check-in flag is cleared once any reply
                // arrives.
                AppPrefs.clearFirstTimeCheckIn(context);
                // Refresh the campaign info from the Server.
                fetchCampaignInfo(context, "gcc2025");
                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                // Unlike reportSuccess, a failed request does not clear the first-time check-in
                // flag.
                super.reportFailure(call, response, responseText, t);
                // On failure, refresh the campaign info from the Server.
                fetchCampaignInfo(context, "gcc2025");
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // No Response on a network failure, so 0 is logged as the status code.
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("action", PointsStore.gcc2025DailyCheckInKey);
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }
        });
    }

    /**
     * Call for the backend API on Daily Watch's success.
     * @param context an Activity, used to show the reward snackbar.
     */
    public static void claimDailyWatchReward(final Context context) {
        String url = ApiClient.buildBaseUrl(context) + "&funcs=rewardPoints";
        Map<String, Object> params = new HashMap<>();
        params.put("target", AppPrefs.getUniqueUuid(context));
        // The daily-watch key is both the request action and the PointsStore mission key under
        // which the server's dailyWatchCount is saved.
        params.put("action", PointsStore.gcc2025DailyWatchCountKey);

        ApiClient.getWithParams(url, params, new ApiCallback(context, true) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("action", PointsStore.gcc2025DailyWatchCountKey);

                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("rewardPoints");
                    JSONObject resultObj = obj.getJSONObject("result");

                    // The remaining count is 7 minus the server's dailyWatchCount, which falls
                    // back to 0 when missing. A reply without it therefore counts as 7 watches
                    // left.
                    if (resultObj.optBoolean("success")) {
                        // Save action done, count
                        int dailyWatchCount = resultObj.optInt("dailyWatchCount");
                        // Watches still left out of 7
                        int nextWatchCount = 7 - dailyWatchCount;
                        PointsStore.getInstance().saveMissionStatus(
                                context,
                                PointsStore.gcc2025DailyWatchCountKey,
                                dailyWatchCount
                        );

                        // Save the latest reward
                        JSONArray rewards = obj.getJSONArray("rewards");
                        if (rewards.length() > 0) {
                            JSONObject lastReward = rewards.getJSONObject(rewards.length() - 1);
                            String latestCurrency = lastReward.optString("currency");
                            long latestBalance = lastReward.optLong("balance");
                            long latestAmount = lastReward.optLong("amount");
                            // Update the Balance
                            PointsStore.getInstance().saveCurrentBalance(
                                    context,
                                    latestCurrency,
                                    latestBalance
                            );

                            // Show a reward snackbar
                            String foot = null;
                            // Example: a dailyWatchCount of 5 leaves 2, and the footer is the
                            // formatted string with 2. A count of 7 leaves 0, and a count above 7
                            // goes negative; both leave foot null, so the snackbar shows only the
                            // title.
                            if (nextWatchCount > 0 /* Some watches are still left */
                            ) {
                                foot = String.format(
                                        context.getString(R.string.snackbar_reward_daily_watch_content),
                                        nextWatchCount
                                );
                            }
                            // The snackbar shows the amount from the latest reward entry, which is
                            // 0 when that entry has no amount.
                            SnackbarHelper.getInstance().showRewardSnackbar(
                                    context,
                                    context.getString(R.string.snackbar_reward_daily_watch_title),
                                    foot,
                                    latestAmount
                            );

                            analyticsParams.put("currency", latestCurrency);
                            analyticsParams.put("amount", lastReward.optLong("amount"));
                            analyticsParams.put("balance", latestBalance);
                        }

                        // Runs whether or not a reward entry was present. Once the daily count
                        // reaches 7, the id 106 push is cancelled. If PointsStore still lists
                        // pending tasks, id 107 is scheduled for 7 PM tomorrow. This is the
                        // opposite test from checkIn, which schedules only when the list is empty.
                        if (nextWatchCount <= 0 /* reached 7/7 */) {
                            // Cancel the pending PUSH notification
                            PushManager.getInstance().cancelRewardNotification(
                                    context,
                                    106
                            );
                            if (!PointsStore.getInstance().getPendingTasks(context).isEmpty()) {
                                PushManager.getInstance().scheduleRewardNotification(
                                        context,
                                        107,
                                        AppUtils.getTomorrowSevenPmMillis()
                                );
                            }
                        }
                        // Send message of updating points.
                        EventBus.getDefault().post(new PointsUpdatedEvent());
                        // Only the success path posts PointsUpdatedEvent on the default EventBus;
                        // failure and parsing errors post nothing.
                        analyticsParams.put("resultStatus", "success");

                    } else {
                        analyticsParams.put("resultStatus", "failure");
                    }
                } catch (JSONException e) {
                    // Anything saved before the exception stays saved, but no event is posted and
                    // no push is changed.
                    analyticsParams.put("resultStatus", "parsingError");
                    e.printStackTrace();
                }

                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                super.reportFailure(call, response, responseText, t);
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("action", PointsStore.gcc2025DailyWatchCountKey);
                TvAnalytics.logEvent(context, "gcc2025RewardPoints", analyticsParams);
            }
        });
    }

    /**
     * Fetches the full points history for the fixed gcc2025 currency and splits it into reward and
     * redeem lists for PointsStore; it shows no UI and logs no analytics.
     */
    public static void fetchPointsHistory(final Context context) {
        String url = ApiClient.buildBaseUrl(context) + "&funcs=getPointsHistory";
        Map<String, Object> params = new HashMap<>();
        params.put("currency", "gcc2025");
        // There is no reportFailure override, so a failed request gets only the base ApiCallback
        // handling and the stored history is left as it was.
        ApiClient.getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);

                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("getPointsHistory");
                    // A missing "items" array throws before saveHistory, so the previously stored
                    // history is kept unchanged.
                    JSONArray array = obj.getJSONArray("items");

                    JSONArray reward = new JSONArray();
                    JSONArray redeem = new JSONArray();

                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject returns null for entries that are not objects, and those
                        // entries are skipped rather than aborting the loop.
                        JSONObject item = array.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        // The reward test comes first. An item with both "reward" and
                        // "expenditure" lands in the reward list, while an item with none of the
                        // three keys is dropped. For example, {reward:5}, {expiration:..} and
                        // {expenditure:20} give two reward entries and one redeem entry.
                        if (item.has("reward") || item.has("expiration")) {
                            reward.put(item);
                        } else if (item.has("expenditure")) {
                            redeem.put(item);
                        }
                    }
                    // Both lists keep the server's order, and each call replaces the earlier split
                    // with the current one.
                    PointsStore.getInstance().saveHistory(context, reward, redeem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Call the backend api to redeem user points for a GiftCard.
     *
     * @param context   an Activity, used to show the result dialogs.
     * @param name      the gift card name sent with the request.
     * @param lineId    value sent as the "email" field.
     * @param comment   value sent as the "recipient" field.
     */
    public static void redeemGiftCard(
            final Context context,
            final String name,
            final String lineId,
            final String comment
    ) {
        // The gift card name and campaign type travel in the query string, while the contact
        // fields go in a JSON body.
        String url = ApiClient.buildBaseUrl(context)
                + "&funcs=consumePoints"
                + "&type=giftCardCampaign2020week25"
                + "&name=" + name;
        Map<String, Object> params = new HashMap<>();
        params.put("email", lineId);
        params.put("recipient", comment);
        // This is the only call here sent with postJson; the others use getWithParams.
        ApiClient.postJson(url, AppUtils.mapToJson(params), new ApiCallback(context) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("name", name);
                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("consumePoints");
                    JSONObject resultObj = obj.getJSONObject("result");
                    // success, type and resultObj are captured by the Runnable below, so the UI
                    // decisions use exactly the values that were logged.
                    boolean success = resultObj.optBoolean("success");
                    // optString gives "" when "type" is absent, so the equals checks in the
                    // Runnable cannot throw.
                    String type = resultObj.optString("type");
                    String resultStatus = success ? "success" : "failure";
                    analyticsParams.put("resultStatus", resultStatus);
                    analyticsParams.put("resultType", type);
                    // Report this effort in Analytics.
                    TvAnalytics.logEvent(context, "gcc2025ConsumePoints", analyticsParams);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The context is cast to Activity for runOnUiThread, so a non-Activity
                            // context throws ClassCastException. On success, only the
                            // GiftCardRedeemSubmissionSuccess type shows a dialog and saves the
                            // new balance; any other success type does nothing. On failure,
                            // PointNotEnough shows the server's title and message, and every other
                            // type shows UnusualTrafficDialog.
                            if (success) {
                                if (type.equals("GiftCardRedeemSubmissionSuccess")) {
                                    new RedeemSuccessDialog(context).show();
                                    String currency = resultObj.optString("currency");
                                    long balance = resultObj.optLong("balance");
                                    // The balance here comes from the result object itself, not
                                    // from a rewards array as in the other calls.
                                    PointsStore.getInstance().saveCurrentBalance(
                                            context,
                                            currency,
                                            balance
                                    );
                                }
                            } else {
                                if (type.equals("PointNotEnough")) {
                                    new PointInsufficientDialog(
                                            context,
                                            resultObj.optString("title"),
                                            resultObj.optString("message")
                                    ).show();
                                } else {
                                    new UnusualTrafficDialog(context).show();
                                }
                            }
                        }
                    });
                    // Returning here skips the fallback dialog and the second logEvent, so a
                    // parsed reply is logged exactly once.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error, control falls through to the generic error dialog and a
                    // single parsingError event.
                    analyticsParams.put("resultStatus", "parsingError");
                }
                ((Activity) context).runOnUiThread(() -> showSomethingWrongDialog(context));
                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025ConsumePoints", analyticsParams);
            }

            // Shows the generic error dialog; it is called only through runOnUiThread with the
            // same context the callback was built with.
            private void showSomethingWrongDialog(Context context) {
                new SomethingWrongDialog(context).show();
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                super.reportFailure(call, response, responseText, t);
                // A failed request shows the generic error dialog straight away, with no reply
                // parsing and no runOnUiThread call.
                new SomethingWrongDialog(context).show();
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // No Response on a network failure, so 0 is logged as the status code.
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("name", name);
                TvAnalytics.logEvent(context, "gcc2025ConsumePoints", analyticsParams);
            }
        });
    }


    /**
     * Call the backend api to fetch the campaign info and store it.
     * @param context  the calling context
     * @param campaign  the campaign key, e.g. "gcc2025"
     */
    public static void fetchCampaignInfo(final Context context, final String campaign) {
        // checkIn calls this after every attempt, including throttled ones and failures.
        String url = ApiClient.buildBaseUrl(context) + "&funcs=getCampaignInfo";
        Map<String, Object> params = new HashMap<>();
        // The campaign key is sent to the server and also used as the PointsStore key for the
        // saved reply.
        params.put("campaign", campaign);

        ApiClient.getWithParams(url, params, new ApiCallback(context) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("getCampaignInfo");
                    // The whole getCampaignInfo object is stored as is; if that key is missing,
                    // the JSONException leaves the previously stored info untouched.
                    PointsStore.getInstance().saveCampaignInfo(
                            context,
                            campaign,
                            obj
                    );

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                // Nothing beyond the base handling happens, so stale campaign info stays in
                // PointsStore after a failure.
                super.reportFailure(call, response, responseText, t);
            }
        });
    }

    /**
     * Call the backend api to submit your friend's invitation code so you get a gift.
     * @param context an Activity, used to show the response dialog.
     * @param invitationCode the friend's invitation code
     */
    public static void submitInvitation(final Context context, final String invitationCode) {
        String url = ApiClient.buildBaseUrl(context)
                + "&funcs=inviteFriend";
        Map<String, Object> params = new HashMap<>();
        // The referral action is fixed; only the invitation code varies per call.
        params.put("action", "gcc2025Referral");
        params.put("invitationCode", invitationCode);

        ApiClient.getWithParams(url, params, new ApiCallback(context, true) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("invitationCode", invitationCode);
                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("inviteFriend");

                    // Obtain and show a message in Dialog.
                    JSONObject invitationObj = obj.getJSONObject("invitation");
                    // The server's message is shown before the reward is checked, so the user sees
                    // it on both success and failure. optString gives "" if the message is
                    // missing.
                    String message = invitationObj.optString("message");
                    new ResponseDialog(context, message, null).show();

                    // A missing "reward" object throws after the dialog is already shown. The
                    // event then logs parsingError, and resultType is never added because the line
                    // that adds it is skipped.
                    JSONObject rewardObj = obj.getJSONObject("reward");
                    if (rewardObj.optBoolean("success")) {
                        // Mark the campaign as enabled in the stored settings.
                        JSONObject settings = AppPrefs.getRewardCampaignSettings(context);
                        try {
                            settings.put("enable", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppPrefs.setRewardCampaignSettings(context, settings);

                        // Save Invitation Code.
                        PointsStore.getInstance().saveInviter(context, invitationCode);

                        // Replace the pending reminder with one for tomorrow 7PM.
                        PushManager.getInstance().cancelRewardNotification(
                                context,
                                106
                        );

                        // The id 106 push that checkIn schedules for today is replaced by id 107
                        // at 7 PM tomorrow. This happens unconditionally here, whereas
                        // claimDailyWatchReward first checks the pending tasks.
                        PushManager.getInstance().scheduleRewardNotification(
                                context,
                                107,
                                AppUtils.getTomorrowSevenPmMillis()
                        );

                        // Obtain Rewarding Points.
                        JSONArray rewards = rewardObj.getJSONArray("rewards");
                        // The rewards array sits inside the reward object in this reply, not at
                        // the top level as in the rewardPoints replies.
                        if (rewards.length() > 0) {
                            JSONObject lastReward = rewards.getJSONObject(rewards.length() - 1);
                            String latestCurrency = lastReward.optString("currency");
                            long latestBalance = lastReward.optLong("balance");
                            long latestAmount = lastReward.optLong("amount");
                            PointsStore.getInstance().saveCurrentBalance(
                                    context,
                                    latestCurrency,
                                    latestBalance
                            );
                            // The referral snackbar has no footer, only a title and the latest
                            // amount.
                            SnackbarHelper.getInstance().showRewardSnackbar(
                                    context,
                                    context.getString(R.string.snackbar_reward_referral_gift_title),
                                    null,
                                    latestAmount
                            );
                            analyticsParams.put("currency", latestCurrency);
                            analyticsParams.put("amount", latestAmount);
                            analyticsParams.put("balance", latestBalance);
                        }
                        // Success is logged even when the rewards array is empty and no balance
                        // was saved.
                        analyticsParams.put("resultStatus", "success");

                    } else {
                        analyticsParams.put("resultStatus", "failure");
                    }
                    // resultType comes from the invitation object and is recorded for both success
                    // and failure replies.
                    analyticsParams.put("resultType", invitationObj.optString("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    analyticsParams.put("resultStatus", "parsingError");
                }
                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025InviteFriend", analyticsParams);
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                super.reportFailure(call, response, responseText, t);
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // No Response on a network failure, so 0 is logged as the status code.
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("invitationCode", invitationCode);
                TvAnalytics.logEvent(context, "gcc2025InviteFriend", analyticsParams);
            }
        });
    }

    /**
     * Call the backend api to claim the 'Limited Reward' for a merchandise.
     * @param context       an Activity, used to show dialogs and the snackbar.
     * @param merchandise   the merchandise sent with the request.
     * @param onSuccess     run on success, or when the failure dialog is closed.
     * @param onError       run on a parsing error or a failed request.
     */
    public static void redeemLimitedReward(
            final Context context,
            final String merchandise,
            final Runnable onSuccess,
            final Runnable onError
    ) {
        String url = ApiClient.buildBaseUrl(context) + "&funcs=rewardPoints";
        Map<String, Object> params = new HashMap<>();
        // Unlike the other rewardPoints calls, the target is sent as the two nested fields
        // target[uuid] and target[merchandise] instead of a single target value.
        params.put("action", PointsStore.gcc2025LimitedRewardsKey);
        params.put("target[uuid]", AppPrefs.getUniqueUuid(context));
        params.put("target[merchandise]", merchandise);

        ApiClient.getWithParams(url, params, new ApiCallback(context, true) {
            @Override
            public void reportSuccess(Request call, Response response, String responseText) {
                super.reportSuccess(call, response, responseText);
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                analyticsParams.put("httpStatusCode", response.code());
                analyticsParams.put("merchandise", merchandise);

                try {
                    JSONObject obj = new JSONObject(responseText)
                            .getJSONObject("rewardPoints");
                    JSONObject resultObj = obj.getJSONObject("result");

                    // A false or missing success flag goes to the else branch, which shows the
                    // server's message.
                    if (resultObj.optBoolean("success")) {

                        // Save the latest reward
                        JSONArray rewards = obj.getJSONArray("rewards");
                        // With an empty rewards array there is no balance update, timestamp or
                        // snackbar, but onSuccess still runs and "success" is logged.
                        if (rewards.length() > 0) {
                            JSONObject lastReward = rewards.getJSONObject(rewards.length() - 1);
                            String latestCurrency = lastReward.optString("currency");
                            long latestBalance = lastReward.optLong("balance");
                            long latestAmount = lastReward.optLong("amount");
                            // Update the Balance
                            PointsStore.getInstance().saveCurrentBalance(
                                    context,
                                    latestCurrency,
                                    latestBalance
                            );
                            // Update the "done" flag
                            PointsStore.getInstance().recordTimestamp(
                                    context,
                                    PointsStore.gcc2025LimitedRewardsKey
                            );

                            // The snackbar has no footer and shows the latest entry's amount.
                            SnackbarHelper.getInstance().showRewardSnackbar(
                                    context,
                                    context.getString(R.string.snackbar_reward_limited_reward_title),
                                    null,
                                    latestAmount
                            );

                            analyticsParams.put("currency", latestCurrency);
                            analyticsParams.put("amount", latestAmount);
                            analyticsParams.put("balance", latestBalance);
                        }
                        // onSuccess runs only after the balance, timestamp and snackbar work is
                        // done, and it is skipped when null.
                        if (onSuccess != null) onSuccess.run();
                        analyticsParams.put("resultStatus", "success");

                    } else {
                        // Not successful: show the server's message.
                        new ResponseDialog(
                                context,
                                resultObj.optString("message"),
                                onSuccess
                        ).show();
                        // On a failure result, onSuccess is not run directly here; it is handed to
                        // ResponseDialog instead. onError is not called on this path.
                        analyticsParams.put("resultStatus", "failure");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error runs onError, so the caller hears of it in the same way as a
                    // failed request, and any store writes made before the exception are kept.
                    if (onError != null) onError.run();
                    analyticsParams.put("resultStatus", "parsingError");
                }

                // Report this effort in Analytics.
                TvAnalytics.logEvent(context, "gcc2025LimitedReward", analyticsParams);
            }

            @Override
            public void reportFailure(Request call, Response response, String responseText, Throwable t) {
                super.reportFailure(call, response, responseText, t);
                // onError runs before the analytics event, and only when the caller supplied one.
                if (onError != null) onError.run();
                // Report this effort in Analytics.
                ArrayMap<String, Object> analyticsParams = new ArrayMap<>();
                // No Response on a network failure, so 0 is logged as the status code.
                analyticsParams.put("httpStatusCode", (response == null)? 0 : response.code());
                analyticsParams.put("merchandise", merchandise);
                TvAnalytics.logEvent(context, "gcc2025LimitedReward", analyticsParams);
            }
        });
    }
}
