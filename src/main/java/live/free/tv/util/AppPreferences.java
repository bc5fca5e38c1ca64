/*
 * Keeps the app's onboarding progress, one-time dialog and spotlight flags, display counters,
 * timestamps and tab badge state as typed get/set pairs, each bound to one fixed key in
 * GuidePreferences. Every getter passes a per-key default, which is returned while the key has
 * never been written; the default itself is never stored. Setters only queue the value on
 * GuidePreferences' background thread, so a getter sees the new value once that thread has
 * committed it. The badge methods combine stored per-tab flags with in-memory defaults that
 * applyBadgeSettings can replace at runtime, and hiding the news badge also records the time.
 */
package live.free.tv.util;

import android.content.Context;

import org.json.JSONObject;

public final class AppPreferences {

    /**
     * A default of false makes each of these flags read as not finished, not read or not shown
     * until its setter stores true.
     */
    private static final Boolean defaultOnboardingFinished = false;
    private static final Boolean defaultEnterZipCodeFinished = false;
    private static final Boolean defaultSelectInterestFinished = false;
    private static final Boolean defaultSelectPrefectureFinished = false;
    private static final Boolean defaultSelectPrefectureFromOnboarding = false;
    private static final Boolean defaultProgramListAnnouncementRead = false;
    private static final Boolean defaultPrivacyDisclaimerRead = false;
    private static final Boolean defaultProgramListSnackBarShown = false;
    private static final Boolean defaultShownExpandPlayerSpotlight = false;
    private static final Boolean defaultShownFenneTiaSpotlight = false;
    private static final Boolean defaultShownFavoriteSpotlight = false;
    /**
     * Default true because the key holds whether the share instruction should still be shown, so
     * it shows until false is stored.
     */
    private static Boolean defaultShareInstruction = true;
    /**
     * Zero stands for no recorded news badge time.
     */
    private static final Long defaultLastNewsBadgeTime = 0L;
    private static final Boolean defaultGuideDontDelete = false;
    /**
     * These defaults are true because their keys store whether a dialog should still be shown, or
     * whether this is still the first comment; storing false turns that off.
     */
    private static final Boolean defaultBrightnessPermissionDialog = true;
    private static final Boolean defaultFenneTiaRuleDialog = true;
    private static final Boolean defaultCommentRulesDialog = true;
    private static final Boolean defaultFirstTimeComment = true;
    private static Boolean defaultGoogleHomeInstruction = true;

    /**
     * Returns false until setOnboardingFinished(context, true) has been committed by
     * GuidePreferences.
     */
    public static Boolean getOnboardingFinished(Context context) {
        return GuidePreferences.getBoolean(context, "isOnboardingFinished", defaultOnboardingFinished);
    }

    /**
     * The Boolean is unboxed when passed to GuidePreferences.putBoolean, so null throws
     * NullPointerException; the same holds for each Boolean and Long setter in this class.
     */
    public static void setOnboardingFinished(Context context, Boolean isOnboardingFinished) {
        GuidePreferences.putBoolean(context, "isOnboardingFinished", isOnboardingFinished);
    }

    public static Boolean getEnterZipCodeFinished(Context context) {
        return GuidePreferences.getBoolean(context, "isEnterZipCodeFinished", defaultEnterZipCodeFinished);
    }

    public static void setEnterZipCodeFinished(Context context, Boolean isEnterZipCodeFinished) {
        GuidePreferences.putBoolean(context, "isEnterZipCodeFinished", isEnterZipCodeFinished);
    }

    public static Boolean getSelectInterestFinished(Context context) {
        return GuidePreferences.getBoolean(context, "isSelectInterestFinished", defaultSelectInterestFinished);
    }

    public static void setSelectInterestFinished(Context context, Boolean isSelectInterestFinished) {
        GuidePreferences.putBoolean(context, "isSelectInterestFinished", isSelectInterestFinished);
    }

