package live.free.tv.balloon;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.b_2;

import live.free.tv.R;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.points.PointsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily built singleton cache of one tooltip balloon per type, each built on first request with
 * the context passed then.
 */
public final class BalloonManager {
    public static int TYPE_SHARE_INSTRUCTION = 1;
    public static int TYPE_SHARE_PUSH = 2;
    public static int TYPE_SPOTLIGHT = 3;
    public static int TYPE_CHECK_IN_REMINDER = 4;
    public static int TYPE_CHECK_IN_ONBOARDING = 5;
    public static int TYPE_INVITE_FRIEND = 6;
    /**
     * Not synchronized, so getInstance must be called on one thread, such as the UI thread.
     */
    private static BalloonManager instance;
    private Balloon shareInstructionBalloon = null;
    private Balloon sharePushBalloon = null;
    private Balloon spotlightBalloon = null;
    private Balloon checkInReminderBalloon = null;
    private Balloon inviteFriendBalloon = null;

    public static BalloonManager getInstance() {
        if (instance == null) {
            instance = new BalloonManager();
        }
        return instance;
    }

    /**
     * Returns the cached balloon for the type, building it only if none exists. Any type not
     * listed returns null. The share colour is read on every call, but it only affects a balloon
     * being built.
     */
    public Balloon getBalloon(Context context, int type) {
        JSONObject shareSettings = AppPrefs.getShareSettings(context);
        String colorCode = shareSettings.optString("shareBalloonColor", "#408dbf");
        // The colour comes from stored share settings with a fallback; Color.parseColor throws
        // IllegalArgumentException for a malformed stored value.
        int color = Color.parseColor(colorCode);

        if (type == TYPE_SHARE_INSTRUCTION) {
            if (shareInstructionBalloon == null) {
                shareInstructionBalloon = new Balloon.Builder(context)
                                                  .e()
                                                  .f()
                                                  .a(b_2.BOTTOM)
                                                  .a(0.8F)
                                                  .a(context.getString(R.string.share_instruction_text_string))
                                                  .b()
                                                  .d()
                                                  .a()
                                                  .c()
                                                  .b(14.0F)
                                                  .b(context.getResources().getColor(R.color.white))
                                                  .h()
                                                  .g()
                                                  .a(color)
                                                  .a(view -> dismissShareInstruction(view))
                                                  .a((view, event) -> dismissShareInstructionOnTouch(view, event))
                                                  .a(BalloonAnimation.OVERSHOOT)
                                                  .j();
            }
            return shareInstructionBalloon;
        } else if (type == TYPE_SHARE_PUSH) {
            if (sharePushBalloon == null) {
                Balloon.Builder builder = new Balloon.Builder(context)
                                              .e()
                                              .f()
                                              .a(b_2.BOTTOM)
                                              .a(0.9F)
                                              .a(context.getString(R.string.share_push_text_string))
                                              .b()
                                              .d()
                                              .a()
                                              .c()
                                              .b(14.0F)
                                              .b(context.getResources().getColor(R.color.white))
                                              .h()
                                              .g()
                                              .a(color)
                                              .a(view -> dismissSharePush(view))
                                              .a((view, event) -> dismissSharePushOnTouch(view, event))
                                              .a(BalloonAnimation.OVERSHOOT);
                // Orientation value 2 matches Configuration.ORIENTATION_LANDSCAPE; in that case
                // the field is set to 0.56 before building.
                if (AppUtils.getOrientation(context) == 2) {
                    builder.b = 0.56F;
                }
                sharePushBalloon = builder.j();
            }
            return sharePushBalloon;
        } else if (type == TYPE_SPOTLIGHT) {
            if (spotlightBalloon == null) {
                spotlightBalloon = new Balloon.Builder(context)
                                           .e()
                                           .f()
                                           .a(b_2.TOP)
                                           .a(0.07F)
                                           .b()
                                           .d()
                                           .a()
                                           .c()
                                           .a(context.getString(R.string.spotlight_shrink_player_title))
                                           .b(15.0F)
                                           .b(context.getResources().getColor(R.color.white))
                                           .h()
                                           .g()
                                           .a(context.getResources().getColor(R.color.freetv_blue))
                                           .a(view -> dismissSpotlight(view))
                                           .a((view, event) -> dismissSpotlightOnTouch(view, event))
                                           .a(BalloonAnimation.OVERSHOOT)
                                           .j();
            }
            return spotlightBalloon;
        } else if (type == TYPE_CHECK_IN_REMINDER) {
            if (checkInReminderBalloon == null) {
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_check_in_reminder_message);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsData(context);
                try {
                    // A missing key anywhere along this path throws JSONException, which is only
                    // printed, so the string resource and the centred arrow at 0.5 are kept.
                    // Fields present but absent inside the object fall back the same way through
                    // optString and optDouble.
                    JSONObject checkInReminder = pointsData.getJSONObject("campaignInfo")
                                                         .getJSONObject("gcc2025")
                                                         .getJSONObject("balloonMessages")
                                                         .getJSONObject("checkInReminder");
                    message = checkInReminder.optString("message", message);
                    arrowPosition = (float) checkInReminder.optDouble("arrowPosition", arrowPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkInReminderBalloon = new Balloon.Builder(context)
                                                 .e()
                                                 .f()
                                                 .a(b_2.TOP)
                                                 .a(arrowPosition)
                                                 .b()
                                                 .d()
                                                 .a()
                                                 .c()
                                                 .a(message)
                                                 .b(15.0F)
                                                 .b(context.getResources().getColor(R.color.white))
                                                 .h()
                                                 .g()
                                                 .a(context.getResources().getColor(R.color.freetv_blue))
                                                 .i()
                                                 .a(view -> dismissCheckInReminder(view))
                                                 .a((view, event) -> dismissCheckInReminderOnTouch(view, event))
                                                 .a(BalloonAnimation.OVERSHOOT)
                                                 .j();
            }
            return checkInReminderBalloon;
        } else if (type == TYPE_CHECK_IN_ONBOARDING) {
            // Onboarding shares the reminder's field, so whichever of these two types is requested
            // first decides the balloon for both; later calls for the other type get the same one.
            if (checkInReminderBalloon == null) {
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_check_in_reminder_message_onboarding);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsData(context);
                try {
                    JSONObject checkInReminderOnboarding = pointsData.getJSONObject("campaignInfo")
                                                                   .getJSONObject("gcc2025")
                                                                   .getJSONObject("balloonMessages")
                                                                   .getJSONObject("checkInReminderOnboarding");
                    message = checkInReminderOnboarding.optString("message", message);
                    arrowPosition = (float) checkInReminderOnboarding.optDouble("arrowPosition", arrowPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkInReminderBalloon = new Balloon.Builder(context)
                                                 .e()
                                                 .f()
                                                 .a(b_2.TOP)
                                                 .a(arrowPosition)
                                                 .b()
                                                 .d()
                                                 .a()
                                                 .c()
                                                 .a(message)
                                                 .b(15.0F)
                                                 .b(context.getResources().getColor(R.color.white))
                                                 .h()
                                                 .g()
                                                 .a(context.getResources().getColor(R.color.freetv_blue))
                                                 .i()
                                                 .a(view -> dismissCheckInOnboarding(view))
                                                 .a((view, event) -> dismissCheckInOnboardingOnTouch(view, event))
                                                 .a(BalloonAnimation.OVERSHOOT)
                                                 .j();
            }
            // Returns the shared reminder field.
            return checkInReminderBalloon;
        } else if (type == TYPE_INVITE_FRIEND) {
            if (inviteFriendBalloon == null) {
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_invite_friend_reminder_message);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsData(context);
                try {
                    JSONObject inviteFriendReminder = pointsData.getJSONObject("campaignInfo")
                                                              .getJSONObject("gcc2025")
                                                              .getJSONObject("balloonMessages")
                                                              .getJSONObject("inviteFriendReminder");
                    message = inviteFriendReminder.optString("message", message);
                    arrowPosition = (float) inviteFriendReminder.optDouble("arrowPosition", arrowPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                inviteFriendBalloon = new Balloon.Builder(context)
                                              .e()
                                              .f()
                                              .a(b_2.TOP)
                                              .a(arrowPosition)
                                              .b()
                                              .d()
                                              .a()
                                              .c()
                                              .a(message)
                                              .b(15.0F)
                                              .b(context.getResources().getColor(R.color.white))
                                              .h()
                                              .g()
                                              .a(context.getResources().getColor(R.color.freetv_blue))
                                              .a(view -> dismissInviteFriend(view))
                                              .a((view, event) -> dismissInviteFriendOnTouch(view, event))
                                              .a(BalloonAnimation.OVERSHOOT)
                                              .j();
            }
            return inviteFriendBalloon;
        }
        return null;
    }

    /**
     * Click and touch listeners both dismiss the balloon they belong to through its cached field.
     */
    private void dismissShareInstruction(View view) {
        shareInstructionBalloon.a();
    }

    private void dismissShareInstructionOnTouch(View view, MotionEvent motionEvent) {
        shareInstructionBalloon.a();
    }

    private void dismissSharePush(View view) {
        sharePushBalloon.a();
    }

    private void dismissSharePushOnTouch(View view, MotionEvent motionEvent) {
        sharePushBalloon.a();
    }

    private void dismissSpotlight(View view) {
        spotlightBalloon.a();
    }

    private void dismissSpotlightOnTouch(View view, MotionEvent motionEvent) {
        spotlightBalloon.a();
    }

    private void dismissCheckInReminder(View view) {
        checkInReminderBalloon.a();
    }

    /**
     * After dismissing, the touch is passed on as a click, so the view under the balloon still
     * gets its action.
     */
    private void dismissCheckInReminderOnTouch(View view, MotionEvent motionEvent) {
        checkInReminderBalloon.a();
        view.performClick();
    }

    private void dismissCheckInOnboarding(View view) {
        checkInReminderBalloon.a();
    }

    private void dismissCheckInOnboardingOnTouch(View view, MotionEvent motionEvent) {
        checkInReminderBalloon.a();
        view.performClick();
    }

    private void dismissInviteFriend(View view) {
        inviteFriendBalloon.a();
    }

    private void dismissInviteFriendOnTouch(View view, MotionEvent motionEvent) {
        inviteFriendBalloon.a();
    }

    /**
     * Checks the flag of a balloon that already exists; one never built reports false. There is no
     * branch for the onboarding type, so it returns false even while the shared reminder balloon
     * is showing; query TYPE_CHECK_IN_REMINDER to check that one.
     */
    public final boolean isBalloonShowing(int type) {
        if (type == TYPE_SHARE_INSTRUCTION) {
            return (shareInstructionBalloon != null) && shareInstructionBalloon.a;
        } else if (type == TYPE_SHARE_PUSH) {
            return (sharePushBalloon != null) && sharePushBalloon.a;
        } else if (type == TYPE_SPOTLIGHT) {
            return (spotlightBalloon != null) && spotlightBalloon.a;
        } else if (type == TYPE_CHECK_IN_REMINDER) {
            return (checkInReminderBalloon != null) && checkInReminderBalloon.a;
        } else if (type == TYPE_INVITE_FRIEND) {
            return (inviteFriendBalloon != null) && inviteFriendBalloon.a;
        } else
            return false;
    }
}
