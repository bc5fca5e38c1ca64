/*
 * Builds a store-rating prompt from the settings JSON returned by RatingPrompt.loadRatingSettings,
 * either as a row of five stars or as a positive/negative button pair. Picking a rating reveals a
 * response line and an action row, and the positive action button is rebound on each pick: five
 * stars or the positive button lead to goToStore, anything lower to goToFeedback. Each action
 * handler calls cancel(), which fires the cancel listener set in the constructor, so
 * onDismissRating derives the rating, saves whether one was given and logs the impression. The
 * chosen rating lives only in view tags: view_tag_pressed on each star and view_tag_holder on the
 * button container.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.Show;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.RatingPrompt;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

/**
 * All setup happens in the constructor. The fixed "storeRating" passed to super is what show()
 * logs, while the caller's screenName goes only to the rating impression and reaction logs.
 */
@SuppressWarnings("ConstantConditions")
public final class RatingDialog extends AppCompatBaseDialog {

    public RatingDialog(Context context, String screenName, Show show) {
        super(context, "storeRating");

        // Inflate custom view
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        // Lookups below use has/opt accessors, so missing keys fall back to resources or defaults
        // instead of throwing.
        JSONObject ratingSettings = RatingPrompt.loadRatingSettings(context);

        // Bind views
        TextView titleTextView = view.findViewById(R.id.dialog_rating_title_tv);
        TextView contentTextView = view.findViewById(R.id.dialog_rating_content_tv);
        LinearLayout starsLinearLayout = view.findViewById(R.id.dialog_rating_stars_ll);
        // Filled only in stars style; in button style it stays empty, so the star scans in
        // onDismissRating and onCloseClicked yield 0.
        List<ImageView> starImageViews = new ArrayList<>();
        TextView responseTextView = view.findViewById(R.id.dialog_rating_response_tv);
        ViewGroup actionsConstraintLayout = view.findViewById(R.id.dialog_rating_action_buttons_cl);
        TextView positiveTextView = view.findViewById(R.id.dialog_positive_tv);
        TextView negativeTextView = view.findViewById(R.id.dialog_negative_tv);
        ConstraintLayout buttonsConstraintLayout = view.findViewById(R.id.dialog_rating_buttons_cl);

        // A $CHANNEL_NAME placeholder is filled with the show title. If no show is given and the
        // placeholder remains, the text is not applied and the layout's own title stays. For
        // example, "Enjoying $CHANNEL_NAME?" with a show titled "News" becomes "Enjoying News?".
        if(ratingSettings.has("title")) {
            String title = ratingSettings.optString("title");
            if (show != null && title.contains("$CHANNEL_NAME")) {
                title = title.replace("$CHANNEL_NAME", show.getTitle());
            }
            if (!title.contains("$CHANNEL_NAME")) AppUtils.setTextOrHide(title, titleTextView);
        }

        // Same substitution rule as the title, applied to the body text.
        if(ratingSettings.has("message")) {
            String message = ratingSettings.optString("message");
            if (show != null && message.contains("$CHANNEL_NAME")) {
                message = message.replace("$CHANNEL_NAME", show.getTitle());
            }
            if (!message.contains("$CHANNEL_NAME")) AppUtils.setTextOrHide(message, contentTextView);
        }

        // optString yields an empty string when the key is absent, which is why the fallback below
        // tests has() rather than the value.
        String response14 = ratingSettings.optString("response14");
        if (show != null && response14.contains("$CHANNEL_NAME")) {
            response14 = response14.replace("$CHANNEL_NAME", show.getTitle());
        }
        // The bundled string replaces the setting when the key is missing or still holds an
        // unresolved placeholder; the two button labels get no placeholder handling.
        if(!ratingSettings.has("response14") || response14.contains("$CHANNEL_NAME"))
            response14 = context.getString(R.string.dialog_rating_response_1_4);
        String response14Positive = ratingSettings.has("response14Positive") ? ratingSettings.optString("response14Positive") : context.getString(R.string.dialog_rating_response_1_4_positive);
        String response14Negative = ratingSettings.has("response14Negative") ? ratingSettings.optString("response14Negative") : context.getString(R.string.dialog_rating_response_1_4_negative);

        // The five-star response follows the same placeholder and fallback rules as response14.
        String response5 = ratingSettings.optString("response5");
        if (show != null && response5.contains("$CHANNEL_NAME")) {
            response5 = response5.replace("$CHANNEL_NAME", show.getTitle());
        }
        if(!ratingSettings.has("response5") || response5.contains("$CHANNEL_NAME"))
            response5 = context.getString(R.string.dialog_rating_response_5);
        String response5Positive = ratingSettings.has("response5Positive") ? ratingSettings.optString("response5Positive") : context.getString(R.string.dialog_rating_response_5_positive);
        String response5Negative = ratingSettings.has("response5Negative") ? ratingSettings.optString("response5Negative") : context.getString(R.string.dialog_rating_response_5_negative);

        // Final copies are needed because response14 and response5 were reassigned, and they are
        // captured by the click lambdas below.
        final String finalResponse14 = response14;
        final String finalResponse5 = response5;

        // set positive text color from settings
        if (ratingSettings.has("positiveTextColor")) {
            // Color.parseColor throws on an unparsable value; the catch keeps the layout's text
            // color.
            try {
                positiveTextView.setTextColor(Color.parseColor(ratingSettings.optString("positiveTextColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // set positive bg color from settings
        if (ratingSettings.has("positiveBackgroundColor")) {
            try {
                // Parsing happens before the drawable is swapped to bg_dialog_button, so an
                // invalid color leaves the original background untouched.
                int bgColor = Color.parseColor(ratingSettings.optString("positiveBackgroundColor"));
                positiveTextView.setBackgroundResource(R.drawable.bg_dialog_button);
                AppUtils.tintBackground(positiveTextView, bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // set negative text color from settings
        if (ratingSettings.has("negativeTextColor")) {
            try {
                negativeTextView.setTextColor(Color.parseColor(ratingSettings.optString("negativeTextColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // set negative bg color from settings
        if (ratingSettings.has("negativeBackgroundColor")) {
            try {
                // As with the positive button, parsing comes before the background change, so a
                // bad value alters nothing.
                int bgColor = Color.parseColor(ratingSettings.optString("negativeBackgroundColor"));
                negativeTextView.setBackgroundResource(R.drawable.bg_dialog_button);
                AppUtils.tintBackground(negativeTextView, bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set view
        setView(view);
        // Outside taps cancel only if the settings enable it, while back-press cancel stays on
        // unless turned off.
        setCanceledOnTouchOutside(ratingSettings.optBoolean("canceledOnTouchOutside", false));
        setCancelable(ratingSettings.optBoolean("cancelable", true));
        // The cancel listener is where the rating gets recorded. It is reached by back-press
        // cancels and by the cancel() calls in goToStore, goToFeedback and onCloseClicked.
        setOnCancelListener(di -> {
            onDismissRating(starImageViews, buttonsConstraintLayout, context, screenName, di);
        });

        final RatingDialog dialog = this;
        // The positive action button gets no listener here. One of these two is attached to it by
        // onStarSelected or by the response buttons once a rating is chosen.
        View.OnClickListener goToStoreOnClickListener = v -> dialog.goToStore(context, screenName, v);
        View.OnClickListener goToFeedbackOnClickListener = v -> dialog.goToFeedback(context, screenName, v);
        // The negative action button keeps this one listener in both styles; only its label
        // changes.
        negativeTextView.setOnClickListener(v -> onCloseClicked(context, screenName, starImageViews, buttonsConstraintLayout, v));

        // Any style other than "stars" or "button" adds no stars and wires no response buttons.
        String style = ratingSettings.optString("style", "stars");
        if (style.equals("stars")) {
            // create stars
            for (int i = 0; i < 5; i++) {
                IconicsImageView ivIcon = new IconicsImageView(context);
                ivIcon.setIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_star_border).paddingDp(7).color(context.getResources().getColor(R.color.black_alpha60)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 40), AppUtils.dpToPx(context, 40));
                ivIcon.setLayoutParams(params);
                // Each star carries its pressed state and zero-based position as tags.
                // onStarSelected reads the position, and the dismiss and close handlers read the
                // pressed flags back to derive the rating.
                ivIcon.setTag(R.id.view_tag_pressed, Boolean.FALSE);
                ivIcon.setTag(R.id.view_tag_position, i);
                ivIcon.setOnClickListener(v -> {
                    onStarSelected(starImageViews, context, responseTextView, actionsConstraintLayout, view, finalResponse14, response14Positive, positiveTextView, response14Negative, negativeTextView, goToFeedbackOnClickListener, finalResponse5, response5Positive, response5Negative, goToStoreOnClickListener, v);
                });
                starImageViews.add(ivIcon);
                starsLinearLayout.addView(ivIcon);
            }
            // The row is made visible only after all five stars are added.
            starsLinearLayout.setVisibility(View.VISIBLE);
        } else if (style.equals("button")) {
            // In this style the rating comes solely from the view_tag_holder tag that these two
            // handlers set.
            TextView positiveResponseTextView = buttonsConstraintLayout.findViewById(R.id.dialog_rating_positive_response_tv);
            TextView negativeResponseTextView = buttonsConstraintLayout.findViewById(R.id.dialog_rating_negative_response_tv);
            // The labels default to "Positive" and "Negative" when the settings omit them.
            AppUtils.setTextOrHide(ratingSettings.optString("positiveResponseText", "Positive"), positiveResponseTextView);
            AppUtils.setTextOrHide(ratingSettings.optString("negativeResponseText", "Negative"), negativeResponseTextView);
            final View finalView = view;
            positiveResponseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The response area is revealed with a 300 ms bounds animation only on the
                    // first choice; later taps just restyle and relabel.
                    if (responseTextView.getVisibility() != View.VISIBLE) {
                        responseTextView.setVisibility(View.VISIBLE);
                        actionsConstraintLayout.setVisibility(View.VISIBLE);
                        TransitionSet set = new TransitionSet()
                                .addTransition(new ChangeBounds());
                        set.setDuration(300L);
                        set.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                        TransitionManager.beginDelayedTransition((ViewGroup) finalView, set);
                    }
                    // The chosen button gets the filled capsule and white text and the other gets
                    // the outline and yellow text, so the pair reflects the latest tap.
                    positiveResponseTextView.setBackground(RatingDialog.this.context.getDrawable(R.drawable.bg_capsule_yellow));
                    negativeResponseTextView.setBackground(RatingDialog.this.context.getDrawable(R.drawable.bg_capsule_outline_yellow));
                    positiveResponseTextView.setTextColor(RatingDialog.this.context.getResources().getColor(R.color.white));
                    negativeResponseTextView.setTextColor(RatingDialog.this.context.getResources().getColor(R.color.freetv_yellow));
                    AppUtils.setTextOrHide(finalResponse5, responseTextView);
                    AppUtils.setTextOrHide(response5Positive, positiveTextView);
                    AppUtils.setTextOrHide(response5Negative, negativeTextView);
                    // A positive choice takes the five-star path: the store on confirm, and a
                    // rating of 5 on dismiss.
                    positiveTextView.setOnClickListener(goToStoreOnClickListener);
                    buttonsConstraintLayout.setTag(R.id.view_tag_holder, "positive");
                }
            });
            negativeResponseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (responseTextView.getVisibility() != View.VISIBLE) {
                        responseTextView.setVisibility(View.VISIBLE);
                        actionsConstraintLayout.setVisibility(View.VISIBLE);
                        TransitionSet set = new TransitionSet()
                                .addTransition(new ChangeBounds());
                        set.setDuration(300L);
                        set.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                        TransitionManager.beginDelayedTransition((ViewGroup) finalView, set);
                    }
                    positiveResponseTextView.setBackground(RatingDialog.this.context.getDrawable(R.drawable.bg_capsule_outline_yellow));
                    negativeResponseTextView.setBackground(RatingDialog.this.context.getDrawable(R.drawable.bg_capsule_yellow));
                    positiveResponseTextView.setTextColor(RatingDialog.this.context.getResources().getColor(R.color.freetv_yellow));
                    negativeResponseTextView.setTextColor(RatingDialog.this.context.getResources().getColor(R.color.white));
                    AppUtils.setTextOrHide(finalResponse14, responseTextView);
                    AppUtils.setTextOrHide(response14Positive, positiveTextView);
                    AppUtils.setTextOrHide(response14Negative, negativeTextView);
                    // A negative choice takes the one-to-four path: feedback on confirm, and a
                    // rating of 1 on dismiss.
                    positiveTextView.setOnClickListener(goToFeedbackOnClickListener);
                    buttonsConstraintLayout.setTag(R.id.view_tag_holder, "negative");
                }
            });
            buttonsConstraintLayout.setVisibility(View.VISIBLE);

            // Anchors the response text under the button pair, so it sits below the choices in
            // this style.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) responseTextView.getLayoutParams();
            lp.topToBottom = R.id.dialog_rating_buttons_cl;
            responseTextView.setLayoutParams(lp);
        }
    }

    /**
     * The scan runs from the last star down, and the first pressed star gives the value. For
     * example, stars 0–2 pressed yields 3, and no pressed star leaves 0. A holder tag of
     * "positive" or "negative" then forces 5 or 1. The saved state is whether the rating is
     * non-zero, and the value itself goes to the impression log.
     */
    private static void onDismissRating(List<ImageView> starImageViews, ConstraintLayout buttonsConstraintLayout, Context context, String screenName, DialogInterface di) {
        // rating is the highest pressed star; the button style overrides it
        int ratingValue = 0;
        for (int i = starImageViews.size() - 1; i >= 0; i--) {
            // Every star gets a Boolean tag when it is created, so this unboxing cast never meets
            // a null.
            if ((Boolean) starImageViews.get(i).getTag(R.id.view_tag_pressed)) {
                ratingValue = i + 1;
                break;
            }
        }
        String holder = (String) buttonsConstraintLayout.getTag(R.id.view_tag_holder);
        if(holder != null) {
            if (holder.equals("positive"))
                ratingValue = 5;
            else if (holder.equals("negative"))
                ratingValue = 1;
        }
        RatingPrompt.saveRatingStateAsync(context, ratingValue != 0);
        TvAnalytics.logStoreRatingImpression(context, screenName, ratingValue);
    }

    private static void onStarSelected(List<ImageView> starImageViews, Context context, TextView responseTextView, ViewGroup actionsConstraintLayout, View view, String response14, String response14Positive, TextView positiveTextView, String response14Negative, TextView negativeTextView, View.OnClickListener goToFeedbackOnClickListener, String response5, String response5Positive, String response5Negative, View.OnClickListener goToStoreOnClickListener, View v) {
        // Stars up to and including the tapped position are filled yellow and marked pressed, and
        // the rest are reset, so tapping a lower star after a higher one lowers the rating. For
        // example, tapping position 2 fills stars 0, 1 and 2 for a rating of 3.
        int pressedPosition = (Integer) v.getTag(R.id.view_tag_position);
        for (int i = 0; i < starImageViews.size(); i++) {
            final ImageView ivIcon = starImageViews.get(i);
            if (i <= pressedPosition) {
                ivIcon.setTag(R.id.view_tag_pressed, true);
                AppUtils.setIconColor(ivIcon, context.getResources().getColor(R.color.freetv_yellow));
                AppUtils.applyIconState(ivIcon, GoogleMaterial.Icon.gmd_star);
            } else {
                ivIcon.setTag(R.id.view_tag_pressed, false);
                AppUtils.setIconColor(ivIcon, context.getResources().getColor(R.color.black_alpha60));
                AppUtils.applyIconState(ivIcon, GoogleMaterial.Icon.gmd_star_border);
            }
        }

        // On the first rating only, the response and action areas are shown with a delayed 300 ms
        // ChangeBounds transition on the root view.
        if (responseTextView.getVisibility() != View.VISIBLE) {
            responseTextView.setVisibility(View.VISIBLE);
            actionsConstraintLayout.setVisibility(View.VISIBLE);
            TransitionSet set = new TransitionSet()
                    .addTransition(new ChangeBounds());
            set.setDuration(300L);
            set.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition((ViewGroup) view, set);
        }

        // Positions 0–3 (one to four stars) take the feedback path; position 4 (five stars) takes
        // the store path, and the positive button is rebound to match.
        if (pressedPosition < 4) {
            AppUtils.setTextOrHide(response14, responseTextView);
            AppUtils.setTextOrHide(response14Positive, positiveTextView);
            AppUtils.setTextOrHide(response14Negative, negativeTextView);
            positiveTextView.setOnClickListener(goToFeedbackOnClickListener);
        } else {
            AppUtils.setTextOrHide(response5, responseTextView);
            AppUtils.setTextOrHide(response5Positive, positiveTextView);
            AppUtils.setTextOrHide(response5Negative, negativeTextView);
            positiveTextView.setOnClickListener(goToStoreOnClickListener);
        }
    }

    private void goToStore(Context context, String screenName, View view) {
        // cancel() also fires the cancel listener, so a rating is recorded on this path as well as
        // the store reaction logged here.
        cancel();
        AppUtils.openPlayStoreListing(context);
        TvAnalytics.logStoreRatingReaction(context, screenName, "goToStore");
        AppPrefs.resetLastGoToStoreVersion(context);
    }

    private void goToFeedback(Context context, String screenName, View view) {
        // Cancelling fires the rating record through the cancel listener, and the feedback dialog
        // is then opened.
        cancel();
        FeedbackDialog.open(context);
        TvAnalytics.logStoreRatingReaction(context, screenName, "goToFeedback");
    }

    /**
     * This is the negative action button's handler. It repeats onDismissRating's derivation
     * because it needs the value itself. A five-star or positive choice that is then declined sets
     * setFiveStarNegativePressed and stores the current accumulated played minutes; any other
     * rating clears the flag.
     */
    void onCloseClicked(Context context, String screenName, List<ImageView> starImageViews, ConstraintLayout buttonsConstraintLayout, View v) {
        cancel();
        TvAnalytics.logStoreRatingReaction(context, screenName, "close");
        int ratingValue = 0;
        for (int i = starImageViews.size() - 1; i >= 0; i--) {
            if ((Boolean) starImageViews.get(i).getTag(R.id.view_tag_pressed)) {
                ratingValue = i + 1;
                break;
            }
        }
        String holder = (String) buttonsConstraintLayout.getTag(R.id.view_tag_holder);
        if(holder != null) {
            if (holder.equals("positive"))
                ratingValue = 5;
            else if (holder.equals("negative"))
                ratingValue = 1;
        }
        // A rating of 0, when nothing was chosen, also falls to the clearing branch.
        if (ratingValue == 5) {
            AppPrefs.setFiveStarNegativePressed(context, true);
            AppPrefs.setFiveStarNegativePressedPlayedMinute(context, AppPrefs.getAccumulatedPlayedMinute(context));
        } else AppPrefs.setFiveStarNegativePressed(context, false);
    }
}