    /**
     * Returns 0 when the count was never stored, because GuidePreferences.getInt falls back to 0.
     * An increment done as get then set reads only committed data, so a set still queued on
     * GuidePreferences' thread is not seen by an immediate second get.
     */
    public static int getShowSelectInterestTimes(Context context) {
        int times = GuidePreferences.getInt(context, "showSelectInterestTimes");
        return times;
    }

    public static void setShowSelectInterestTimes(Context context, int times) {
        GuidePreferences.putInt(context, "showSelectInterestTimes", times);
    }

    /**
     * Same fallback to 0 and the same get-then-set caution as the select-interest count, kept
     * under its own key.
     */
    public static int getShowSelectUserInfoTimes(Context context) {
        int times = GuidePreferences.getInt(context, "showSelectUserInfoTimes");
        return times;
    }

    public static void setShowSelectUserInfoTimes(Context context, int times) {
        GuidePreferences.putInt(context, "showSelectUserInfoTimes", times);
    }

    public static Boolean getSelectPrefectureFinished(Context context) {
        return GuidePreferences.getBoolean(context, "isSelectPrefectureFinished", defaultSelectPrefectureFinished);
    }

    public static void setSelectPrefectureFinished(Context context, Boolean isSelectPrefectureFinished) {
        GuidePreferences.putBoolean(context, "isSelectPrefectureFinished", isSelectPrefectureFinished);
    }

    public static Boolean getSelectPrefectureFromOnboarding(Context context) {
        return GuidePreferences.getBoolean(context, "isSelectPrefectureFromOnboarding", defaultSelectPrefectureFromOnboarding);
    }

    public static void setSelectPrefectureFromOnboarding(Context context, Boolean isSelectPrefectureFromOnboarding) {
        GuidePreferences.putBoolean(context, "isSelectPrefectureFromOnboarding", isSelectPrefectureFromOnboarding);
    }


    public static Boolean getProgramListAnnouncementRead(Context context) {
        return GuidePreferences.getBoolean(context, "isProgramListAnnouncementRead", defaultProgramListAnnouncementRead);
    }

    public static void setProgramListAnnouncementRead(Context context, Boolean isProgramListAnnouncementRead) {
        GuidePreferences.putBoolean(context, "isProgramListAnnouncementRead", isProgramListAnnouncementRead);
    }

    public static Boolean getPrivacyDisclaimerRead(Context context) {
        return GuidePreferences.getBoolean(context, "isPrivacyDisclaimerRead", defaultPrivacyDisclaimerRead);
    }

    public static void setPrivacyDisclaimerRead(Context context, Boolean isPrivacyDisclaimerRead) {
        GuidePreferences.putBoolean(context, "isPrivacyDisclaimerRead", isPrivacyDisclaimerRead);
    }

    public static Boolean getProgramListSnackBarShown(Context context) {
        return GuidePreferences.getBoolean(context, "isProgramListSnackBarShown", defaultProgramListSnackBarShown);
    }

    public static void setProgramListSnackBarShown(Context context, Boolean isProgramListSnackBarShown) {
        GuidePreferences.putBoolean(context, "isProgramListSnackBarShown", isProgramListSnackBarShown);
    }

    /**
     * The three spotlight flags share one pattern: false until the matching setter stores true,
     * each under its own key.
     */
    public static Boolean getShownExpandPlayerSpotlight(Context context) {
        return GuidePreferences.getBoolean(context, "isShownExpandPlayerSpotlight", defaultShownExpandPlayerSpotlight);
    }

    public static void setShownExpandPlayerSpotlight(Context context, Boolean isShownExpandPlayerSpotlight) {
        GuidePreferences.putBoolean(context, "isShownExpandPlayerSpotlight", isShownExpandPlayerSpotlight);
    }

    public static Boolean getShownFenneTiaSpotlight(Context context) {
        return GuidePreferences.getBoolean(context, "isShownFenneTiaSpotlight", defaultShownFenneTiaSpotlight);
    }

    public static void setShownFenneTiaSpotlight(Context context, Boolean isShownFenneTiaSpotlight) {
        GuidePreferences.putBoolean(context, "isShownFenneTiaSpotlight", isShownFenneTiaSpotlight);
    }

