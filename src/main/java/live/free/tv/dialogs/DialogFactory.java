/*
 * Builds the app's dialogs and wires their listeners, then returns each one configured but not
 * shown, so the caller decides when to call show(). Most builders inflate one of three shared
 * templates through the private view helpers: a message with two buttons, a single text field, or
 * a list. They hand that view to an AppCompatBaseDialog and attach click listeners. The web-page
 * dialogs use BaseDialog and share setupWebViewContent instead. Handlers commonly cancel the
 * dialog, persist the choice through AppPrefs, AppPreferences or LocalDataStore, log it with
 * TvAnalytics and post EventBus events such as RefreshEvent. Some handlers cast the context to
 * MainPage, or the caller fragment to a known type, without checking, so those builders need
 * matching arguments.
 */
package live.free.tv.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.skydoves.balloon.Balloon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.adapters.ActionChoiceAdapter;
import live.free.tv.adapters.MultipleChoiceAdapter;
import live.free.tv.adapters.SingleChoiceAdapter;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ActionItem;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.Episode;
import live.free.tv.classes.PermissionUtils;
import live.free.tv.classes.Show;
import live.free.tv.classes.TextMatcher;
import com.synelix.commonlib.FocusableWebView;
import live.free.tv.fragments.PersonalFragment;
import live.free.tv.fragments.SettingsFragment;
import live.free.tv.fragments.VectorFragment;
import live.free.tv.fragments.VectorPagerFragment;
import live.free.tv.services.events.CommentReportedEvent;
import live.free.tv.services.events.NewsClosedEvent;
import live.free.tv.services.events.OverlayDismissEvent;
import live.free.tv.services.events.RefreshEvent;
import live.free.tv.services.events.ViewingFinishedEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and private view helpers and keeps no fields. Each call inflates
 * fresh views and creates a fresh dialog, so listeners capture local finals, and two dialogs built
 * by the same method never share state.
 */
public final class DialogFactory {

    // ============================================================
    // Builders
    // ============================================================

    public static AppCompatBaseDialog createNetworkErrorDialog(final Context context) {
        // The title is null and the message reports the missing connection. The positive slot is
        // labelled Settings and the negative slot Cancel, and the listeners below give each slot
        // its behaviour.
        final View dialogView = createBasicView4(context, null, context.getString(R.string.error_no_connection),
            context.getString(R.string.dialog_settings), context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "networkError");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);

