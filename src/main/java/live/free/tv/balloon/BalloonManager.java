/*
 * Hands out one tooltip balloon per type code from a single shared instance. For each type it
 * keeps the balloon and the context it was built with in a pair of fields. getBalloon picks the
 * pair by type and rebuilds the balloon when the field is empty or the caller passes a different
 * context object; otherwise it returns the cached one. The two share balloons take their
 * background from the share settings. The check-in, onboarding and invite balloons take their
 * message and arrow position from the points JSON, falling back to string resources and a centred
 * arrow. Every balloon's click and outside-touch listeners call private methods that dismiss
 * whatever the matching field holds, and isBalloonShowing reads those same fields.
 */
package live.free.tv.balloon;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonClickListener;
import com.skydoves.balloon.OnBalloonOutsideTouchListener;
import com.skydoves.balloon.ArrowOrientation;

import live.free.tv.R;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.points.PointsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily built singleton cache of one tooltip balloon per type, each built on first request with
 * the context passed then, and built again when another context asks for it.
 */
public final class BalloonManager {
    /**
     * Type codes for getBalloon and isBalloonShowing. Each one selects a balloon field and its
     * context field below, and a value matching none of them gets null or false.
     */
    public static int TYPE_SHARE_INSTRUCTION = 1;
    public static int TYPE_SHARE_PUSH = 2;
    public static int TYPE_SPOTLIGHT = 3;
    public static int TYPE_CHECK_IN_REMINDER = 4;
    public static int TYPE_CHECK_IN_ONBOARDING = 5;
    public static int TYPE_INVITE_FRIEND = 6;
    /**
     * Created by the first getInstance call, so all the balloon and context fields below are
     * shared by every caller.
     */
    private static BalloonManager instance;
    /**
     * Each balloon is paired with the context object it was built with. getBalloon compares the
     * stored context with the caller's using !=, so only the very same object reuses the cached
     * balloon.
     */
    private Balloon shareInstructionBalloon = null;
    private Context shareInstructionContext = null;
    private Balloon sharePushBalloon = null;
    private Context sharePushContext = null;
    private Balloon spotlightBalloon = null;
    private Context spotlightContext = null;
    private Balloon checkInReminderBalloon = null;
    private Context checkInReminderContext = null;
    private Balloon checkInOnboardingBalloon = null;
    private Context checkInOnboardingContext = null;
    private Balloon inviteFriendBalloon = null;
    private Context inviteFriendContext = null;

    public static BalloonManager getInstance() {
        // Only the first call constructs the manager; every later call returns that same object.
        if (instance == null) {
            instance = new BalloonManager();
        }
        return instance;
    }