    public static Boolean getShownFavoriteSpotlight(Context context) {
        return GuidePreferences.getBoolean(context, "isShownFavoriteSpotlight", defaultShownFavoriteSpotlight);
    }

    public static void setShownFavoriteSpotlight(Context context, Boolean isShownFavoriteSpotlight) {
        GuidePreferences.putBoolean(context, "isShownFavoriteSpotlight", isShownFavoriteSpotlight);
    }

    /**
     * The meaning is the reverse of the is... flags above: true here means the instruction is
     * still due.
     */
    public static Boolean getShareInstruction(Context context) {
        return GuidePreferences.getBoolean(context, "shouldShowShareInstruction", defaultShareInstruction);
    }

    public static void setShareInstruction(Context context, Boolean shareInstruction) {
        GuidePreferences.putBoolean(context, "shouldShowShareInstruction", shareInstruction);
    }

    /**
     * Badge defaults are non-final and live only in memory. applyBadgeSettings may overwrite them,
     * they are never persisted, and they matter only while the tab's shouldShow... key has no
     * stored value; they start again from these values when the class is loaded in a new process.
     */
    private static Boolean defaultHomeBadge = false;
    private static Boolean defaultDramasBadge = true;
    private static Boolean defaultNewsBadge = true;
    private static Boolean defaultYoursBadge = false;

    // Overrides a tab's default badge visibility with the "badge" flag of the given settings
    public static void applyBadgeSettings(int tab, JSONObject badgeSettings) {
        // Tab numbers 7, 1, 4 and 3 select the home, yours, dramas and news defaults; any other
        // tab is ignored. When badgeSettings lacks a usable "badge" boolean, optBoolean's fallback
        // restores the value each field starts with, e.g. tab 4 with {} gives true.
        switch (tab) {
            case 7:
                defaultHomeBadge = badgeSettings.optBoolean("badge", false);
                break;
            case 1:
                defaultYoursBadge = badgeSettings.optBoolean("badge", false);
                break;
            case 4:
                defaultDramasBadge = badgeSettings.optBoolean("badge", true);
                break;
            case 3:
                defaultNewsBadge = badgeSettings.optBoolean("badge", true);
                break;
        }
    }

    /**
     * A stored per-tab flag always wins over the in-memory default. For example, after
     * applyBadgeSettings(3, {"badge":false}), tab 3 reads false only while shouldShowNewsBadge has
     * never been written. Unknown tabs return false.
     */
    public static boolean shouldShowBadge(int currentTab, Context context) {
        boolean shouldShow = false;

        switch (currentTab) {
            case 7:
                shouldShow = GuidePreferences.getBoolean(context, "shouldShowHomeBadge", defaultHomeBadge);
                break;
            case 1:
                shouldShow = GuidePreferences.getBoolean(context, "shouldShowYoursBadge", defaultYoursBadge);
                break;
            case 4:
                shouldShow = GuidePreferences.getBoolean(context, "shouldShowDramasBadge", defaultDramasBadge);
                break;
            case 3:
                shouldShow = GuidePreferences.getBoolean(context, "shouldShowNewsBadge", defaultNewsBadge);
                break;
        }

        return shouldShow;
    }

    /**
     * Writes the flag under the same key that shouldShowBadge reads for that tab; other tab
     * numbers write nothing.
     */
    public static void setBadgeShown(int currentTab, Context context, boolean shouldShow) {
        switch (currentTab) {
            case 1:
                GuidePreferences.putBoolean(context, "shouldShowYoursBadge", shouldShow);
                break;
            case 3:
                // Stamps lastNewsBadgeTime only on a change from visible to hidden, as read from
                // committed data. With the flag currently true (stored or by default),
                // setBadgeShown(3, ctx, false) records the time; a later hide, once false is
                // committed, keeps the earlier time.
                if (GuidePreferences.getBoolean(context, "shouldShowNewsBadge", defaultNewsBadge) && !shouldShow) {
                    GuidePreferences.putLong(context, "lastNewsBadgeTime", System.currentTimeMillis());
                }
                GuidePreferences.putBoolean(context, "shouldShowNewsBadge", shouldShow);
                break;
            case 4:
                GuidePreferences.putBoolean(context, "shouldShowDramasBadge", shouldShow);
                break;
            case 7:
                GuidePreferences.putBoolean(context, "shouldShowHomeBadge", shouldShow);
                break;
        }
    }

