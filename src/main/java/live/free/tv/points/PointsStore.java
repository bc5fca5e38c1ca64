/*
 * Keeps the user's reward-points state in one JSON object, cached in a static field and mirrored
 * to the internal file "freetv_points.json". Each write method takes LOCK, edits one section of
 * the cached object, rewrites the entire file and, in several cases, posts an EventBus event
 * announcing the change. getPointsJson loads the file lazily on first use, and savePointsJson
 * serializes the cache as it stands. Campaign data saved by saveCampaignInfo later drives the
 * share message, the enter dialog and automatic check-in.
 */
package live.free.tv.points;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.points.dialogs.RewardCampaignEnterDialog;
import live.free.tv.points.dialogs.RewardCampaignEnterIaaDialog;
import live.free.tv.services.events.CampaignInfoEvent;
import live.free.tv.services.events.HistoryEvent;
import live.free.tv.services.events.InviterChangedEvent;
import live.free.tv.services.events.MissionCompleteEvent;
import live.free.tv.services.events.PointsUpdateEvent;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsStore {

  /**
   * Guards each read-modify-write of the cached JSON together with the file write that follows.
   * Java's synchronized is reentrant, so saveCampaignInfo can call saveBalanceEntry, which takes
   * LOCK again.
   */
  public static final Object LOCK = new Object();
  private static PointsStore instance = null;
  /**
   * Null until the first getPointsJson call. After that, every method works on this same object,
   * so a change is visible to all callers before it reaches the file.
   */
  private static JSONObject cachedJson = null;
  /**
   * Name of the last balance written through saveBalanceEntry, whichever section it went to.
   */
  public static String lastBalanceKey = null;

  public static String balloonCheckInReminderKey = "balloonCheckInReminder";
  public static String balloonInviteFriendReminderKey = "balloonInviteFriendReminder";

  // for enter dialog
  public static String gcc2025EnterDialogKey = "gcc2025EnterDialog";

  // keys of mission status
  public static String gcc2025OnboardingKey = "gcc2025Onboarding";
  public static String gcc2025DailyCheckInKey = "gcc2025DailyCheckIn";
  public static String gcc2025DailyWatchCountKey = "gcc2025DailyWatchCount";
  public static String gcc2025ReferralEnteredKey = "gcc2025ReferralEntered";
  public static String gcc2025LimitedRewardsKey = "gcc2025LimitedRewards";


  private PointsStore() {
    if (instance != null) {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static PointsStore getInstance() {
    if (instance == null) {
      synchronized (PointsStore.class) {
        if (instance == null) {
          instance = new PointsStore();
        }
      }
    }
    return instance;
  }

  /**
   * Any JSON parse failure yields an empty object, so a corrupt file starts the store from scratch
   * and the next save overwrites it.
   */
  private static JSONObject loadPointsJson(Context context) {
    try {
      return new JSONObject(AppUtils.readInternalFile(context, "freetv_points.json"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return new JSONObject();
  }

  /**
   * Writes the whole cached object, not just the changed section. It reads cachedJson directly, so
   * getPointsJson must have loaded the cache first.
   */
  public static void savePointsJson(Context context) {
    AppUtils.writeInternalFile(context, "freetv_points.json", cachedJson.toString());
  }

  public static JSONObject getPointsJson(Context context) {
    if (cachedJson == null) {
      cachedJson = loadPointsJson(context);
    }
    return cachedJson;
  }

  /**
   * Stores the current wall-clock time in milliseconds under timestamps[key], creating the section
   * if it is absent.
   */
  public static void recordTimestamp(Context context, String key) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      JSONObject timestampsJson = pointsJson.optJSONObject("timestamps");
      if (timestampsJson == null) {
        timestampsJson = new JSONObject();
      }
      try {
        timestampsJson.put(key, System.currentTimeMillis());
        pointsJson.put("timestamps", timestampsJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      savePointsJson(context);
    }
  }

  /**
   * Same storage as recordTimestamp, but with a caller-supplied int. shouldShowEnterDialog uses it
   * to keep a played-minute count, not a time, under a timestamps key.
   */
  private static void saveTimestampValue(Context context, String key, int value) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      JSONObject timestampsJson = pointsJson.optJSONObject("timestamps");
      if (timestampsJson == null) {
        timestampsJson = new JSONObject();
      }
      try {
        timestampsJson.put(key, value);
        pointsJson.put("timestamps", timestampsJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      savePointsJson(context);
    }
  }

  /**
   * Returns 0 when the section or key is missing. It reads without taking LOCK.
   */
  public static long getTimestamp(Context context, String key) {
    JSONObject pointsJson = getPointsJson(context);
    JSONObject timestampsJson = pointsJson.optJSONObject("timestamps");
    if (timestampsJson == null) {
      timestampsJson = new JSONObject();
    }
    return timestampsJson.optLong(key);
  }

  /**
   * Stores the raw object under campaignInfo[name], then pulls values from it into top-level keys.
   * Each step catches its own JSONException, so a missing part skips only that step. The remaining
   * steps still run before the save and the CampaignInfoEvent.
   */
  public static void saveCampaignInfo(Context context, String name, JSONObject obj) {
    synchronized (LOCK) {

      JSONObject pointsJson = getPointsJson(context);

      // CampaignInfo
      JSONObject campaignInfoJson = pointsJson.optJSONObject("campaignInfo");
      if (campaignInfoJson == null) {
        campaignInfoJson = new JSONObject();
      }

      try {
        campaignInfoJson.put(name, obj);
        pointsJson.put("campaignInfo", campaignInfoJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // inviteeLimit
      try {
        // getJSONObject and getInt throw when referral or referralMaxLimit is missing, which
        // leaves any earlier inviteeLimit in place.
        JSONObject referralJson = obj.getJSONObject("referral");
        int inviteeLimit = referralJson.getInt("referralMaxLimit");
        pointsJson.put("inviteeLimit", inviteeLimit);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // status
      JSONObject statusJson = obj.optJSONObject("status");
      if (statusJson != null) {
        // invitation, inviter
        JSONObject invitationJson = statusJson.optJSONObject("invitation");
        if (invitationJson != null) {
          String code = invitationJson.optString("code");
          // Empty values are skipped, so a blank never overwrites an earlier referral code or
          // inviter.
          if (!code.isEmpty()) {
            try {
              pointsJson.put("referralCode", code);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          String inviter = invitationJson.optString("inviter");
          if (!inviter.isEmpty()) {
            try {
              pointsJson.put("inviter", inviter);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }

        // instant balance
        JSONObject balanceJson = pointsJson.optJSONObject("balance");
        if (balanceJson == null) {
          balanceJson = new JSONObject();
        }
        try {
          // The balance section is keyed by the status currency. A later status in another
          // currency adds a key instead of replacing the first.
          balanceJson.put(statusJson.optString("currency"), statusJson.optLong("balance"));
          pointsJson.put("balance", balanceJson);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Kept in step with the rewards' "currentBalance", which the Me tab reads.
        saveBalanceEntry(context, statusJson.optString("currency"), statusJson.optLong("balance"), "currentBalance");

        // mission status
        JSONObject checkInRewardJson;
        JSONObject watchCountRewardJson;
        JSONObject missionStatusJson = pointsJson.optJSONObject("missionStatus");
        if (missionStatusJson == null) {
          missionStatusJson = new JSONObject();
        }
        // When rewards is present but lacks an entry, that mission resets to 0. For example, with
        // no check-in entry, onDay 0 and expire timestamp 0 are stored, and tryAutoCheckIn then
        // treats check-in as due. When rewards itself is absent, the stored mission values stay as
        // they were.
        JSONObject rewardsJson = statusJson.optJSONObject("rewards");
        if (rewardsJson != null) {
          try {
            // mission - daily check-in
            int onDay = 0;
            long expireTimestamp = 0;
            checkInRewardJson = rewardsJson.optJSONObject(gcc2025DailyCheckInKey);
            if (checkInRewardJson != null) {
              onDay = checkInRewardJson.optInt("onDay");
              expireTimestamp = checkInRewardJson.optLong("expireTimestamp");
            }
            missionStatusJson.put(gcc2025DailyCheckInKey, onDay);
            // Stored in seconds as received; tryAutoCheckIn multiplies it by 1000 before
            // comparing.
            pointsJson.put("dailyCheckInExpireTimestamp", expireTimestamp);

            // mission - daily watch count
            int watchCount = 0;
            watchCountRewardJson = rewardsJson.optJSONObject(gcc2025DailyWatchCountKey);
            if (watchCountRewardJson != null) {
              watchCount = watchCountRewardJson.optInt("dailyWatchCount");
            }
            missionStatusJson.put(gcc2025DailyWatchCountKey, watchCount);

            // save
            pointsJson.put("missionStatus", missionStatusJson);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

      }

      savePointsJson(context);
      // Posted after the file write, while LOCK is still held.
      EventBus.getDefault().post(new CampaignInfoEvent(name, obj));
    }
  }

  /**
   * Writes amount under section[name] and records name in lastBalanceKey. Only the
   * "currentBalance" section posts a PointsUpdateEvent; writes to other sections post nothing.
   */
  static void saveBalanceEntry(Context context, String name, long amount, String section) {
    synchronized (LOCK) {

      JSONObject pointsJson = getPointsJson(context);

      // named balance
      JSONObject namedBalanceJson = pointsJson.optJSONObject(section);
      if (namedBalanceJson == null) {
        namedBalanceJson = new JSONObject();
      }

      try {
        namedBalanceJson.put(name, amount);
        pointsJson.put(section, namedBalanceJson);
        lastBalanceKey = name;
      } catch (JSONException e) {
        e.printStackTrace();
      }

      savePointsJson(context);
      if (section.equals("currentBalance")) {
        EventBus.getDefault().post(new PointsUpdateEvent(name, amount));
      }
    }
  }

  /**
   * Returns 0 when the section or name is absent.
   */
  public static long getBalance(Context context, String name, String section) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      JSONObject balanceJson = pointsJson.optJSONObject(section);
      if (balanceJson == null) {
        balanceJson = new JSONObject();
      }
      return balanceJson.optLong(name);
    }
  }

  /**
   * Also writes the "balance" section that the campaign info fills, so pages reading either one
   * show the same amount.
   */
  public static void saveCurrentBalance(Context context, String name, long amount) {
    // These are two separate writes, and each saves the file. Only the second call posts the
    // PointsUpdateEvent.
    saveBalanceEntry(context, name, amount, "balance");
    saveBalanceEntry(context, name, amount, "currentBalance");
  }

  /**
   * Posts MissionCompleteEvent on every write, whatever the value, including 0.
   */
  public static void saveMissionStatus(Context context, String key, int value) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      JSONObject missionStatusJson = pointsJson.optJSONObject("missionStatus");
      if (missionStatusJson == null) {
        missionStatusJson = new JSONObject();
      }
      try {
        missionStatusJson.put(key, value);
        pointsJson.put("missionStatus", missionStatusJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      savePointsJson(context);
      EventBus.getDefault().post(new MissionCompleteEvent(key, value));
    }
  }

  public static int getMissionStatus(Context context, String key) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      JSONObject missionStatusJson = pointsJson.optJSONObject("missionStatus");
      if (missionStatusJson == null) {
        missionStatusJson = new JSONObject();
      }
      return missionStatusJson.optInt(key);
    }
  }

  /**
   * Replaces both history arrays and recomputes the referral totals from rewards alone, counting
   * entries whose reward type is "gcc2025Referral:invitee". With three rewards, two of them
   * invitee rewards of 100 and 50, inviteeCount becomes 2 and inviteePoints 150. Entries without a
   * "reward" object throw inside the loop and are skipped.
   */
  public static void saveHistory(Context context, JSONArray rewards, JSONArray expenditures) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      long amount = 0;

      // Data for counting invitee, referred by the active user.
      JSONObject rewardJson;
      int count = 0;
      for (int i = 0; i < rewards.length(); ++i) {
        try {
          rewardJson = rewards.getJSONObject(i);
          JSONObject rj = rewardJson.getJSONObject("reward");
          String type = rj.optString("type");
          if (type.equals("gcc2025Referral:invitee")) {
            count++;
            amount += rj.optLong("amount");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      try {
        // Overwrites the previous totals; shareInviteMessage compares inviteeCount with
        // inviteeLimit.
        pointsJson.put("inviteeCount", count);
        pointsJson.put("inviteePoints", amount);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // History
      JSONObject historyJson = pointsJson.optJSONObject("history");
      if (historyJson == null) {
        historyJson = new JSONObject();
      }

      try {
        historyJson.put("rewards", rewards);
        historyJson.put("expenditures", expenditures);
        pointsJson.put("history", historyJson);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      savePointsJson(context);
      EventBus.getDefault().post(new HistoryEvent(rewards, expenditures));
    }
  }

  public static void saveInviter(Context context, String inviter) {
    // An empty inviter is ignored, with no save and no event, so any stored inviter is kept.
    if (inviter.isEmpty()) return;
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      try {
        pointsJson.put("inviter", inviter);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      savePointsJson(context);
      EventBus.getDefault().post(new InviterChangedEvent());
    }
  }

  /**
   * Returns the empty string when no inviter is stored, which getPendingTasks reads as none.
   */
  public static String getInviter(Context context) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      return pointsJson.optString("inviter");
    }
  }

  /**
   * Tasks the user still owes the referral campaign: once an inviter is set, the invitee's daily
   * watches count for the inviter.
   */
  public static List<String> getPendingTasks(Context context) {
    List<String> tasks = new ArrayList<>();
    if (!getInviter(context).isEmpty()) {
      tasks.add(gcc2025ReferralEnteredKey);
    }
    return tasks;
  }

  // Returns true if checked-in.
  public static boolean tryAutoCheckIn(Context context, String timing) {
    // Returns false at once while a MainPage overlay is showing; other contexts skip this test.
    if (context instanceof MainPage) {
      MainPage page = (MainPage)context;
      if (page.overlayState != null) {
        if (page.overlayState.isShowing) return false;
      }
    }
    JSONObject settings = AppPrefs.getRewardCampaignSettings(context);
    String checkInTiming = settings.optString("checkInTiming", "enterCampaign");
    // timing must be a prefix of the configured value. A timing of "enterApp" accepts "enterApp",
    // "enterAppExceptDay0" and "enterAppExceptOnboarding", while the default "enterCampaign"
    // matches a timing of "enterCampaign". Outside the US time zone nothing happens.
    if (AppUtils.isUsTimezone(context) && checkInTiming.startsWith(timing)) {
      long now = System.currentTimeMillis();
      if (checkInTiming.equals("enterAppExceptDay0")) {
        // First launch time is stored in seconds. Within 86,400,000 ms (24 hours) of it, no
        // check-in happens.
        long firstLaunchTime = AppPrefs.getFirstLaunchTime(context) * 1000L;
        if (now - firstLaunchTime < 24 * 60 * 60 * 1000) return false;
      }
      if (checkInTiming.equals("enterAppExceptOnboarding")) {
        // A session count of 0 or 1 counts as onboarding and blocks the check-in.
        if (AppPrefs.getSessionCount(context) <= 1) return false;
      }
      JSONObject pointsJson = getPointsJson(context);
      long expireTimestamp = pointsJson.optLong("dailyCheckInExpireTimestamp") * 1000;
      // Check-in is due once the stored expiry has passed; with nothing stored, the expiry is 0
      // and the check-in goes ahead. True is returned right after RewardPointsApi.checkIn is
      // called.
      if (now >= expireTimestamp) {
        RewardPointsApi.checkIn(context);
        return true;
      }
    }
    return false;
  }

  public static void setLeaveForSharing(Context context, boolean leaving) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      try {
        pointsJson.put("leaveForSharing", leaving);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      savePointsJson(context);
    }
  }

  public static boolean isLeaveForSharing(Context context) {
    synchronized (LOCK) {
      JSONObject pointsJson = getPointsJson(context);
      return pointsJson.optBoolean("leaveForSharing");
    }
  }

  /**
   * Fills the referral code into the local string resource first. The gcc2025 campaign's server
   * message replaces it when one is stored and non-empty. The method then opens the system share
   * chooser and, if asked, sets the leave-for-sharing flag.
   */
  public static void shareInviteMessage(Context context, boolean markLeaveForSharing) {
    JSONObject pointsJson = getPointsJson(context);
    String referralCode = pointsJson.optString("referralCode");
    String inviteMessage = context.getString(R.string.points_invite_message);
    inviteMessage = String.format(inviteMessage, referralCode);

    // Prefer the campaign's share message; a different one once the invitee limit is reached
    try {
      JSONObject campaignInfoJson = pointsJson.getJSONObject("campaignInfo");
      JSONObject gccJson = campaignInfoJson.getJSONObject("gcc2025");
      JSONObject shareMessagesJson = gccJson.getJSONObject("shareMessages");
      // When neither the count nor the limit has been stored, both read 0, so 0 >= 0 picks
      // "message_no_refer".
      int inviteeCount = pointsJson.optInt("inviteeCount");
      int inviteeLimit = pointsJson.optInt("inviteeLimit");
      String serverMessage;
      if (inviteeCount >= inviteeLimit) {
        serverMessage = shareMessagesJson.optString("message_no_refer");
      } else {
        serverMessage = shareMessagesJson.optString("message");
      }

      if (!serverMessage.isEmpty()) {
        // If the server text has a bad format specifier, String.format throws before the
        // assignment, so the local message built above is kept.
        inviteMessage = String.format(serverMessage, referralCode);
      }
    } catch (JSONException | IllegalFormatException e) {
      e.printStackTrace();
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
    context.startActivity(Intent.createChooser(
    shareIntent, context.getString(R.string.share_title)));

    if (markLeaveForSharing) setLeaveForSharing(context, true);
  }

  /**
   * Decides whether to show the campaign enter dialog. When it returns true, it also records the
   * current played minute as shown, so each true result counts as a showing. Call it only when the
   * dialog will be shown.
   */
  public static boolean shouldShowEnterDialog(Context context) {
    if (!AppUtils.isUsTimezone(context)) return false;

    // Do not show if it is in cooling down period.
    long now = System.currentTimeMillis();
    long lastSeen = AppPreferences.getFenneTiaEnterDialogTimestamp(context);
    // A dialog seen within the last 10000 ms suppresses it, going by the stored AppPreferences
    // time compared with currentTimeMillis.
    if (now - lastSeen < 10000) return false;

    JSONObject pointsJson = getPointsJson(context);
    // Do not show if already entered.
    if (pointsJson.optBoolean("enterBefore") || pointsJson.optBoolean("guideToEnterBefore")) {
      return false;
    }
    JSONObject timestampsJson = pointsJson.optJSONObject("timestamps");
    if (timestampsJson == null) {
      timestampsJson = new JSONObject();
    }
    // Holds the played minute at the last showing, stored by saveTimestampValue; 0 means never
    // shown.
    int lastDialogSeen = timestampsJson.optInt(PointsStore.gcc2025EnterDialogKey, 0);
    int currentPlayedMinute = AppPrefs.getAccumulatedPlayedMinute(context);
    int firstPlayedMinute = 1;
    int reshowPlayedMinute = 15;
    // The defaults of 1 and 15 apply when campaignInfo.gcc2025.enterDialog is absent, and field by
    // field when either value is missing.
    try {
      JSONObject campaignInfoGcc2025Json = pointsJson.getJSONObject("campaignInfo").getJSONObject("gcc2025");
      JSONObject enterDialogJson = campaignInfoGcc2025Json.getJSONObject("enterDialog");
      firstPlayedMinute = enterDialogJson.optInt("firstPlayedMinute", 1);
      reshowPlayedMinute = enterDialogJson.optInt("reshowPlayedMinute", 15);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Show enter dialog only if the played minutes exceeds and user has not seen it yet.
    if (lastDialogSeen == 0 && currentPlayedMinute >= firstPlayedMinute) {
      saveTimestampValue(context, PointsStore.gcc2025EnterDialogKey, currentPlayedMinute);
      return true;
    }

    // Re-shows after enough further play. With the last showing at minute 3 and reshow 15, minute
    // 17 gives 14 and returns false, while minute 18 gives 15 and shows again.
    if (currentPlayedMinute - lastDialogSeen >= reshowPlayedMinute) {
      saveTimestampValue(context, PointsStore.gcc2025EnterDialogKey, currentPlayedMinute);
      return true;
    }

    return false;
  }

  /**
   * The "iaa" style is used only when an image is also configured. Any other style, or "iaa"
   * without an image, gets the standard dialog, and with no enterDialog config the standard dialog
   * is built without one.
   */
  public static Dialog createEnterDialog(Context context) {
    JSONObject pointsJson = getPointsJson(context);
    try {
      JSONObject campaignInfoJson = pointsJson.getJSONObject("campaignInfo");
      JSONObject campaignInfoGcc2025Json = campaignInfoJson.getJSONObject("gcc2025");
      JSONObject enterDialogJson = campaignInfoGcc2025Json.getJSONObject("enterDialog");
      String style = enterDialogJson.optString("style");
      String imageAtRight = enterDialogJson.optString("image");
      if (style.equals("iaa") && !imageAtRight.isEmpty()) {
        return new RewardCampaignEnterIaaDialog(context, enterDialogJson);
      } else {
        return new RewardCampaignEnterDialog(context, enterDialogJson);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return new RewardCampaignEnterDialog(context);
    }
  }

}