    /**
     * Returns the cached balloon for the type, building it only if none exists or it was built
     * with another context. Any type not listed returns null. The share colour is read on every
     * call, but it only affects a balloon being built.
     */
    public Balloon getBalloon(Context context, int type) {
        JSONObject shareSettings = AppPrefs.getShareSettings(context);
        // optString returns the fallback hex only when the key is missing. A stored value goes to
        // Color.parseColor as it is, and that method throws IllegalArgumentException for a string
        // it cannot parse. Because this runs before the type branches, such a setting makes
        // getBalloon throw for every type, cached or not.
        String colorCode = shareSettings.optString("shareBalloonColor", "#408dbf");
        int color = Color.parseColor(colorCode);

        if (type == TYPE_SHARE_INSTRUCTION) {
            // A rebuild happens when nothing is cached yet, or when the caller's context is
            // another object than the recorded one; the new balloon then replaces the old one in
            // the field.
            if (shareInstructionBalloon == null || shareInstructionContext != context) {
                shareInstructionBalloon = new Balloon.Builder(context)
                                                  .setArrowSize(10)
                                                  .setWidthRatio(0.75F)
                                                  .setArrowOrientation(ArrowOrientation.BOTTOM)
                                                  .setArrowPosition(0.8F)
                                                  .setText(context.getString(R.string.share_instruction_text_string))
                                                  .setPaddingLeft(12)
                                                  .setPaddingTop(8)
                                                  .setPaddingRight(12)
                                                  .setPaddingBottom(8)
                                                  .setTextSize(14.0F)
                                                  .setTextColor(context.getResources().getColor(R.color.white))
                                                  .setCornerRadius(8F)
                                                  .setAlpha(0.95F)
                                                  .setBackgroundColor(color)
                                                  .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissShareInstruction(view))
                                                  .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissShareInstructionOnTouch(view, event))
                                                  .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                                                  .build();
                // The context is recorded only after build() returns. If building throws, the
                // field assignment above never happens and the previous balloon and context stay
                // paired.
                shareInstructionContext = context;
            }
            return shareInstructionBalloon;
        } else if (type == TYPE_SHARE_PUSH) {
            if (sharePushBalloon == null || sharePushContext != context) {
                // The builder is kept in a variable rather than built inline, so the width ratio
                // can still be changed before build().
                Balloon.Builder builder = new Balloon.Builder(context)
                                              .setArrowSize(10)
                                              .setWidthRatio(0.75F)
                                              .setArrowOrientation(ArrowOrientation.BOTTOM)
                                              .setArrowPosition(0.9F)
                                              .setText(context.getString(R.string.share_push_text_string))
                                              .setPaddingLeft(12)
                                              .setPaddingTop(8)
                                              .setPaddingRight(12)
                                              .setPaddingBottom(8)
                                              .setTextSize(14.0F)
                                              .setTextColor(context.getResources().getColor(R.color.white))
                                              .setCornerRadius(8F)
                                              .setAlpha(0.95F)
                                              .setBackgroundColor(color)
                                              .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissSharePush(view))
                                              .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissSharePushOnTouch(view, event))
                                              .setBalloonAnimation(BalloonAnimation.OVERSHOOT);
                // When AppUtils.getOrientation returns 2, the ratio is set again to 0.56,
                // replacing the 0.75 from the chain. Any other return value keeps 0.75.
                if (AppUtils.getOrientation(context) == 2) {
                    builder.setWidthRatio(0.56F);
                }
                sharePushBalloon = builder.build();
                sharePushContext = context;
            }
            return sharePushBalloon;
        } else if (type == TYPE_SPOTLIGHT) {
            if (spotlightBalloon == null || spotlightContext != context) {
                // The arrow is on the top edge near the left end (0.07), and the background is a
                // fixed colour resource, so the share colour parsed above is not used for this
                // type.
                spotlightBalloon = new Balloon.Builder(context)
                                           .setArrowSize(10)
                                           .setWidthRatio(0.75F)
                                           .setArrowOrientation(ArrowOrientation.TOP)
                                           .setArrowPosition(0.07F)
                                           .setPaddingLeft(12)
                                           .setPaddingTop(8)
                                           .setPaddingRight(12)
                                           .setPaddingBottom(8)
                                           .setText(context.getString(R.string.spotlight_shrink_player_title))
                                           .setTextSize(15.0F)
                                           .setTextColor(context.getResources().getColor(R.color.white))
                                           .setCornerRadius(8F)
                                           .setAlpha(0.95F)
                                           .setBackgroundColor(context.getResources().getColor(R.color.freetv_blue))
                                           .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissSpotlight(view))
                                           .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissSpotlightOnTouch(view, event))
                                           .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                                           .build();
                spotlightContext = context;
            }
            return spotlightBalloon;
        } else if (type == TYPE_CHECK_IN_REMINDER) {
            if (checkInReminderBalloon == null || checkInReminderContext != context) {
                // Defaults used when the points JSON lacks the nested entry: a centred arrow at
                // 0.5 and the message from the string resource.
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_check_in_reminder_message);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsJson(context);
                try {
                    // getJSONObject throws JSONException as soon as any of the four nested keys is
                    // missing or not an object, and the catch then keeps both defaults. When the
                    // whole path exists, the two values are read separately. For example, an entry
                    // holding only a message gets that message with the arrow still at 0.5.
                    JSONObject checkInReminder = pointsData.getJSONObject("campaignInfo")
                                                         .getJSONObject("gcc2025")
                                                         .getJSONObject("balloonMessages")
                                                         .getJSONObject("checkInReminder");
                    message = checkInReminder.optString("message", message);
                    // optDouble returns the current default when the key is missing or its value
                    // cannot be read as a number. The double is then narrowed to float, so 0.25
                    // becomes 0.25f.
                    arrowPosition = (float) checkInReminder.optDouble("arrowPosition", arrowPosition);
                } catch (JSONException e) {
                    // The exception is only printed; the balloon is still built below with the
                    // defaults.
                    e.printStackTrace();
                }

                checkInReminderBalloon = new Balloon.Builder(context)
                                                 .setArrowSize(10)
                                                 .setWidthRatio(0.75F)
                                                 .setArrowOrientation(ArrowOrientation.TOP)
                                                 .setArrowPosition(arrowPosition)
                                                 .setPaddingLeft(12)
                                                 .setPaddingTop(8)
                                                 .setPaddingRight(12)
                                                 .setPaddingBottom(8)
                                                 .setText(message)
                                                 .setTextSize(15.0F)
                                                 .setTextColor(context.getResources().getColor(R.color.white))
                                                 .setCornerRadius(8F)
                                                 .setAlpha(0.95F)
                                                 .setBackgroundColor(context.getResources().getColor(R.color.freetv_blue))
                                                 .setFocusable(false)
                                                 .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissCheckInReminder(view))
                                                 .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissCheckInReminderOnTouch(view, event))
                                                 .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                                                 .build();
                checkInReminderContext = context;
            }
            return checkInReminderBalloon;
        } else if (type == TYPE_CHECK_IN_ONBOARDING) {
            if (checkInOnboardingBalloon == null || checkInOnboardingContext != context) {
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_check_in_reminder_message_onboarding);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsJson(context);
                try {
                    // This branch does the same lookup as the reminder branch, under the
                    // checkInReminderOnboarding leaf, so the two balloons can carry different text
                    // and arrow positions.
                    JSONObject checkInReminderOnboarding = pointsData.getJSONObject("campaignInfo")
                                                                   .getJSONObject("gcc2025")
                                                                   .getJSONObject("balloonMessages")
                                                                   .getJSONObject("checkInReminderOnboarding");
                    message = checkInReminderOnboarding.optString("message", message);
                    arrowPosition = (float) checkInReminderOnboarding.optDouble("arrowPosition", arrowPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkInOnboardingBalloon = new Balloon.Builder(context)
                                                 .setArrowSize(10)
                                                 .setWidthRatio(0.75F)
                                                 .setArrowOrientation(ArrowOrientation.TOP)
                                                 .setArrowPosition(arrowPosition)
                                                 .setPaddingLeft(12)
                                                 .setPaddingTop(8)
                                                 .setPaddingRight(12)
                                                 .setPaddingBottom(8)
                                                 .setText(message)
                                                 .setTextSize(15.0F)
                                                 .setTextColor(context.getResources().getColor(R.color.white))
                                                 .setCornerRadius(8F)
                                                 .setAlpha(0.95F)
                                                 .setBackgroundColor(context.getResources().getColor(R.color.freetv_blue))
                                                 .setFocusable(false)
                                                 .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissCheckInOnboarding(view))
                                                 .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissCheckInOnboardingOnTouch(view, event))
                                                 .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                                                 .build();
                checkInOnboardingContext = context;
            }
            return checkInOnboardingBalloon;
        } else if (type == TYPE_INVITE_FRIEND) {
            if (inviteFriendBalloon == null || inviteFriendContext != context) {
                float arrowPosition = 0.5f;
                String message = context.getString(R.string.balloon_invite_friend_reminder_message);
                PointsStore.getInstance();
                JSONObject pointsData = PointsStore.getPointsJson(context);
                try {
                    // This branch does the same lookup under the inviteFriendReminder leaf. Unlike
                    // the two check-in balloons, it does not call setFocusable, and its
                    // outside-touch handler only dismisses.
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
                                              .setArrowSize(10)
                                              .setWidthRatio(0.75F)
                                              .setArrowOrientation(ArrowOrientation.TOP)
                                              .setArrowPosition(arrowPosition)
                                              .setPaddingLeft(12)
                                              .setPaddingTop(8)
                                              .setPaddingRight(12)
                                              .setPaddingBottom(8)
                                              .setText(message)
                                              .setTextSize(15.0F)
                                              .setTextColor(context.getResources().getColor(R.color.white))
                                              .setCornerRadius(8F)
                                              .setAlpha(0.95F)
                                              .setBackgroundColor(context.getResources().getColor(R.color.freetv_blue))
                                              .setOnBalloonClickListener((OnBalloonClickListener) view -> dismissInviteFriend(view))
                                              .setOnBalloonOutsideTouchListener((OnBalloonOutsideTouchListener) (view, event) -> dismissInviteFriendOnTouch(view, event))
                                              .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                                              .build();
                inviteFriendContext = context;
            }
            return inviteFriendBalloon;
        }
        // Reached for a type code matching none of the six constants, after the share colour has
        // already been parsed.
        return null;
    }

    /**
     * The listener can fire only after getBalloon has assigned this field and returned the balloon
     * for showing, so the field is not null here. It holds the balloon built most recently for
     * this type.
     */
    private void dismissShareInstruction(View view) {
        shareInstructionBalloon.dismiss();
    }

    private void dismissShareInstructionOnTouch(View view, MotionEvent motionEvent) {
        shareInstructionBalloon.dismiss();
    }

    private void dismissSharePush(View view) {
        sharePushBalloon.dismiss();
    }

    private void dismissSharePushOnTouch(View view, MotionEvent motionEvent) {
        sharePushBalloon.dismiss();
    }

    private void dismissSpotlight(View view) {
        spotlightBalloon.dismiss();
    }

    private void dismissSpotlightOnTouch(View view, MotionEvent motionEvent) {
        spotlightBalloon.dismiss();
    }

    private void dismissCheckInReminder(View view) {
        checkInReminderBalloon.dismiss();
    }

    /**
     * After dismissing, this calls performClick on the view handed to the outside-touch listener,
     * so the touch that closes the reminder also acts as a click on that view.
     */
    private void dismissCheckInReminderOnTouch(View view, MotionEvent motionEvent) {
        checkInReminderBalloon.dismiss();
        view.performClick();
    }

    private void dismissCheckInOnboarding(View view) {
        checkInOnboardingBalloon.dismiss();
    }

    /**
     * Same dismiss-then-click handling as the reminder; the other types' outside-touch handlers
     * only dismiss.
     */
    private void dismissCheckInOnboardingOnTouch(View view, MotionEvent motionEvent) {
        checkInOnboardingBalloon.dismiss();
        view.performClick();
    }

    private void dismissInviteFriend(View view) {
        inviteFriendBalloon.dismiss();
    }

    private void dismissInviteFriendOnTouch(View view, MotionEvent motionEvent) {
        inviteFriendBalloon.dismiss();
    }

    /**
     * Checks the flag of a balloon that already exists; one never built reports false. There is no
     * branch for the onboarding type, so it returns false.
     */
    public final boolean isBalloonShowing(int type) {
        if (type == TYPE_SHARE_INSTRUCTION) {
            return (shareInstructionBalloon != null) && shareInstructionBalloon.isShowing();
        } else if (type == TYPE_SHARE_PUSH) {
            return (sharePushBalloon != null) && sharePushBalloon.isShowing();
        } else if (type == TYPE_SPOTLIGHT) {
            return (spotlightBalloon != null) && spotlightBalloon.isShowing();
        } else if (type == TYPE_CHECK_IN_REMINDER) {
            return (checkInReminderBalloon != null) && checkInReminderBalloon.isShowing();
        } else if (type == TYPE_INVITE_FRIEND) {
            return (inviteFriendBalloon != null) && inviteFriendBalloon.isShowing();
        } else
            return false;
    }
}