    /**
     * Returns 0 until the news badge has been hidden once; in this class only setBadgeShown writes
     * this key.
     */
    public static Long getLastNewsBadgeTime(Context context) {
        return GuidePreferences.getLong(context, "lastNewsBadgeTime", defaultLastNewsBadgeTime);
    }

    /**
     * The FenneTia badge, animation and free-entry times all default to 0 and are stored exactly
     * as the caller passes them; nothing here checks their units.
     */
    private static final Long defaultLastFenneTiaBadgeTime = 0L;
    public static Long getLastFenneTiaBadgeTime(Context context) {
        return GuidePreferences.getLong(context, "lastFenneTiaBadgeTime", defaultLastFenneTiaBadgeTime);
    }

    public static void setLastFenneTiaBadgeTime(Context context, Long lastFenneTiaBadgeTime) {
        GuidePreferences.putLong(context, "lastFenneTiaBadgeTime", lastFenneTiaBadgeTime);
    }

    private static final Long defaultLastFenneTiaAnimationTime = 0L;
    public static Long getLastFenneTiaAnimationTime(Context context) {
        return GuidePreferences.getLong(context, "lastFenneTiaAnimationTime", defaultLastFenneTiaAnimationTime);
    }

    public static void setLastFenneTiaAnimationTime(Context context, Long lastFenneTiaAnimationTime) {
        GuidePreferences.putLong(context, "lastFenneTiaAnimationTime", lastFenneTiaAnimationTime);
    }

    private static final Long defaultLastFenneTiaFreeEntryTime = 0L;
    public static Long getLastFenneTiaFreeEntryTime(Context context) {
        return GuidePreferences.getLong(context, "lastFenneTiaFreeEntryTime", defaultLastFenneTiaFreeEntryTime);
    }

    public static void setLastFenneTiaFreeEntryTime(Context context, Long lastFenneTiaFreeEntryTime) {
        GuidePreferences.putLong(context, "lastFenneTiaFreeEntryTime", lastFenneTiaFreeEntryTime);
    }

    public static Boolean getGuideDontDelete(Context context) {
        return GuidePreferences.getBoolean(context, "isGuideDontDelete", defaultGuideDontDelete);
    }

    public static void setGuideDontDelete(Context context, Boolean isGuideDontDelete) {
        GuidePreferences.putBoolean(context, "isGuideDontDelete", isGuideDontDelete);
    }

    public static Boolean getBrightnessPermissionDialog(Context context) {
        return GuidePreferences.getBoolean(context, "shouldShowBrightnessPermissionDialog", defaultBrightnessPermissionDialog);
    }

    public static void setBrightnessPermissionDialog(Context context, Boolean shouldShowBrightnessPermissionDialog) {
        GuidePreferences.putBoolean(context, "shouldShowBrightnessPermissionDialog", shouldShowBrightnessPermissionDialog);
    }

    public static Boolean getFenneTiaRuleDialog(Context context) {
        return GuidePreferences.getBoolean(context, "shouldShowFenneTiaRuleDialog", defaultFenneTiaRuleDialog);
    }

    public static void setFenneTiaRuleDialog(Context context, Boolean shouldShowFenneTiaRuleDialog) {
        GuidePreferences.putBoolean(context, "shouldShowFenneTiaRuleDialog", shouldShowFenneTiaRuleDialog);
    }