        // The dialog is cancelled before the system Settings screen is started, so it is already
        // gone when the user returns to the app.
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        });

        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createChannelNotFoundDialog(final Context context) {
        // Single-button variant: the negative label is null and only the positive view gets a
        // listener, which just cancels the dialog.
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_channel_not_found_title),
            context.getString(R.string.dialog_channel_not_found_message), context.getString(R.string.dialog_channel_not_found_positive),
            null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "channelNotFound");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createChannelNotFoundInFavoriteDialog(final Context context) {
        // Same single-button shape as createChannelNotFoundDialog, with the favourite-specific
        // title and message and the generic OK label.
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_channel_not_found_in_favorite_title),
            context.getString(R.string.dialog_channel_not_found_in_favorite_message), context.getString(R.string.dialog_ok), null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "channelNotFoundInFavorite");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    /**
     * doAfter is optional and runs only from the positive button, after the dialog has been
     * cancelled. The Cancel button closes the dialog without running it.
     */
    public static AppCompatBaseDialog createVideoNotFoundDialog(final Context context, Runnable doAfter) {
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_video_not_found_title),
            context.getString(R.string.dialog_video_not_found_message), context.getString(R.string.dialog_video_not_found_positive),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "videoNotFound");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            // A null doAfter is allowed here, so callers that only want to inform the user can
            // pass null.
            if (doAfter != null) {
                doAfter.run();
            }
        });

        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createPushDisableWarningDialog(final Context context, Runnable doAfterPositive,
                                                                     Runnable doAfterNegative) {
        // The labels are placed so that the positive slot shows the Cancel text and the negative
        // slot shows Yes. doAfterNegative is therefore the action for Yes, and doAfterPositive the
        // one for Cancel. Neither runnable is null-checked, so both must be supplied.
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_notification_turn_off_title),
            context.getString(R.string.dialog_notification_turn_off_message), context.getString(R.string.dialog_cancel),
            context.getString(R.string.dialog_yes));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "pushDisableWarning");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            doAfterPositive.run();
        });

        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
            doAfterNegative.run();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createChannelHintDialog(final Context context, String text, String imageUrl, Runnable doAfter) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_channel_hint, null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "channelHint");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_content_tv);
        // Touching outside will not close this dialog. doAfter hangs on the cancel listener rather
        // than on the button, so it runs for every cancel path, including the button below, which
        // calls cancel().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog1 -> {
            if (doAfter != null) {
                doAfter.run();
            }
        });

        // Only a non-null, non-empty URL makes the image view visible and starts loading it.
        // Otherwise the image view keeps its layout visibility and the dialog shows text only.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            final ImageView imageView = dialogView.findViewById(R.id.dialog_iv);
            imageView.setVisibility(View.VISIBLE);
            AppUtils.loadImage(context, imageUrl, imageView, -1, null, null);
        }
        contentTv.setText(text);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createExternalLinkFaqDialog(final Context context, final JSONObject jsonObject,
                                                                  boolean enableDontShowAgain, Runnable doAfter) {
        // Inflates its own FAQ layout instead of a shared template. Title, content and the host
        // key all come from the passed JSON object.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_external_link_faq, null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "channelHint");
        dialog.setView(dialogView);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView titleTv = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
        final TextView contentTv = (TextView) dialogView.findViewById(R.id.dialog_content_tv);
        final CheckBox dontShowAgainCb = (CheckBox) dialogView.findViewById(R.id.dialog_cb);
        // Outside touches are ignored, and doAfter is tied to cancel, so it runs once the button
        // has closed the dialog and on any other cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener((dialog1) -> {
            if (doAfter != null) {
                doAfter.run();
            }

        });
        // optString returns an empty string for a missing key. Absent fields therefore show empty
        // text, and an absent textHost would be stored as an empty entry.
        final String textHost = jsonObject.optString("textHost");
        final String title = jsonObject.optString("title");
        final String content = jsonObject.optString("content");
        titleTv.setText(title);
        contentTv.setText(content);
        dontShowAgainCb.setVisibility(enableDontShowAgain ? View.VISIBLE : View.GONE);
        // On confirm, a ticked box reads the stored array of disabled FAQ hosts, appends this
        // textHost and writes the array back, all before the cancel. JSONArray.put appends without
        // looking for an existing entry.
        positiveTv.setOnClickListener((v) -> {
            if (dontShowAgainCb.isChecked()) {
                final JSONArray disabledExternalFaqTextHost =
                    AppPrefs.getDisabledExternalFaqTextHost(context);
                disabledExternalFaqTextHost.put(textHost);
                AppPrefs.setDisabledExternalFaqTextHost(context, disabledExternalFaqTextHost);
            }

            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createRedirectLinkDialog(final Context context, String redirectDomain, String redirectUrl,
                                                               Runnable doAfter) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_redirect_link_faq, null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "redirectHint");
        dialog.setView(dialogView);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_content_tv);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final View negativeView = dialogView.findViewById(R.id.dialog_negative_cl);
        // Both outside touches and cancelling by Back are turned off, so the dialog ends only
        // through one of its two buttons. Each button records the choice made for redirectUrl.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The localized template is filled with redirectDomain by String.format and then parsed as
        // HTML, so the template can carry markup around the domain.
        contentTv.setText(Html.fromHtml(String.format(context.getString(R.string.dialog_redirect_content), redirectDomain)));
        // Cancel, then the analytics record, then doAfter. doAfter is called without a null check,
        // so callers must pass one.
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            TvAnalytics.logRedirectInfoItemClick(context, redirectUrl, "redirect");
            doAfter.run();
        });
        // The stay option only closes and logs. The negative target is a container view rather
        // than a TextView, so its whole area is tappable.
        negativeView.setOnClickListener(v -> {
            dialog.cancel();
            TvAnalytics.logRedirectInfoItemClick(context, redirectUrl, "stay");
        });

        return dialog;
    }

    public static AppCompatBaseDialog createThemeSelectionDialog(final Context context, final List<Pair<String, String>> items,
                                                                 Fragment fromFragment) {
        // A list dialog whose button reads Cancel, so createListView restyles that button and
        // hides the close icon.
        final View dialogView = createListView(context, context.getString(R.string.dialog_select_theme_title),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectTheme");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // The stored theme id is used directly as the row index, so the items must be ordered the
        // same way as the theme ids, with position 0 and 1 matching the names used in the log
        // below.
        int keyChecked = AppPrefs.getThemeId(context);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            // The caller fragment's label is updated through its public field. Fragments other
            // than PersonalFragment and SettingsFragment get no label update, but the theme change
            // still applies.
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_theme) + ":  " + items.get(position).first;
                fragment.themeText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_theme) + ":  " + items.get(position).first;
                fragment.mSelectThemeTextView.setText(selectString);
            }

            // Log names exist for positions 0 and 1 in this order.
            final String[] themes = new String[] { "light", "dark" };
            Map<String, Object> logData = new HashMap<>();
            logData.put("theme", themes[position]);
            TvAnalytics.logEvent(context, "selectTheme", logData);

            // The activity is recreated only when the chosen position differs from the stored id,
            // so picking the current theme just closes the dialog. The new id and the recreated
            // flag are written before recreate() is requested, and context must be a MainPage for
            // that cast.
            if (AppPrefs.getThemeId(context) != position) {
                AppPrefs.setThemeNameId(context, position);
                AppPrefs.setActivityRecreated(context, true);
                ((MainPage) context).recreate();
            }

            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createCountrySelectionDialog(final Context context, final List<Pair<String, String>> items,
                                                                   final List<String> countryCodes, Fragment fromFragment) {
        final View dialogView = createListView(context, context.getString(R.string.dialog_select_country_title),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectCountry");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // items and countryCodes are parallel lists, so one position names the same country in
        // both. indexOf yields -1 when the stored country is not in countryCodes, and that value
        // is passed to the adapter as the checked key.
        int keyChecked = countryCodes.indexOf(AppPrefs.getChannelCountry(context));
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            String countryCode = countryCodes.get(position);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_country) + ":  " + items.get(position).first;
                fragment.countryText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_country) + ":  " + items.get(position).first;
                fragment.mSelectCountryTextView.setText(selectString);
            }

            // The country is saved before RefreshEvent is posted and before
            // MainPage.onCountryChanged runs, so code reacting to either reads the new value.
            // context must be a MainPage for the cast.
            AppPrefs.setChannelCountry(context, countryCode);
            Map<String, Object> logData = new HashMap<>();
            logData.put("country", countryCode);
            TvAnalytics.logEvent(context, "selectCountry", logData);
            EventBus.getDefault().post(new RefreshEvent());
            ((MainPage) context).onCountryChanged();
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createTimeSelectionDialog(final Context context, final List<Pair<String, String>> items,
                                                                final String tabPage, final VectorFragment dialogTriggerFragment) {
        final View dialogView = createListView(context, context.getString(R.string.dialog_select_time_title),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectTime");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // No row starts checked: the current time choice is not read from storage, so -1 goes to
        // the adapter.
        int keyChecked = -1;
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            String time = items.get(position).first;
            // The header label is changed only while the fragment is attached and has built its
            // header. scrollToItem is called either way, with the row's display text as the key.
            if (dialogTriggerFragment.isAdded() && dialogTriggerFragment.mHeaderLinearLayout != null) {
                TextView selectTimeButtonText = dialogTriggerFragment.mHeaderLinearLayout.findViewById(R.id.select_time_button_tv);
                if (selectTimeButtonText != null) {
                    selectTimeButtonText.setText(time);
                }
            }

            dialogTriggerFragment.scrollToItem("button", time);
            dialog.cancel();
            // The log stores the row position rather than the label, together with the tab page it
            // came from.
            ArrayMap<String, Object> arrayMap = new ArrayMap<>();
            arrayMap.put("time", position);
            arrayMap.put("tabPage", tabPage);
            TvAnalytics.logEvent(context, "selectTime", arrayMap);
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createAutoplayModeDialog(final Context context, final List<Pair<String, String>> items,
                                                               Fragment fromFragment) {
        final View dialogView = createListView(context, context.getString(R.string.settings_btn_select_autoplay_mode),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectAutoplayMode");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // The stored autoplay mode is used as the checked row, so the items must follow the order
        // on, off, wifi used by the modes array below.
        final int autoPlayMode = AppPrefs.getAutoPlayMode(context);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, autoPlayMode);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_autoplay_mode) + ":  " + items.get(position).first;
                fragment.autoplayModeText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = context.getString(R.string.settings_btn_select_autoplay_mode) + ":  " + items.get(position).first;
                fragment.mSelectAutoplayModeTextView.setText(selectString);
            }

            // The mode name goes to analytics, and the raw position is what gets stored as the
            // autoplay mode.
            final String[] modes = new String[] { "on", "off", "wifi" };
            Map<String, Object> logData = new HashMap<>();
            logData.put("autoplay", modes[position]);
            TvAnalytics.logInlinePlayModeSelect(context, modes[position]);
            AppPrefs.setAutoPlayMode(context, position);
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createCaptionSelectionDialog(final Context context, final List<TextMatcher> textMatchers, final int currentIndex) {
        final View dialogView = createListView(context, context.getString(R.string.dialog_select_caption_title),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectCaption");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // Row 0 is a fixed captions-off entry followed by one row per TextMatcher key.
        // currentIndex must therefore already count that extra row, with 0 meaning captions are
        // off.
        List<Pair<String, String>> items = new ArrayList<>();
        items.add(Pair.create(context.getString(R.string.dialog_select_caption_close), "item"));
        for (int i = 0; i < textMatchers.size(); i++) {
            items.add(Pair.create(textMatchers.get(i).key, "item"));
        }
        int keyChecked = currentIndex;
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            dialog.cancel();
            // The first entry turns captions off, so caption indexes are shifted by one
            ((MainPage) context).playerContainer.setCaption(position - 1);
            final Map<String, Object> logData = new HashMap<>();
            // The logged index is the unshifted row position, so a logged 0 means captions were
            // turned off.
            logData.put("index", String.valueOf(position));
            TvAnalytics.logEvent(context, "selectCaption", logData);
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createBrightnessPermissionDialog(final Context context) {
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_brightness_permission_title),
            context.getString(R.string.dialog_brightness_permission_message), context.getString(R.string.dialog_settings),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "brightnessPermission");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);
        // The layout checkbox is made visible for this dialog only. Its listener writes on every
        // toggle.
        final CheckBox dontShowAgainCb = dialogView.findViewById(R.id.dialog_cb);
        dontShowAgainCb.setVisibility(View.VISIBLE);

        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            // Opens the system write-settings screen scoped to this package.
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        // Stores the inverse of the box, so ticking it stores false. The value persists even if
        // the dialog is then closed with Cancel.
        dontShowAgainCb.setOnCheckedChangeListener((buttonView,isChecked) -> {
            AppPreferences.setBrightnessPermissionDialog(context, !isChecked);
        });
        return dialog;
    }

    public static AppCompatBaseDialog createEditNicknameDialog(Context context) {
        // The nickname is captured once at build time. The confirm handler compares the typed text
        // against this snapshot, not against the current preference.
        String nowNickname = AppPrefs.getUserNickname(context);
        final View dialogView = createEditTextView(context, context.getString(R.string.dialog_edit_nickname_title),
            context.getString(R.string.dialog_edit_nickname_content), nowNickname, "",
            context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "editNickname");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Select-all, focus, the 16-character limit and the keyboard request run 500 ms later,
        // once the dialog view has had time to attach. The limit applies to edits made after that
        // point.
        editText.postDelayed(() -> {
            editText.setSelectAllOnFocus(true);
            editText.requestFocus();
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
            imm.showSoftInput(editText, 0);
        }, 500L);

        // Empty input shows a toast and keeps the dialog open. Any other text is saved. The edited
        // flag is set only when the text differs from the snapshot, so confirming an unchanged
        // name saves it without marking it as edited.
        positiveTv.setOnClickListener(v -> {
            String contentString = editText.getText().toString();
            if (contentString.isEmpty()) {
                AppUtils.showToast(context, context.getString(R.string.dialog_edit_nickname_blank_error_message), 1);
            } else {
                if (!contentString.equals(nowNickname)) {
                    AppPrefs.setHasEditedNickname(context);
                }

                AppPrefs.setUserNickname(context, editText.getText().toString());
                dialog.cancel();
            }
        });

        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });

        // Every cancel path, including the close icon and a successful save, toggles the keyboard
        // with HIDE_IMPLICIT_ONLY so the keyboard opened by the delayed request goes away with the
        // dialog.
        dialog.setOnCancelListener(dialog1 -> {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        });

        return dialog;
    }

    public static AppCompatBaseDialog createEditZipCodeDialog(final Context context, Runnable attention) {
        // Empty content and an example hint. The stored zip code, if any, is prefilled by
        // createEditTextView with the cursor at its end.
        final View dialogView = createEditTextView(context, context.getString(R.string.dialog_edit_zip_code_title), "",
            AppPrefs.getUserZipCode(context), context.getString(R.string.enter_zip_code_example),
            context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "editZipCode");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The numeric input type and a five-character cap make a length of exactly 5 the full-code
        // test used by the watcher and the confirm button.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        // The watcher recolours the button: the theme's dialog button colour at five characters,
        // grey otherwise. It is added after createEditTextView has already set the stored code, so
        // a prefilled code causes no recolour until the next edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().length() == 5) {
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                } else {
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(R.color.gray70));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.postDelayed(() -> {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }, 500L);
        // Taps with fewer than five characters do nothing. A full code is saved, the finished flag
        // is set, attention runs and then the dialog closes. attention is not null-checked.
        positiveTv.setOnClickListener(v -> {
            if (editText.getText().length() == 5) {
                AppPrefs.setUserZipCode(context, editText.getText().toString());
                AppPreferences.setEnterZipCodeFinished(context, true);
                attention.run();
                dialog.cancel();
            }
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createEnterZipCodeDialog(final Context context, String tabPage, Runnable attention) {
        // Same flow as createEditZipCodeDialog, with explanatory content, a fixed English hint, an
        // explicit grey starting tint and an extra analytics record on submit.
        final View dialogView = createEditTextView(context, context.getString(R.string.dialog_enter_zip_code_title),
            context.getString(R.string.dialog_enter_zip_code_content), AppPrefs.getUserZipCode(context), "Tap here to enter",
            context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "editZipCode");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().length() == 5) {
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                } else {
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(R.color.gray70));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.postDelayed(() -> {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }, 500L);
        // The button starts grey before any edit, even when a stored code is prefilled. It only
        // turns to the active colour when an edit leaves five characters.
        AppUtils.tintBackground(positiveTv, context.getResources().getColor(R.color.gray70));
        positiveTv.setOnClickListener(v -> {
            if (editText.getText().length() == 5) {
                AppPrefs.setUserZipCode(context, editText.getText().toString());
                AppPreferences.setEnterZipCodeFinished(context, true);
                attention.run();
                // The submit record carries the code and the tab page. It is written after
                // attention has run and before the dialog closes.
                TvAnalytics.logZipCodePrompt(context, "submit", editText.getText().toString(), tabPage);
                dialog.cancel();
            }
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createPrefectureSelectionFromText(final Context context,
                                                                        final TextView prefectureTv,
                                                                        final List<Pair<String, String>> items,
                                                                        final List<String> prefectureCodes) {
        // The button reads Yes, not Cancel, so createListView keeps the close icon visible. That
        // is why closeIv also gets a listener below.
        final View dialogView = createListView(context, context.getString(R.string.select_prefecture_btn_title),
            context.getString(R.string.dialog_yes));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectPrefecture");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // checkedItems is indexed like both items and prefectureCodes, so the two lists must be
        // parallel and of equal size. The count sits in a one-element array so the click lambda
        // can change it.
        final boolean[] checkedItems = new boolean[prefectureCodes.size()];
        final int[] checkedItemsCount = new int[] { 0 };
        // The current selection is recovered from the TextView itself. Its text is split on commas
        // and each name is looked up as a (name, "item") pair. For "A,B", both rows are checked if
        // present. A placeholder label, such as the fallback string written below, matches no row,
        // so nothing starts checked.
        String nowPrefectures = prefectureTv.getText().toString();
        if (!nowPrefectures.equals("")) {
            String[] selectedPrefectures = nowPrefectures.split(",");

            for (String prefecture : selectedPrefectures) {
                int index = items.indexOf(Pair.create(prefecture, "item"));
                if (index != -1) {
                    checkedItems[index] = true;
                    checkedItemsCount[0]++;
                }
            }
        }
        final MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(context, items, checkedItems);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            // Rows whose second value is not "item" ignore clicks. The icon's tag carries the row
            // state: "unchecked" means the row can be selected, and any other tag is treated as
            // checked.
            if (((String)items.get(position).second).equals("item")) {
                ImageView checkIcon = view.findViewById(R.id.listitem_multiple_choice_check_iv);
                if (checkIcon.getTag().equals("unchecked")) {
                    // Ten is the cap. With ten already checked, selecting another shows a long
                    // toast and leaves that row unchanged, while unchecking is still allowed.
                    if (checkedItemsCount[0] == 10) {
                        Toast.makeText(context, context.getString(R.string.jp_prefecture_select_exceed_limit), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Selection recolours the icon, swaps it to the filled check, flips the tag
                    // and updates both the array and the count, so the view state and the data
                    // stay in step.
                    AppUtils.setIconColor(checkIcon, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                    AppUtils.applyIconState(checkIcon, GoogleMaterial.Icon.gmd_check_circle);
                    checkIcon.setTag("checked");
                    checkedItems[position] = true;
                    checkedItemsCount[0]++;
                } else {
                    AppUtils.setIconColor(checkIcon, context.getResources().getColor(R.color.black_alpha60));
                    AppUtils.applyIconState(checkIcon, GoogleMaterial.Icon.gmd_radio_button_unchecked);
                    checkIcon.setTag("unchecked");
                    checkedItems[position] = false;
                    checkedItemsCount[0]--;
                }
            }
        });
        // Rebuilds the label from checkedItems in list order, joining names with commas and no
        // spaces, which is the format the split above expects. The selected codes are collected,
        // but only the label text is written back. With nothing selected, the fallback resource
        // string is shown.
        positiveTv.setOnClickListener(v -> {
            List<String> selectedPrefectureCodeList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            String comma = "";
            int count = 0;

            for (int i = 0; i < checkedItems.length; ++i) {
                if (checkedItems[i]) {
                    selectedPrefectureCodeList.add(prefectureCodes.get(i));
                    stringBuilder.append(comma).append(items.get(i).first);
                    comma = ",";
                    ++count;
                }
            }

            String prefecturesList;
            if (count > 0) {
                prefecturesList = stringBuilder.toString();
            } else {
                prefecturesList = context.getString(R.string.onboarding_user_prefecture_button_content);
            }

            prefectureTv.setText(prefecturesList);
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createPrefectureSelectionDialog(final Context context,
                                                                      final List<Pair<String, String>> items,
                                                                      final List<String> prefectureCodes,
                                                                      Fragment fromFragment) {
        // Like createPrefectureSelectionFromText, but the starting state can come from storage,
        // and confirming may persist the codes and notify MainPage.
        final View dialogView = createListView(context, context.getString(R.string.select_prefecture_btn_title),
            context.getString(R.string.dialog_yes));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectPrefecture");
        dialog.setView(dialogView);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // Stored codes take priority: if the preference holds a list, even an empty one, that list
        // alone decides the checks. Only when it is null is a VectorPagerFragment's label text
        // parsed instead, and only while that fragment is attached.
        final List<String> selectedPrefectureCodesInStorage = AppPrefs.getUserPrefectureCodes(context);
        final boolean[] checkedItems = new boolean[prefectureCodes.size()];
        final int[] checkedItemsCount = new int[1];
        if (selectedPrefectureCodesInStorage == null) {
            if (fromFragment instanceof  VectorPagerFragment) {
                VectorPagerFragment fragment = (VectorPagerFragment) fromFragment;
                String nowPrefectures = fragment.isAdded() ? fragment.prefectureTv.getText().toString() : "";
                if (!nowPrefectures.equals("")) {
                    String[] selectedPrefectures = nowPrefectures.split(",");
                    int length = selectedPrefectures.length;

                    for(int i = 0; i < length; ++i) {
                        String prefecture = selectedPrefectures[i];
                        int index = items.indexOf(Pair.create(prefecture, "item"));
                        if (index != -1) {
                            checkedItems[index] = true;
                            ++checkedItemsCount[0];
                        }
                    }
                }
            }
        } else {
            // Stored codes missing from prefectureCodes are skipped and not counted, so they
            // cannot push the count towards the cap.
            for (String prefectureCode : selectedPrefectureCodesInStorage) {
                int index = prefectureCodes.indexOf(prefectureCode);
                if (index != -1) {
                    checkedItems[index] = true;
                    ++checkedItemsCount[0];
                }
            }
        }

        final MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(context, items, checkedItems);
        listView.setAdapter(adapter);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
        // Same toggle rules and ten-row cap as in createPrefectureSelectionFromText, acting on
        // this dialog's own arrays.
        listView.setOnItemClickListener((parent,view,position,id) -> {
            if (((String)items.get(position).second).equals("item")) {
                ImageView checkIcon = view.findViewById(R.id.listitem_multiple_choice_check_iv);
                if (checkIcon.getTag().equals("unchecked")) {
                    if (checkedItemsCount[0] == 10) {
                        Toast.makeText(context, context.getString(R.string.jp_prefecture_select_exceed_limit), Toast.LENGTH_LONG).show();
                        return;
                    }

                    AppUtils.setIconColor(checkIcon, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                    AppUtils.applyIconState(checkIcon, GoogleMaterial.Icon.gmd_check_circle);
                    checkIcon.setTag("checked");
                    checkedItems[position] = true;
                    ++checkedItemsCount[0];
                } else {
                    AppUtils.setIconColor(checkIcon, context.getResources().getColor(R.color.black_alpha60));
                    AppUtils.applyIconState(checkIcon, GoogleMaterial.Icon.gmd_radio_button_unchecked);
                    checkIcon.setTag("unchecked");
                    checkedItems[position] = false;
                    --checkedItemsCount[0];
                }
            }

        });
        // Collects the checked codes and a comma-joined name label in list order. The count of
        // selected rows is later logged.
        positiveTv.setOnClickListener(v -> {
            List<String> selectedPrefectureCodeList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            String comma = "";
            int count = 0;

            for (int i = 0; i < checkedItems.length; ++i) {
                if (checkedItems[i]) {
                    selectedPrefectureCodeList.add(prefectureCodes.get(i));
                    stringBuilder.append(comma).append(items.get(i).first);
                    comma = ",";
                    ++count;
                }
            }

            // A VectorPagerFragment caller only gets its labels updated, and only while attached;
            // nothing is persisted. Any other caller, null included, saves the codes, calls
            // MainPage.onPrefecturesSelected with the label and logs the change.
            if (fromFragment instanceof VectorPagerFragment) {
                VectorPagerFragment fragment = (VectorPagerFragment) fromFragment;
                String prefecturesList = stringBuilder.toString();
                if (fragment.isAdded()) {
                    fragment.prefectureTv.setText(prefecturesList);
                }

                // The title shows the selected-prefix text when the label is non-empty and the
                // select prompt otherwise. An empty selection therefore leaves an empty label
                // under the prompt title.
                if (fragment.isAdded()) {
                    if (!fragment.prefectureTv.getText().toString().equals("")) {
                        fragment.prefectureButtonTitleTv.setText(fragment.context.getString(R.string.your_selected_prefecture) + " :  ");
                    } else {
                        fragment.prefectureButtonTitleTv.setText(fragment.context.getString(R.string.select_prefecture_btn_title));
                    }
                }
            } else {
                AppPrefs.setUserPrefectureCodes(context, selectedPrefectureCodeList);
                ((MainPage) context).onPrefecturesSelected(stringBuilder.toString());
                // OverlayDismissEvent is posted only the first time a selection is saved. The
                // finished flag set right after makes later saves skip it.
                if (!AppPreferences.getSelectPrefectureFinished(context)) {
                    EventBus.getDefault().post(new OverlayDismissEvent());
                    AppPreferences.setSelectPrefectureFinished(context, true);
                }

                // selectFrom is set only for null, PersonalFragment and SettingsFragment callers,
                // so other fragment types log without it. The StringBuilder itself is placed in
                // the map.
                Map<String, Object> logData = new HashMap<>();
                logData.put("prefectures", stringBuilder);
                if (fromFragment == null) {
                    logData.put("selectFrom", "others");
                } else if (fromFragment instanceof PersonalFragment) {
                    logData.put("selectFrom", "personal");
                } else if (fromFragment instanceof SettingsFragment) {
                    logData.put("selectFrom", "settings");
                }

                logData.put("selectItemCount", count);
                TvAnalytics.logEvent(context, "changeLocation", logData);
            }

            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createBackgroundSelectionDialog(final Context context, final List<Pair<String, String>> items,
                                                                      Fragment fromFragment) {
        final View dialogView = createListView(context, context.getString(R.string.dialog_select_profile_background),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectBackground");
        dialog.setView(dialogView);
        // The window background is made transparent so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        // The stored background value is the row position, so reopening the list marks the row
        // that was last picked.
        int keyChecked = AppPrefs.getUserProfileBackground(context);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        listView.setAdapter(adapter);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        // fromFragment must be a PersonalFragment because of the unchecked cast. The background is
        // applied to the fragment before the position is persisted.
        listView.setOnItemClickListener((parent,view,position,id) -> {
            final Map<String, Object> logData = new HashMap<>();
            logData.put("profileBackground", items.get(position).first);
            TvAnalytics.logSelectProfileBackground(context, items.get(position).first);
            ((PersonalFragment)fromFragment).loadProfileBackground(position);
            AppPrefs.setUserProfileBackground(context, position);
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createCardActionDialog(final Context context, final List<ActionItem> items) {
        final View dialogView = createListView(context, context.getString(R.string.dialog_card_action_title),
            context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "cardAction");
        dialog.setView(dialogView);
        // The window is pinned to the bottom of the screen by changing gravity on its attributes
        // and writing them back.
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        final ListView listView = dialogView.findViewById(R.id.dialog_lv);
        final ActionChoiceAdapter adapter = new ActionChoiceAdapter(context, items);
        listView.setAdapter(adapter);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        // The dialog is cancelled before the item's action runs, so an action that opens other UI
        // does so after this dialog is gone. Items without an action just close it.
        listView.setOnItemClickListener((parent,view,position,id) -> {
            dialog.cancel();
            Runnable action = items.get(position).action;
            if (action != null) {
                action.run();
            }
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createEnableUpdatePushDialog(final Context context, final Show show, final String tabPage) {
        // The show's title is inserted into the localized title template.
        String safeTitle = String.format(context.getString(R.string.dialog_enable_update_push_title), show.getTitle());
        final View dialogView = createBasicView4(context, safeTitle, context.getString(R.string.dialog_enable_update_push_content),
            context.getString(R.string.dialog_enable_update_push_positive), context.getString(R.string.dialog_enable_update_push_negative));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "enableUpdatePush");
        dialog.setView(dialogView);
        // A transparent window background lets the layout supply its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Playback is paused only for the player tab. Cancelling, by either button or Back,
        // resumes it.
        if (tabPage.equals("player")) {
            ((MainPage) context).playerContainer.pausePlayback();
            dialog.setOnCancelListener(dialog1 -> {
                ((MainPage) context).playerContainer.resumePlayback();
            });
        }

        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);
        // Declining still adds the show to favourites, built from its JSON with updatePushDisabled
        // set to true, and logs the setting as off. A JSONException skips both the favourite and
        // the log. Both buttons cancel first, which also resumes playback on the player tab.
        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
            try {
                final JSONObject showJson = show.getJson();
                showJson.put("updatePushDisabled", true);
                LocalDataStore.addFavorite(context, new Show(showJson), tabPage);
                TvAnalytics.logUpdatePushSettings(context, false, show);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
        // Accepting adds the show unchanged, with update pushes left as they are.
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            LocalDataStore.addFavorite(context, show, tabPage);

        });
        return dialog;
    }

    public static AppCompatBaseDialog createCommentRulesDialog(final Context context, final Runnable doAfter) {
        // An empty negative label gives a single-button rules notice. The positive label comes
        // from its own resource.
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_comment_rules_title),
            context.getString(R.string.dialog_comment_rules_content), context.getString(R.string.dialog_comment_rules_positive), "");
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "commentRules");
        dialog.setView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            // doAfter is optional and runs only after the dialog has closed through the button.
            if (doAfter != null) {
                doAfter.run();
            }

        });
        return dialog;
    }

    public static AppCompatBaseDialog createEditEmailDialog(Context context, Runnable attention) {
        // Prefills the stored email with the cursor at the end. There is no content text and no
        // hint.
        final View dialogView = createEditTextView(context, context.getString(R.string.email_content_before_edit), "",
            AppPrefs.getUserEmail(context), "", context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "editEmail");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.postDelayed(() -> {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }, 500L);
        // Any non-empty text is saved, then attention runs and the dialog closes. Empty text
        // leaves the dialog open without a message. attention is not null-checked.
        positiveTv.setOnClickListener(v -> {
            if (!editText.getText().toString().equals("")) {
                AppPrefs.setUserEmail(context, editText.getText().toString());
                attention.run();
                dialog.cancel();
            }
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createFeedbackOrFaqDialog(final Context context) {
        // The positive slot is labelled FAQ and the negative slot Feedback. Each slot logs its
        // choice under the same event name before opening its follow-up.
        final View dialogView = createBasicView4(context, context.getString(R.string.settings_btn_feedback),
            context.getString(R.string.dialog_feedback_or_faq_content), context.getString(R.string.dialog_feedback_or_faq_faq),
            context.getString(R.string.dialog_feedback_or_faq_feedback));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "feedbackOrFaq");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
            final Map<String, Object> logData = new HashMap<>();
            logData.put("reaction", "faq");
            TvAnalytics.logEvent(context, "feedbackOrFaqReaction", logData);
            // The FAQ web dialog is built and shown right away, after this dialog has been
            // cancelled.
            createFaqDialog(context).show();
        });
        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
            final Map<String, Object> logData = new HashMap<>();
            logData.put("reaction", "feedback");
            TvAnalytics.logEvent(context, "feedbackOrFaqReaction", logData);
            // Feedback is handed to FeedbackDialog.open once the choice has been logged.
            FeedbackDialog.open(context);
        });
        return dialog;
    }

    public static AppCompatBaseDialog createProgramListAnnouncementDialog(final Context context) {
        // An empty title and an empty negative label leave a message with a single OK button.
        final View dialogView = createBasicView4(context, "",
            context.getString(R.string.jp_program_list_announcement_content), context.getString(R.string.dialog_ok), "");
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "programListAnnouncement");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createProgramListReminderDialog(final Context context, final Show show) {
        // Inflates its own favourite-reminder layout. Confirming adds the show to favourites under
        // the programList tab before closing.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_program_list_reminder_favorite, null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "programListAnnouncement");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);

        positiveTv.setOnClickListener(v -> {
            LocalDataStore.addFavorite(context, show, "programList");
            dialog.cancel();
        });

        negativeTv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static BaseDialog createWebViewDialog(final Context context, String title, String url, String autoImpressionTabPage) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview, null);
        final BaseDialog dialog = new BaseDialog(context, autoImpressionTabPage);
        // setupWebViewContent sets the content view, window size, web settings and progress
        // client, and starts loading url, all before the title and close icon are wired.
        setupWebViewContent(context, dialog, dialogView, url);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_webview_title_tv);
        AppUtils.setTextOrHide(title, titleTv);
        dialogView.findViewById(R.id.dialog_webview_close_iv).setOnClickListener(v -> {
            dialog.cancel();
        });
        // The viewing-content preference is true while the dialog is shown. It goes back to false
        // in the cancel listener, which the close icon triggers.
        dialog.setOnShowListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, true);
        });
        // A dialog keeps a single cancel listener, so this replaces the one setupWebViewContent
        // installed. It therefore repeats the blank load and destroy of the web view, besides
        // clearing the viewing flag and posting ViewingFinishedEvent.
        dialog.setOnCancelListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, false);
            EventBus.getDefault().post(new ViewingFinishedEvent());
            final FocusableWebView webView = dialogView.findViewById(R.id.dialog_webview_wv);
            webView.loadUrl("about:blank");
            webView.destroy();
        });
        return dialog;
    }

    public static BaseDialog createGoogleHomeDialog(final Context context) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview_google_home, null);
        final BaseDialog dialog = new BaseDialog(context, "googleHomeInstruction");
        // The cancel listener from setupWebViewContent is kept here, so closing still blanks and
        // destroys the web view.
        setupWebViewContent(context, dialog, dialogView, context.getString(R.string.google_home_url));
        // dialog.findViewById works because setupWebViewContent has already set dialogView as the
        // content view.
        dialog.findViewById(R.id.dialog_webview_close_iv).setOnClickListener(v -> {
            dialog.cancel();
        });
        dialog.findViewById(R.id.dialog_webview_action_tv).setOnClickListener(v -> {
            dialog.cancel();
            // Opens the Google Home app if it is installed. Otherwise it opens the app's store
            // page through a market VIEW intent with a new-task flag. The dialog is cancelled
            // either way.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
            if (intent != null) {
                context.startActivity(intent);
            } else {
                Intent shareIntent = new Intent("android.intent.action.VIEW");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setData(Uri.parse("market://details?id=com.google.android.apps.chromecast.app"));
                context.startActivity(shareIntent);
            }
        });
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_webview_checkbox_cb);
        // Stores the inverse of the box immediately, so ticking it stores false.
        checkBox.setOnCheckedChangeListener((buttonView,isChecked) -> {
            AppPreferences.setGoogleHomeInstruction(context, !isChecked);
        });
        return dialog;
    }

    public static BaseDialog createInAppBrowserDialog(final Context context, String title, String body, String url, String externalUrl) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview_news, null);
        final BaseDialog dialog = new BaseDialog(context, "inAppBrowser");
        setupWebViewContent(context, dialog, dialogView, url);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_webview_title_tv);
        AppUtils.setTextOrHide(title, titleTv);
        // The share settings supply the newsWebViewEnable switch, which defaults to true. When it
        // is off, the share view is removed, and neither the scroll trigger nor the timed trigger
        // shows the balloon.
        final JSONObject couponSettings = AppPrefs.getShareSettings(context);
        final View shareView = dialogView.findViewById(R.id.dialog_coupon_share_rl);
        if (couponSettings.optBoolean("newsWebViewEnable", true)) {
            shareView.setOnClickListener((v) -> {
                AppUtils.shareStory(context, externalUrl, title, body);
            });
        } else {
            shareView.setVisibility(View.GONE);
        }

        dialogView.findViewById(R.id.dialog_webview_close_iv).setOnClickListener(v -> {
            dialog.cancel();
        });

        final FocusableWebView webView = dialogView.findViewById(R.id.dialog_webview_wv);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every time progress reports 100, an auto-scroll is posted on a new Handler, to
                // run 400 ms later.
                if (newProgress == 100) {
                    (new Handler()).postDelayed(() -> {
                        this.autoScrollToHost(view, context);
                    }, 400L);
                }
            }

            // Looks up the current page host in the autoScrollHost object of the external info
            // settings, then scrolls down by that many dp, converted to pixels. If host h maps to
            // 120, a page on h scrolls to 120 dp. An unlisted host gives 0 and no scroll, and a
            // missing autoScrollHost object skips the lookup.
            private void autoScrollToHost(WebView webView, final Context context) {
                String url = webView.getUrl();
                JSONObject externalInfoSettings = TabSettings.loadExternalInfoSettings(context);
                JSONObject autoScrollHost = externalInfoSettings.optJSONObject("autoScrollHost");
                if (autoScrollHost != null) {
                    String host = "";

                    // A parse failure is only printed and leaves host as the empty string, which
                    // normally finds no entry.
                    try {
                        Uri uri = Uri.parse(url);
                        host = uri.getHost();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int scroll = autoScrollHost.optInt(host, 0);
                    if (scroll != 0) {
                        webView.scrollTo(0, AppUtils.dpToPx(context, scroll));
                    }
                }
            }
        });

        // The balloon is fetched once and shared by the scroll listener, the timed runnable and
        // the cancel listener.
        final Balloon balloon = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_PUSH);
        // The threshold and the shown flag live as tags on the web view, so the scroll listener
        // and the timed runnable share them. scrollY is compared with 4000 in pixels.
        webView.setTag(R.id.view_tag_news_webview_share_view_y_threshold, 4000);
        webView.setTag(R.id.view_tag_news_webview_share_view_shown, false);
        webView.setOnScrollChangeListener((v,scrollX,scrollY,oldScrollX,oldScrollY) -> {
            if (couponSettings.optBoolean("newsWebViewEnable", true)) {
                int yThreshold = (int) webView.getTag(R.id.view_tag_news_webview_share_view_y_threshold);
                boolean viewShown = (boolean) webView.getTag(R.id.view_tag_news_webview_share_view_shown);
                // The balloon appears once, the first time the page scrolls past the threshold.
                // The flag is set only if showAlignTop returns normally, and any exception is
                // reported to Crashlytics instead of being thrown.
                if (scrollY > yThreshold && !viewShown) {
                    try {
                        balloon.showAlignTop(shareView);
                        webView.setTag(R.id.view_tag_news_webview_share_view_shown, true);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
        final Handler handler = new Handler();
        // After 15 seconds the balloon is shown if it has not been yet, the switch is on, and the
        // hosting activity is neither finishing nor destroyed. A non-activity context counts as
        // alive.
        handler.postDelayed(() -> {
            boolean share = (boolean) webView.getTag(R.id.view_tag_news_webview_share_view_shown);
            Activity activity;
            boolean isFinishing;
            boolean isDestroyed;
            if (context instanceof Activity) {
                activity = (Activity) context;
                isFinishing = activity.isFinishing();
            } else {
                isFinishing = false;
            }

            if (context instanceof Activity) {
                activity = (Activity) context;
                isDestroyed = activity.isDestroyed();
            } else {
                isDestroyed = false;
            }

            if (!share && !isFinishing && !isDestroyed) {
                try {
                    if (couponSettings.optBoolean("newsWebViewEnable", true)) {
                        balloon.showAlignTop(shareView);
                        webView.setTag(R.id.view_tag_news_webview_share_view_shown, true);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }, 15000L);
        dialog.setOnShowListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, true);
        });
        // Replaces the listener from setupWebViewContent. Besides the viewing flag, the event and
        // the web view teardown, it removes the pending 15-second runnable from this handler,
        // dismisses a visible balloon and finally posts NewsClosedEvent.
        dialog.setOnCancelListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, false);
            EventBus.getDefault().post(new ViewingFinishedEvent());
            webView.loadUrl("about:blank");
            webView.destroy();
            handler.removeCallbacksAndMessages(null);
            if (balloon.isShowing()) {
                balloon.dismiss();
            }

            EventBus.getDefault().post(new NewsClosedEvent());
        });
        return dialog;
    }

    /**
     * Logs a share that came from the coupon dialog. It dismisses the share-instruction balloon
     * only when that balloon is showing.
     */
    private static void createCouponShareAction(final Context context, final Show show, Episode episode) {
        TvAnalytics.logUserShare(context, show, episode, "couponDialog");
        if (BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
            BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION).dismiss();
        }

    }

    public static AppCompatBaseDialog createCouponDialog(final Context context, final Show show, final Episode episode,
                                                         String title) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_coupon, null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "couponDialog");
        dialog.setView(dialogView);
        // Coupon settings can override each text. When a key is missing, the localized resource
        // string is used. The content text is a format template filled with the episode subtitle.
        final JSONObject couponSettings = AppPrefs.getCouponSettings(context);
        final ImageView mainIv = dialogView.findViewById(R.id.dialog_coupon_main_iv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_picture_storage_close_iv);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_coupon_title_tv);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_coupon_content_tv);
        final TextView sourceTv = dialogView.findViewById(R.id.dialog_coupon_source_tv);
        final TextView mainTitleTv = dialogView.findViewById(R.id.dialog_coupon_main_title_tv);
        final RelativeLayout saveRl = dialogView.findViewById(R.id.dialog_coupon_save_rl);
        final RelativeLayout shareRl = dialogView.findViewById(R.id.dialog_coupon_share_rl);
        final TextView saveTv = dialogView.findViewById(R.id.dialog_coupon_save_tv);
        final TextView shareTv = dialogView.findViewById(R.id.dialog_coupon_share_tv);
        AppUtils.loadImage(context, episode.thumbnail, mainIv, -1, null, null);
        AppUtils.setTextOrHide(episode.getTitle(), titleTv);
        AppUtils.setTextOrHide(title, mainTitleTv);
        String contentText = couponSettings.optString("dialogContentText",
            context.getResources().getString(R.string.dialog_coupon_content));
        String sourceText = couponSettings.optString("dialogSourceText",
            context.getResources().getString(R.string.dialog_coupon_source));
        String saveText =
            couponSettings.optString("dialogSaveText", context.getResources().getString(R.string.dialog_coupon_save));
        String shareText =
            couponSettings.optString("dialogShareText", context.getResources().getString(R.string.share_msg));
        AppUtils.setTextOrHide(String.format(contentText, episode.subTitle), contentTv);
        AppUtils.setTextOrHide(sourceText, sourceTv);
        AppUtils.setTextOrHide(saveText, saveTv);
        AppUtils.setTextOrHide(shareText, shareTv);
        // Save is offered unless saveImageEnable is false. Each tap requests storage permission,
        // then captures and saves the main image only if permission is granted when checked. The
        // click is logged either way. The file name is coupon plus the hash of id2, so one episode
        // always maps to the same name.
        if (couponSettings.optBoolean("saveImageEnable", true)) {
            saveRl.setVisibility(View.VISIBLE);
            saveRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestStoragePermission(context);
                    if (PermissionUtils.hasStoragePermission(context)) {
                        Bitmap bitmap = AppUtils.captureView(mainIv);
                        AppUtils.saveBitmapToPictures(context, bitmap, "coupon" + episode.id2.hashCode());
                    }

                    TvAnalytics.logBtnClick(context, "coupon");
                }
            });
        } else {
            saveRl.setVisibility(View.GONE);
        }

        // Tapping the source opens episode.id2 as the URL of a new web-view dialog, titled with
        // the episode title and shown on top of this one.
        sourceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWebViewDialog(context, episode.getTitle(), episode.id2, "inAppBrowser").show();
            }
        });
        // The share binding gets an extra JSON with channelInfo set to on. A JSONException while
        // building it is only printed, and the binding then gets an empty object.
        JSONObject extra = new JSONObject();
        try {
            extra.put("channelInfo", "on");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tracked click on the share row runs createCouponShareAction, which logs the share
        // and clears the instruction balloon.
        AppUtils.bindTrackedClick(context, show.id, episode.id, episode.getTitle(), episode.subTitle, shareRl, extra, new Runnable() {
            @Override
            public void run() {
                createCouponShareAction(context, show, episode);
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The shown event is logged when the dialog is built, not when show() is called.
        TvAnalytics.logDialogShow(context, "couponDialog");
        return dialog;
    }

    public static BaseDialog createFaqDialog(final Context context) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview_faq, null);
        final BaseDialog dialog = new BaseDialog(context, "faq");
        // Loads the FAQ URL through setupWebViewContent and keeps its cancel listener, so closing
        // destroys the web view. The report row closes this dialog and then opens the feedback
        // dialog.
        setupWebViewContent(context, dialog, dialogView, AppUtils.getFaqUrl());
        (dialogView.findViewById(R.id.report_rl)).setOnClickListener((v) -> {
            dialog.cancel();
            FeedbackDialog.open(context);
        });
        dialogView.findViewById(R.id.dialog_webview_close_iv).setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static BaseDialog createWebViewDialogWithSettings(final Context context, String title, String url,
                                                             String autoImpressionTabPage) {
        // Repeats the setupWebViewContent steps inline, with its own ticker and client. Its first
        // cancel listener is later replaced by the one at the end of this method, which also
        // blanks and destroys the web view.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_webview, null);
        final BaseDialog dialog = new BaseDialog(context, autoImpressionTabPage);
        final WebView webView = dialogView.findViewById(R.id.dialog_webview_wv);
        final ProgressBar loadingPb = dialogView.findViewById(R.id.dialog_webview_loading_pb);
        // requestWindowFeature has to come before setContentView, since Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setSoftInputMode(16);
        dialog.getWindow().setSoftInputMode(2);
        dialog.setOnCancelListener(dialogInterface -> {
            webView.loadUrl("about:blank");
            webView.destroy();
        });
        // Third-party cookies are accepted for this web view only, which lets embedded content
        // keep its cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(2);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setInitialScale(1);
        // History and the whole cache are cleared each time a dialog is built, before the first
        // load.
        webView.clearHistory();
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setWebChromeClient(new WebChromeClient());
        // Fakes loading progress until the page reports it has finished
        final Runnable progressTicker = new Runnable() {
            private int progress = 0;

            // Each tick shows the current value, then picks r from 1 to 3. Below 85 it advances by
            // r every 100 ms. Once progress + r would pass 85, it waits 1 s per tick and adds 1
            // only when r is 2. For example, 84 with r = 2 goes to the slow branch and becomes 85.
            // At 90 with r = 2 it becomes 91, and the next tick shows 91 and stops rescheduling.
            @Override
            public void run() {
                loadingPb.setProgress(this.progress);
                int r = (new Random()).nextInt(3) + 1;
                if (this.progress + r <= 85) {
                    this.progress += r;
                    loadingPb.postDelayed(this, 100L);
                } else if (this.progress <= 90) {
                    if (r % 2 == 0) {
                        ++this.progress;
                    }

                    loadingPb.postDelayed(this, 1000L);
                }

            }
        };
        webView.setWebViewClient(new AppChecker(context) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If AppChecker's handling returns true, the WebView does not load that URL itself
                // and the dialog is cancelled. False lets the page load in place.
                boolean valid = super.shouldOverrideUrlLoading(view, url);
                if (valid) {
                    dialog.cancel();
                }

                return valid;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start makes the bar opaque and visible and restarts the ticker.
                // Removing before posting keeps a single ticker chain. The ticker's progress field
                // is not reset, so a later page continues from its last value.
                super.onPageStarted(view, url, favicon);
                loadingPb.setAlpha(1.0F);
                loadingPb.setVisibility(View.VISIBLE);
                loadingPb.removeCallbacks(progressTicker);
                loadingPb.post(progressTicker);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On finish the ticker stops, the bar jumps to 100 and fades out over 500 ms, so
                // it is left invisible rather than gone.
                loadingPb.removeCallbacks(progressTicker);
                loadingPb.setProgress(100);
                AppUtils.fadeAlpha(loadingPb, 500L, 1.0F, 0.0F);
            }
        });
        webView.loadUrl(url);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_webview_title_tv);
        AppUtils.setTextOrHide(title, titleTv);
        dialogView.findViewById(R.id.dialog_webview_close_iv).setOnClickListener(v -> {
            dialog.cancel();
        });
        dialog.setOnShowListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, true);
        });
        dialog.setOnCancelListener(dialogInterface -> {
            AppPrefs.setUserViewingContent(context, false);
            EventBus.getDefault().post(new ViewingFinishedEvent());
            final FocusableWebView webView1 = dialogView.findViewById(R.id.dialog_webview_wv);
            webView1.loadUrl("about:blank");
            webView1.destroy();
        });
        return dialog;
    }

    /**
     * Shared setup for the generic, Google Home, in-app browser and FAQ web dialogs. It sets the
     * content, window size and web settings, attaches the progress client and starts loading url.
     * The cancel listener set here survives only in callers that do not set their own.
     */
    private static void setupWebViewContent(final Context context, final Dialog dialog, final View dialogView, final String url) {
        final WebView webView = (WebView) dialogView.findViewById(R.id.dialog_webview_wv);
        final ProgressBar loadingPb = (ProgressBar) dialogView.findViewById(R.id.dialog_webview_loading_pb);
        // The window feature is requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setSoftInputMode(16);
        dialog.getWindow().setSoftInputMode(2);
        dialog.setOnCancelListener(dialogInterface -> {
            webView.loadUrl("about:blank");
            webView.destroy();
        });
        // Third-party cookies are enabled for this web view instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(2);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setInitialScale(1);
        // Clearing history and cache here means each dialog starts with a fresh back stack and
        // empty cache.
        webView.clearHistory();
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setWebChromeClient(new WebChromeClient());
        // Fakes loading progress until the page reports it has finished
        final Runnable progressRunnable = new Runnable() {
            private int progress = 0;

            @Override
            public void run() {
                loadingPb.setProgress(this.progress);
                // With progress at 83, r = 3 gives 86, which is past 85, so the slow branch runs:
                // r is odd, so the value stays 83 and the next tick comes after 1 s. From 83 the
                // slow phase needs eight even draws to reach 91, where rescheduling ends.
                int r = (new Random()).nextInt(3) + 1;
                if (this.progress + r <= 85) {
                    this.progress += r;
                    loadingPb.postDelayed(this, 100L);
                } else if (this.progress <= 90) {
                    if (r % 2 == 0) {
                        ++this.progress;
                    }

                    loadingPb.postDelayed(this, 1000L);
                }

            }
        };
        webView.setWebViewClient(new AppChecker(context) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result from AppChecker means the WebView should not load the URL, so the
                // dialog is closed as well. False returns control to normal loading.
                boolean valid = super.shouldOverrideUrlLoading(view, url);
                if (valid) {
                    dialog.cancel();
                }

                return valid;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Removing any pending run before posting keeps one ticker chain per web view,
                // even when a redirect starts a second page. The same Runnable instance, with its
                // progress value, is reused.
                super.onPageStarted(view, url, favicon);
                loadingPb.setAlpha(1.0F);
                loadingPb.setVisibility(View.VISIBLE);
                loadingPb.removeCallbacks(progressRunnable);
                loadingPb.post(progressRunnable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On finish the ticker stops, the bar jumps to 100 and fades out over 500 ms.
                loadingPb.removeCallbacks(progressRunnable);
                loadingPb.setProgress(100);
                AppUtils.fadeAlpha(loadingPb, 500L, 1.0F, 0.0F);
            }
        });
        webView.loadUrl(url);
    }

    public static AppCompatBaseDialog createApiVersionDialog(final Context context, final Fragment fromFragment) {
        // Developer picker with a fixed English title. The button reads Cancel, so the close icon
        // is hidden.
        final View dialogView = createListView(context, "Select Api Version", context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectApiVersion");
        dialog.setView(dialogView);
        final List<Pair<String, String>> items = new ArrayList<>();
        items.add(Pair.create("internal", "item"));
        items.add(Pair.create("staging", "item"));
        items.add(Pair.create("prod", "item"));
        // The stored API version name is matched against the three fixed rows. A stored value
        // outside them gives -1 as the checked key.
        int keyChecked = items.indexOf(Pair.create(AppPrefs.getDevelopApiVersion(context), "item"));
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        final ListView listView = (ListView) dialogView.findViewById(R.id.dialog_lv);
        listView.setAdapter(adapter);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            // The choice is saved before the caller's label is updated and RefreshEvent is posted,
            // so refreshed screens read the new version.
            AppPrefs.setDevelopApiVersion(context, items.get(position).first);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = "Api Version: " + items.get(position).first;
                fragment.apiVersionText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = "Api Version: " + items.get(position).first;
                fragment.mDevelopApiVersionTextView.setText(selectString);
            }

            EventBus.getDefault().post(new RefreshEvent());
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createUserModeDialog(final Context context, final Fragment fromFragment) {
        final View dialogView = createListView(context, "Select User Mode", context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectUserMode");
        dialog.setView(dialogView);
        final List<Pair<String, String>> items = new ArrayList<>();
        items.add(Pair.create("(unset)", "item"));
        items.add(Pair.create("basic", "item"));
        items.add(Pair.create("coming", "item"));
        items.add(Pair.create("advanced", "item"));
        // The stored user mode is matched by name against the four rows. An unknown value gives
        // -1.
        int keyChecked = items.indexOf(Pair.create(AppPrefs.getDevelopUserMode(context), "item"));
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        final ListView listView = (ListView) dialogView.findViewById(R.id.dialog_lv);
        listView.setAdapter(adapter);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            // The unlock flag follows the chosen mode: (unset) mirrors whether push is allowed,
            // advanced unlocks, and basic or coming lock. The flag is written before the mode
            // itself.
            if (items.get(position).first.equals("(unset)")) {
                AppPrefs.setUnlock(context, AppUtils.isPushAllowed(context));
            } else if (items.get(position).first.equals("advanced")) {
                AppPrefs.setUnlock(context, true);
            } else {
                AppPrefs.setUnlock(context, false);
            }

            AppPrefs.setDevelopUserMode(context, items.get(position).first);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = "User Mode: " + items.get(position).first;
                fragment.userModeText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = "User Mode: " + items.get(position).first;
                fragment.mDevelopUserModeTextView.setText(selectString);
            }

            EventBus.getDefault().post(new RefreshEvent());
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createGroupDialog(final Context context, final Fragment fromFragment) {
        final View dialogView = createListView(context, "Select Group", context.getString(R.string.dialog_cancel));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "selectGroup");
        dialog.setView(dialogView);
        // Thirteen fixed rows: (unset), eight GroupId entries and four Ad entries. The stored
        // group name picks the checked row by its exact text.
        final List<Pair<String, String>> items = new ArrayList<>();
        items.add(Pair.create("(unset)", "item"));
        items.add(Pair.create("GroupId.1", "item"));
        items.add(Pair.create("GroupId.2", "item"));
        items.add(Pair.create("GroupId.3", "item"));
        items.add(Pair.create("GroupId.4", "item"));
        items.add(Pair.create("GroupId.5", "item"));
        items.add(Pair.create("GroupId.6", "item"));
        items.add(Pair.create("GroupId.7", "item"));
        items.add(Pair.create("GroupId.8", "item"));
        items.add(Pair.create("Ad.A", "item"));
        items.add(Pair.create("Ad.B", "item"));
        items.add(Pair.create("Ad.C", "item"));
        items.add(Pair.create("Ad.D", "item"));
        int keyChecked = items.indexOf(Pair.create(AppPrefs.getDevelopGroup(context), "item"));
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, keyChecked);
        final ListView listView = (ListView) dialogView.findViewById(R.id.dialog_lv);
        listView.setAdapter(adapter);
        final TextView positiveTv = (TextView) dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
        listView.setOnItemClickListener((parent,view,position,id) -> {
            // The chosen label is saved verbatim, (unset) included, before the caller's label is
            // updated and RefreshEvent is posted.
            AppPrefs.setDevelopGroup(context, items.get(position).first);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = "Group: " + items.get(position).first;
                fragment.groupText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = "Group: " + items.get(position).first;
                fragment.mDevelopGroupIdTextView.setText(selectString);
            }

            EventBus.getDefault().post(new RefreshEvent());
            dialog.cancel();
        });
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createChangeOnDayDialog(final Context context, final Fragment fromFragment) {
        // Prefills the stored on-day value. The null content and hint leave the layout defaults,
        // and the numeric input type limits the keyboard to digits.
        final View dialogView = createEditTextView(context, "Change On Day", null, AppPrefs.getDevelopOnDay(context), null,
            context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "changeOnDay");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        positiveTv.setOnClickListener(v -> {
            // Empty input stores the (unset) marker and shows a cleared toast. Non-empty input
            // must pass isAllDigits and parse to a value of 0 or more; otherwise a toast shows and
            // the dialog stays open. For "7", the on-day message is toasted with 7 and "7" is
            // stored as text.
            String onday = editText.getText().toString();
            if (onday != null && !onday.equals("")) {
                if (AppUtils.isAllDigits(onday) && Integer.parseInt(onday) >= 0) {
                    int dayNumber = Integer.parseInt(onday);
                    AppUtils.showToast(context, String.format(context.getString(R.string.on_day_msg), dayNumber), 0);
                } else {
                    AppUtils.showToast(context, "Please input valid numbers and remove the space", 0);
                    return;
                }
            } else {
                onday = "(unset)";
                AppUtils.showToast(context, "On day is cleared", 0);
            }

            // The value is stored as text, either the digits or (unset), then shown on the
            // caller's label with an On Day prefix.
            AppPrefs.setDevelopOnDay(context, onday);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = "On Day: " + onday;
                fragment.onDayText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = "On Day: " + onday;
                fragment.mDevelopOnDayTextView.setText(selectString);
            }

            EventBus.getDefault().post(new RefreshEvent());
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });

        return dialog;
    }

    public static AppCompatBaseDialog createChangeAppVersionDialog(final Context context, final Fragment fromFragment) {
        // Prefills the stored app version with a numeric keyboard. The OK button is the only way
        // to save.
        final View dialogView = createEditTextView(context, "Change App Version", null, AppPrefs.getDevelopAppVersion(context), null,
            context.getString(R.string.dialog_ok));
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "changeAppVersion");
        dialog.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final ImageView closeIv = dialogView.findViewById(R.id.dialog_close_iv);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        positiveTv.setOnClickListener(v -> {
            // Empty input stores (unset). Digit-only input such as "12" toasts the version message
            // with 12 and stores "12" as text. Anything else shows a toast and keeps the dialog
            // open.
            String appVersion = editText.getText().toString();
            if (appVersion.equals("")) {
                appVersion = "(unset)";
                AppUtils.showToast(context, "App Version is cleared", 0);
            } else {
                if (AppUtils.isAllDigits(appVersion)) {
                    int versionNumber = Integer.parseInt(appVersion);
                    AppUtils.showToast(context, String.format(context.getString(R.string.app_version_msg), versionNumber), 0);
                } else {
                    AppUtils.showToast(context, "Please input valid numbers and remove the space", 0);
                    return;
                }
            }

            // Saved before the caller's label is updated and RefreshEvent is posted.
            AppPrefs.setDevelopAppVersion(context, appVersion);
            if (fromFragment instanceof PersonalFragment) {
                PersonalFragment fragment = (PersonalFragment) fromFragment;
                String selectString = "App Version: " + appVersion;
                fragment.appVersionText.setText(selectString);
            } else if (fromFragment instanceof SettingsFragment) {
                SettingsFragment fragment = (SettingsFragment) fromFragment;
                String selectString = "App Version: " + appVersion;
                fragment.mDevelopAppVersionTextView.setText(selectString);
            }

            EventBus.getDefault().post(new RefreshEvent());
            dialog.cancel();
        });
        closeIv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createNotEnoughPointsDialog(final Context context) {
        // Single OK button. The null negative label leaves only the positive action.
        final View dialogView = createBasicView4(context, context.getString(R.string.dialog_not_enough_point_to_unlock_title),
            context.getString(R.string.dialog_not_enough_point_to_unlock_content), context.getString(R.string.dialog_ok), null);
        final AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "notEnoughPointsToUnlock");
        dialog.setView(dialogView);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        positiveTv.setOnClickListener(v -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createCollectPointGuidelineDialog(Context context) {
        int pointGuideLine;
        // The package literal is tested for a region suffix: the first match picks the guideline
        // drawable, and the US image is the fallback.
        if ("live.free.tv".contains("_tw")) {
            pointGuideLine = R.drawable.tv_collect_point_tw;
        } else if ("live.free.tv".contains("_jp")) {
            pointGuideLine = R.drawable.tv_collect_point_jp;
        } else {
            pointGuideLine = R.drawable.tv_collect_point_us;
        }

        String okText = context.getString(R.string.dialog_ok);
        View imageView = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        ImageView imageIv = imageView.findViewById(R.id.dialog_iv);
        TextView positiveTv = imageView.findViewById(R.id.dialog_positive_tv);
        AppUtils.loadResourceImage(context, pointGuideLine, imageIv, null);
        // The OK label is set only when the image layout has a positive view. The listener below
        // is attached to the same view id.
        if (positiveTv != null) {
            AppUtils.setTextOrHide(okText, positiveTv);
        }

        AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "collectPointGuidelineDialog");
        dialog.setView(imageView);
        TextView button = imageView.findViewById(R.id.dialog_positive_tv);
        button.setOnClickListener(view -> {
            dialog.cancel();
        });
        return dialog;
    }

    public static AppCompatBaseDialog createReportMenuDialog(final Context context, final String uuid, final String messageId,
                                                             final String name) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report_menu, null);
        AppCompatBaseDialog dialog = new AppCompatBaseDialog(context, "CommentReportMenu");
        dialog.setView(dialogView);
        LinearLayout printContainer = dialogView.findViewById(R.id.dialog_report_menu_comment_container_ll);
        // The first row opens a reason picker and the second a confirmation to blacklist the user.
        // Each handler shows its follow-up dialog before closing this menu with dismiss, not
        // cancel.
        printContainer.setOnClickListener(arg0 -> {
            final View dialogView2 = createListView(context, context.getString(R.string.dialog_comment_report_menu_comment),
                context.getString(R.string.dialog_ok));
            final AppCompatBaseDialog dialog2 = new AppCompatBaseDialog(context, "CommentReportMessage");
            dialog2.setView(dialogView2);
            final ListView listView = (ListView) dialogView2.findViewById(R.id.dialog_lv);
            final TextView positiveTv = (TextView) dialogView2.findViewById(R.id.dialog_positive_tv);
            final ImageView closeIv = (ImageView) dialogView2.findViewById(R.id.dialog_close_iv);
            // Four fixed reasons. The selected row's label is what gets logged and sent as the
            // report reason.
            final List<Pair<String, String>> items = new ArrayList<>();
            items.add(Pair.create(context.getString(R.string.dialog_comment_report_message_garbage), "item"));
            items.add(Pair.create(context.getString(R.string.dialog_comment_report_message_sex), "item"));
            items.add(Pair.create(context.getString(R.string.dialog_comment_report_message_bully), "item"));
            items.add(Pair.create(context.getString(R.string.dialog_comment_report_message_hatred), "item"));
            // No reason starts selected, and the button starts grey, so the report needs an
            // explicit choice.
            final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, -1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent,view,position,id) -> {
                // Tapping the selected row again clears the selection and greys the button.
                // Tapping another row selects it and restores the active colour. selectedIndex is
                // read directly from the adapter.
                if (adapter.selectedIndex == position) {
                    adapter.setSelectedIndex(-1);
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(R.color.gray70));
                } else {
                    adapter.setSelectedIndex(position);
                    AppUtils.tintBackground(positiveTv, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                }
            });
            AppUtils.tintBackground(positiveTv, context.getResources().getColor(R.color.gray70));
            positiveTv.setOnClickListener(v -> {
                int selected = adapter.selectedIndex;
                // The report is sent only when a row is selected.
                if (selected >= 0) {
                    dialog2.cancel();
                    // The message id is blacklisted locally first, then the report is logged and
                    // sent with the reason label. The user then sees a toast, and
                    // CommentReportedEvent lets comment lists react.
                    LocalDataStore.addBlacklistMessageId(context, messageId);
                    TvAnalytics.logCommentReport(context, "message", uuid, messageId, items.get(selected).first);
                    ApiClient.reportComment(context, messageId, items.get(selected).first);
                    Toast.makeText(context, context.getString(R.string.comment_reported), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new CommentReportedEvent());
                }

            });
            closeIv.setOnClickListener(v -> {
                dialog2.cancel();
            });
            dialog2.show();
            dialog.dismiss();
        });
        printContainer = dialogView.findViewById(R.id.dialog_report_menu_user_container_ll);
        printContainer.setOnClickListener(view -> {
            // A null or empty display name falls back to the uuid, so the confirmation text always
            // names someone.
            String name1 = name;
            if (name == null || name.equals("")) {
                name1 = uuid;
            }

            final View dialogView2 = createBasicView4(context,
                context.getResources().getString(R.string.dialog_comment_report_menu_user),
                String.format(context.getResources().getString(R.string.dialog_comment_report_user_content), name1),
                context.getString(R.string.dialog_ok), context.getString(R.string.dialog_cancel));
            final AppCompatBaseDialog dialog2 = new AppCompatBaseDialog(context, "CommentReportUser");
            dialog2.setView(dialogView2);
            final TextView positiveTv = (TextView) dialogView2.findViewById(R.id.dialog_positive_tv);
            final TextView negativeTv = (TextView) dialogView2.findViewById(R.id.dialog_negative_tv);
            positiveTv.setOnClickListener(v -> {
                dialog2.cancel();
                // Confirming blacklists the uuid locally, shows a toast, logs a user report with a
                // null reason and posts CommentReportedEvent. No API report is sent for users.
                LocalDataStore.addBlacklistUuid(context, uuid);
                Toast.makeText(context, context.getString(R.string.blacklist_added), Toast.LENGTH_SHORT).show();
                TvAnalytics.logCommentReport(context, "user", uuid, messageId, (String) null);
                EventBus.getDefault().post(new CommentReportedEvent());
            });
            negativeTv.setOnClickListener(v -> {
                dialog2.cancel();
            });
            dialog2.show();
            dialog.dismiss();
        });
        return dialog;
    }

    // ============================================================
    // Internal View Factories
    // ============================================================

    private static View createBasicView4(final Context context, final CharSequence title, final CharSequence content, final CharSequence positive,
                                         final CharSequence negative) {
        // Inflates the shared two-button layout and fills title, content, positive and negative
        // labels through AppUtils.setTextOrHide. The second content line always receives null.
        // Each view is null-checked, so a layout variant missing one is tolerated. Callers attach
        // the listeners afterwards.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_basic, null);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_title_tv);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_content_tv);
        final TextView content2Tv = dialogView.findViewById(R.id.dialog_content2_tv);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);
        final TextView negativeTv = dialogView.findViewById(R.id.dialog_negative_tv);

        if (titleTv != null) {
            AppUtils.setTextOrHide(title, titleTv);
        }

        if (contentTv != null) {
            AppUtils.setTextOrHide(content, contentTv);
        }

        if (content2Tv != null) {
            AppUtils.setTextOrHide((CharSequence) null, content2Tv);
        }

        if (positiveTv != null) {
            AppUtils.setTextOrHide(positive, positiveTv);
        }

        if (negativeTv != null) {
            AppUtils.setTextOrHide(negative, negativeTv);
        }

        return dialogView;
    }

    private static View createEditTextView(final Context context, final CharSequence title, final CharSequence content, final CharSequence text,
                                           final CharSequence hint, final CharSequence positive) {
        // Inflates the single-field layout and fills title, content, starting text, hint and
        // button label. The field itself is returned inside the view, so callers look it up by id.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_title_tv);
        final TextView contentTv = dialogView.findViewById(R.id.dialog_content_tv);
        final EditText editText = dialogView.findViewById(R.id.dialog_et);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);

        if (titleTv != null) {
            AppUtils.setTextOrHide(title, titleTv);
        }

        if (contentTv != null) {
            AppUtils.setTextOrHide(content, contentTv);
        }

        if (editText != null) {
            // Only non-empty starting text is set. The cursor is moved to its end in a posted
            // runnable, after the field has been laid out. A null hint keeps the layout's own
            // hint.
            if (text != null && !text.equals("")) {
                editText.setText(text);
                editText.post(() -> {
                    editText.setSelection(editText.getText().length());
                });
            }

            if (hint != null) {
                editText.setHint(hint);
            }
        }

        if (positiveTv != null) {
            AppUtils.setTextOrHide(positive, positiveTv);
        }

        return dialogView;
    }

    private static View createListView(final Context context, final CharSequence title, final CharSequence positive) {
        // Inflates the list layout and sets the title and button label. Callers look up the
        // ListView by id and supply their own adapter.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_listview, null);
        final TextView titleTv = dialogView.findViewById(R.id.dialog_title_tv);
        final TextView positiveTv = dialogView.findViewById(R.id.dialog_positive_tv);

        if (titleTv != null) {
            AppUtils.setTextOrHide(title, titleTv);
        }

        if (positiveTv != null) {
            // When the label equals the localized Cancel string, the button is restyled as plain
            // coloured text with no background and the close icon is hidden. Any other label, such
            // as Yes or OK, keeps the close icon, which is why builders also wire closeIv. Only a
            // String label can match here.
            if (positive.equals(context.getString(R.string.dialog_cancel))) {
                positiveTv.setTextColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
                positiveTv.setBackgroundResource(0);
                dialogView.findViewById(R.id.dialog_close_iv).setVisibility(View.GONE);
            }

            AppUtils.setTextOrHide(positive, positiveTv);
        }

        return dialogView;
    }
}
