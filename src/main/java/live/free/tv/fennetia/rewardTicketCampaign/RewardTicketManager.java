/*
 * Keeps the reward-ticket campaign state in one JSON object, which is cached in a static field and
 * written back to an internal file after each change. updateCampaignInfo merges a server status
 * response into that object. It compares the old and new invite count, login day and expiry, then
 * posts CampaignEvent messages on the EventBus and sets pending flags. canDailyLogin and
 * canShowInviteFriendDialog are called from the UI with a caller tag: the first asks the server
 * for the daily-login reward once the stored expiry has passed, and the second consumes the
 * pending-dialog flag. earnUnreceivedInviteFriendTicket turns the entry count collected by
 * updateCampaignInfo into SDK entries and resets it. Mutations run under one shared lock and end
 * with saveData.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import app.fennetia.sdk.FenneTiaSdk;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.services.events.CampaignEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardTicketManager {
    /**
     * Set only through getInstance; the constructor refuses to run once it is non-null.
     */
    private static RewardTicketManager instance;
    /**
     * Guards each read-modify-save sequence on cachedData so concurrent updates don't interleave
     * between a put and the file write.
     */
    private static final Object lock = new Object();
    /**
     * Null until the first getData call; after that every method reads and mutates this same
     * object, and saveData serialises it whole.
     */
    private static JSONObject cachedData = null;
    /**
     * Seven done-state ring drawables, exposed for other classes; callers pick one by array
     * position only, so reordering changes which ring they get.
     */
    public static final int[] dailyLoginRingIcons = {
            R.drawable.fennetia_daily_login_ring_red_done,
            R.drawable.fennetia_daily_login_ring_yellow_done,
            R.drawable.fennetia_daily_login_ring_blue_done,
            R.drawable.fennetia_daily_login_ring_red_done,
            R.drawable.fennetia_daily_login_ring_blue_done,
            R.drawable.fennetia_daily_login_ring_pink_done,
            R.drawable.fennetia_daily_login_ring_yellow_done};
    /**
     * Three badges, matching the invite count of 3 at which updateCampaignInfo stops posting
     * invite events and posts the redeem event.
     */
    public static final int[] inviteFriendBadgeIcons = {
            R.drawable.fennetia_invite_first_friend_done,
            R.drawable.fennetia_invite_second_friend_done,
            R.drawable.fennetia_invite_third_friend_done};

    /**
     * Throws if an instance already exists, so getInstance is the only path that creates one.
     */
    private RewardTicketManager() {
        if (instance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }

    /**
     * Checks for null again inside the class lock so that two threads passing the first check
     * don't both construct an instance.
     */
    public static RewardTicketManager getInstance() {
        if (instance == null) {
            synchronized (RewardTicketManager.class) {
                if (instance == null)
                    instance = new RewardTicketManager();
            }
        }
        return instance;
    }

    /**
     * A JSONException from parsing makes this return an empty object, so a corrupt file starts the
     * campaign state afresh and is overwritten at the next save.
     */
    private static JSONObject loadData(Context context) {
        JSONObject data;
        try {
            data = new JSONObject(AppUtils.readInternalFile(context, "freetv_fennetia_reward_ticket.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
        return data;
    }

    /**
     * Expects cachedData to be loaded already; every caller calls getData first, so the field is
     * non-null here.
     */
    private static void saveData(Context context) {
        AppUtils.writeInternalFile(context, "freetv_fennetia_reward_ticket.json", cachedData.toString());
    }

    /**
     * Not synchronised and returns the live shared object; the mutators take lock before changing
     * it.
     */
    public static JSONObject getData(Context context) {
        if (cachedData == null) cachedData = loadData(context);
        return cachedData;
    }

    /**
     * Stores the inviter under the key "inviter" and saves at once.
     */
    public static void setInviter(Context context, String inviter) {
        synchronized (lock) {
            JSONObject data = RewardTicketManager.getData(context);

            try {
                data.put("inviter", inviter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RewardTicketManager.saveData(context);
        }
    }

    /**
     * campaignInfo must be non-null because optJSONObject is called on it directly. Each field
     * below is copied into the cache, and the cached value is compared with the new one to decide
     * which events to post.
     */
    public static void updateCampaignInfo(Context context, JSONObject campaignInfo) {
        synchronized (lock) {
            JSONObject data = RewardTicketManager.getData(context);
            JSONObject campaignInfoCache = data.optJSONObject("fbox2042");
            if (campaignInfoCache == null) campaignInfoCache = new JSONObject();
            try {
                // Nested as campaignInfo.fbox2042, which is the path the invite-reward loop below
                // reads inviteFriendReward from.
                campaignInfoCache.put("fbox2042", campaignInfo);
                data.put("campaignInfo", campaignInfoCache);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject status = campaignInfo.optJSONObject("status");
            if (status != null) {
                JSONObject invitation = status.optJSONObject("invitation");
                if (invitation != null) {
                    String referralCode = invitation.optString("code");
                    // A missing or empty code leaves any referralCode stored earlier in place.
                    if (!referralCode.isEmpty()) {
                        try {
                            data.put("referralCode", referralCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String currency = status.optString("currency");
                if (!currency.isEmpty()) {
                    try {
                        data.put("currency", currency);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Written on every call; a missing balance is stored as 0.
                int balance = status.optInt("balance");
                try {
                    data.put("balance", balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject rewards = status.optJSONObject("rewards");
                if (rewards != null) {
                    JSONObject inviter = rewards.optJSONObject("fboxJp2042Referral:inviter");
                    if (inviter != null) {
                        // The previous count is read before it is overwritten, because the
                        // difference between the two counts drives the events and rewards below.
                        int successfulInviteCache = data.optInt("inviteeCount");
                        int successfulInvite = inviter.optInt("count");
                        try {
                            data.put("inviteeCount", successfulInvite);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (successfulInviteCache != successfulInvite) {
                            // Events are posted only while the cached count is below 3. For
                            // example, cache 2 and new 3 posts inviteFriend 3, sets the dialog
                            // flag and then posts redeem 1; cache 3 and new 4 posts nothing.
                            if (successfulInviteCache < 3) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("inviteFriend", successfulInvite));
                                try {
                                    data.put("shouldShowInviteFriendDialog", true);
                                    data.put("inviteFriendDialogInviteeCountCache", successfulInvite);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (successfulInvite >= 3) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("redeem", 1));
                                }
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append("[InviteeCountCache, InviteeCount] = [").append(String.valueOf(successfulInviteCache)).append(", ").append(String.valueOf(successfulInvite)).append("]");

                            // Only the first two invites grant entries
                            if (successfulInviteCache < 2) {
                                try {
                                    int newInviteRewards = data.optInt("unreceivedEntryNum");
                                    // Adds the per-invite reward for each newly counted invite
                                    // with index below 2. Cache 0 and new 3 adds
                                    // inviteFriendReward[0] and [1]; cache 1 and new 2 adds only
                                    // [1]. A falling count adds nothing. If the array is missing,
                                    // getJSONObject throws, which is caught, and nothing is
                                    // recorded.
                                    for (int i = successfulInviteCache; i < successfulInvite && i < 2; i++) {
                                        newInviteRewards += data.getJSONObject("campaignInfo").getJSONObject("fbox2042")
                                                .getJSONArray("inviteFriendReward").getInt(i);
                                    }

                                    sb = new StringBuilder();
                                    sb.append("[Invite EntryNum] = ").append(String.valueOf(newInviteRewards));

                                    // The total starts from the entries not yet received, so
                                    // pending entries build up across calls until
                                    // earnUnreceivedInviteFriendTicket grants them and resets them
                                    // to 0.
                                    if (newInviteRewards > 0) {
                                        data.put("shouldEarnUnreceivedInviteFriendTicket", true);
                                        data.put("unreceivedEntryNum", newInviteRewards);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Stores an empty string when the server gives no invitee.
                        String invitee = inviter.optString("invitee");
                        try {
                            data.put("invitee", invitee);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject dailyLogin = rewards.optJSONObject("fboxJp2042DailyLogin");
                    if (dailyLogin != null) {
                        int dailyLoginDayCache = data.optInt("onDay");
                        int dailyLoginDay = dailyLogin.optInt("onDay");
                        try {
                            data.put("onDay", dailyLoginDay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A change of login day in either direction posts onDay with the new day.
                        if (dailyLoginDayCache != dailyLoginDay) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("onDay", dailyLoginDay));
                        }

                        Long expireTimestampCache = data.optLong("dailyLoginExpireTimestamp");
                        Long expireTimestamp = dailyLogin.optLong("expireTimestamp");
                        try {
                            data.put("dailyLoginExpireTimestamp", expireTimestamp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When the server moves the expiry later, the daily share counter resets
                        // to 0 and shareMedia 1 is posted. On first run the cache is 0, so any
                        // positive expiry triggers this.
                        if (expireTimestampCache < expireTimestamp) {
                            try {
                                data.put("shareCount", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("shareMedia", 1));
                        }
                    }
                }
            }
            // One save covers every change made above, including a call where status was absent
            // and only campaignInfo changed.
            RewardTicketManager.saveData(context);
        }
    }

    /**
     * Sets redeemed, posts redeem 0 and saves, all under the lock.
     */
    public static void markRedeemed(Context context) {
        synchronized (lock) {
            JSONObject data = RewardTicketManager.getData(context);
            try {
                data.put("redeemed", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("redeem", 0));
            RewardTicketManager.saveData(context);
        }
    }

    public static void incrementShareCount(Context context) {
        synchronized (lock) {
            JSONObject data = RewardTicketManager.getData(context);

            int shareCount = data.optInt("shareCount");
            shareCount++;
            try {
                data.put("shareCount", shareCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Compared with == so the event fires once, when the 10th share happens. The counter
            // is reset to 0 only when updateCampaignInfo sees a later daily-login expiry.
            if (shareCount == 10) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("shareMedia", 0));
            }

            RewardTicketManager.saveData(context);
        }
    }

    /**
     * Returns true only when a reward request was sent. It returns false when the MainPage overlay
     * is showing, the reward is inactive, or the expiry has not passed yet.
     */
    public static boolean canDailyLogin(final Context context, String from) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Check can daily login from ").append(from).append("]");
        if (context instanceof MainPage) {
            MainPage activity = (MainPage) context;
            if (activity.overlayState != null && activity.overlayState.isShowing)
                return false;
        }

        if (AppUtils.isFortuneRewardActive(context)) {
            Long currentTimestamp = System.currentTimeMillis();
            // The stored expire timestamp is in seconds
            Long expireTimestamp = RewardTicketManager.getData(context).optLong("dailyLoginExpireTimestamp") * 1000;
            if (currentTimestamp >= expireTimestamp) {

                String url = ApiClient.buildBaseUrl(context) + "&funcs=rewardPoints";
                Map<String, Object> params = new HashMap<>();
                params.put("target", AppPrefs.getUniqueUuid(context));
                params.put("action", "fboxJp2042DailyLogin");
                params.put("timezone", "Asia/Tokyo");
                // The response is handled asynchronously by DailyLoginCallback; returning true
                // means only that the request went out.
                ApiClient.getWithParams(url, params, new DailyLoginCallback(context, context));

                return true;
            }
        }
        return false;
    }

    /**
     * Returns true after scheduling the dialog. The context must be an Activity, because it is
     * cast to run the dialog on the UI thread.
     */
    public static boolean canShowInviteFriendDialog(Context context, String from) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Check can show invite friend dialog from ").append(from).append("]");
        if (context instanceof MainPage) {
            MainPage activity = (MainPage) context;
            if (activity.overlayState != null && activity.overlayState.isShowing)
                return false;
        }

        if (AppUtils.isFortuneRewardActive(context) && RewardTicketManager.getData(context).optBoolean("shouldShowInviteFriendDialog")) {
            // The referral code and invite count are read before the flag is cleared, and the
            // lambda captures these values.
            String referralCode = RewardTicketManager.getData(context).optString("referralCode");
            int inviteFriendDialogInviteeCountCache = RewardTicketManager.getData(context).optInt("inviteFriendDialogInviteeCountCache");

            // The flag is cleared and saved before the dialog is shown, so one flag set by
            // updateCampaignInfo leads to only one dialog.
            synchronized (lock) {
                JSONObject data = RewardTicketManager.getData(context);
                try {
                    data.put("shouldShowInviteFriendDialog", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RewardTicketManager.saveData(context);
            }

            ((Activity) context).runOnUiThread(() -> RewardTicketManager.showInviteFriendDialog(context, referralCode, inviteFriendDialogInviteeCountCache));
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog from the captured code and invite count; it is called on the UI thread
     * from canShowInviteFriendDialog.
     */
    private static void showInviteFriendDialog(Context context, String referralCode, int inviteFriendDialogInviteeCountCache) {
        FenneTiaInviteFriendDialog dialog = new FenneTiaInviteFriendDialog(context, referralCode, inviteFriendDialogInviteeCountCache);
        dialog.show();
    }

    /**
     * Does nothing unless updateCampaignInfo has set the earn flag. Otherwise it grants the
     * pending entries through the SDK, logs them, then resets the flag and count under the lock.
     */
    public static void earnUnreceivedInviteFriendTicket(Context context) {
        JSONObject data = RewardTicketManager.getData(context);

        if (data.optBoolean("shouldEarnUnreceivedInviteFriendTicket")) {
            int unreceivedEntryNum = data.optInt("unreceivedEntryNum");
            FenneTiaSdk.earnEntry(context, unreceivedEntryNum, 0, null, null);

            // Logs the same entry count that was passed to earnEntry.
            ArrayMap<String, Object> analyticParams = new ArrayMap<>();
            analyticParams.put("task", "inviteFriend");
            analyticParams.put("status", "inviter");
            analyticParams.put("entryNum", unreceivedEntryNum);
            TvAnalytics.logEvent(context, "fboxJp2042EarnEntry", analyticParams);

            synchronized (lock) {
                data = RewardTicketManager.getData(context);
                try {
                    data.put("shouldEarnUnreceivedInviteFriendTicket", false);
                    data.put("unreceivedEntryNum", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveData(context);
            }
        }
    }

}