    /**
     * Moves the older shouldShowFenneTiaEnterDialog flag over to a timestamp. Returns 0 when no
     * timestamp is stored and the old flag is unset or true.
     */
    public static long getFenneTiaEnterDialogTimestamp(Context context) {
        long fenneTiaEnterDialogTimestamp = GuidePreferences.getLong(context, "showFenneTiaEnterDialogTimestamp", 0);
        if (fenneTiaEnterDialogTimestamp == 0
                && GuidePreferences.getBoolean(context, "shouldShowFenneTiaEnterDialog", true) == false) {
            // Timestamp wasn't set but old boolean was set to false, so record the dialog as shown two days ago
            fenneTiaEnterDialogTimestamp = System.currentTimeMillis() - 172800000L;
            // 172800000 ms is 48 hours. Storing the result keeps later calls returning this same
            // moment instead of a fresh now-minus-48h; e.g. a first call at 1,000,000,000,000
            // stores and returns 999,827,200,000.
            GuidePreferences.putLong(context, "showFenneTiaEnterDialogTimestamp", fenneTiaEnterDialogTimestamp);
        }
        return fenneTiaEnterDialogTimestamp;
    }

    /**
     * Storing 0 reopens the migration: if the old flag is false, the next get replaces 0 with a
     * time 48 hours before that call.
     */
    public static void setFenneTiaEnterDialogTimestamp(Context context, long fenneTiaEnterDialogTimestamp) {
        GuidePreferences.putLong(context, "showFenneTiaEnterDialogTimestamp", fenneTiaEnterDialogTimestamp);
    }

    public static Boolean getCommentRulesDialog(Context context) {
        return GuidePreferences.getBoolean(context, "shouldShowCommentRulesDialog", defaultCommentRulesDialog);
    }

    public static void setCommentRulesDialog(Context context, Boolean shouldShowCommentRulesDialog) {
        GuidePreferences.putBoolean(context, "shouldShowCommentRulesDialog", shouldShowCommentRulesDialog);
    }

    /**
     * Reads true until false is stored.
     */
    public static Boolean getFirstTimeComment(Context context) {
        return GuidePreferences.getBoolean(context, "isFirstTimeComment", defaultFirstTimeComment);
    }

    public static void setFirstTimeComment(Context context, Boolean isFirstTimeComment) {
        GuidePreferences.putBoolean(context, "isFirstTimeComment", isFirstTimeComment);
    }

    public static Boolean getGoogleHomeInstruction(Context context) {
        return GuidePreferences.getBoolean(context, "shouldShowGoogleHomeInstruction", defaultGoogleHomeInstruction);
    }

    public static void setGoogleHomeInstruction(Context context, Boolean googleHomeInstruction) {
        GuidePreferences.putBoolean(context, "shouldShowGoogleHomeInstruction", googleHomeInstruction);
    }

    private static Boolean defaultSchemeDialogPositiveClick = false;
    public static Boolean getSchemeDialogPositiveClick(Context context) {
        return GuidePreferences.getBoolean(context, "isSchemeDialogPositiveClick", defaultSchemeDialogPositiveClick);
    }

    /**
     * Reads false until true is stored, like the questionnaire flag below.
     */
    private static final Boolean defaultEmailSectionClosed = false;
    public static Boolean getEmailSectionClosed(Context context) {
        return GuidePreferences.getBoolean(context, "isEmailSectionClosed", defaultEmailSectionClosed);
    }

    public static void setEmailSectionClosed(Context context, Boolean isEmailSectionClosed) {
        GuidePreferences.putBoolean(context, "isEmailSectionClosed", isEmailSectionClosed);
    }

    private static final Boolean defaultFeedbackQuestionnaireShown = false;
    public static Boolean getFeedbackQuestionnaireShown(Context context) {
        return GuidePreferences.getBoolean(context, "isFeedbackQuestionnaireShown", defaultFeedbackQuestionnaireShown);
    }

    public static void setFeedbackQuestionnaireShown(Context context, Boolean isFeedbackQuestionnaireShown) {
        GuidePreferences.putBoolean(context, "isFeedbackQuestionnaireShown", isFeedbackQuestionnaireShown);
    }
}
