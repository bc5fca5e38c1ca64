/*
 * Holds one onboarding step. Its constructor reads a pageInfo JSON object, picks the kind of step
 * from its type, inflates the matching layout into pageView and wires that step's buttons.
 * Selection pages (interests, interestChannels, favorite) are filled in later by the vector
 * callbacks, which set interestSections, channelSections, flexAdapter or tagAdapter and the
 * position index in selectionMap; countItems, updateButtonLabel, updateItemSelection and
 * submitSelections then read that shared state. Form pages (userInfo, prefecture, zipCode, icon)
 * save their answers through AppPrefs, AppPreferences or a zip code dialog. They move on by
 * running the runnable passed as onSuccess, which the constructor stores in the onFailure field.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.TvGridRecyclerView;
import live.free.tv.classes.TvRadioGroupTableLayout;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnboardingPage {
    private String logTag = getClass().getSimpleName();

    Context context;
    String type;
    /**
     * Page name used for analytics; it falls back to type when pageInfo has no page value.
     */
    String page;
    boolean skipEnable;

    /**
     * Holds the constructor's onSuccess runnable. Form pages run it to move on, and the vector
     * callbacks run it when loading fails or returns nothing.
     */
    Runnable onFailure;
    /**
     * Null-checked before each setLoading call here and in the callbacks; it is also handed to the
     * adapters.
     */
    PageListener listener;
    View pageView;
    /**
     * Header text for favorite pages. TagVectorCallback puts it first in the item list as a
     * category entry, and a non-empty note clears it.
     */
    CharSequence message;
    /**
     * Starts empty and is set only for interests and favorite pages; TagVectorCallback compares it
     * with bubble to choose the adapter.
     */
    String style = "";
    String backgroundColor;
    boolean showIndicator;
    boolean rotateIndicator;
    boolean overrideIndicator;
    /**
     * Read by TagVectorCallback: center and end map to the matching flexbox alignment, and any
     * other value maps to start.
     */
    String flexboxJustifyContent;
    private String buttonShape;
    String buttonColor;
    String buttonTextColor;
    String finishMessage;

    String actionText;

    TvGridRecyclerView recyclerView;
    InterestTagAdapter tagAdapter;
    OnboardingGridAdapter flexAdapter;
    TagFlowLayout tagFlowLayout;
    /**
     * Maps an item _id to a JSONArray of {adapterIndex, itemIndex} positions; it stays null until
     * a vector callback builds it.
     */
    JSONObject selectionMap;

    /**
     * Minimum selection count. It stays -1 unless a favorite or interestChannels page sets it, and
     * there it defaults to 1.
     */
    int lowerBound = -1;

    List<OnboardingInterestAdapter> interestSections = new ArrayList<>();
    List<OnboardingAdapter> channelSections = new ArrayList<>();
    Runnable tapAction;
    /**
     * Set true by a vector callback once its content is bound.
     */
    boolean loaded;

    /**
     * zipCodeScreenName is passed through to the zip code analytics events and to the zip code
     * dialog.
     */
    public OnboardingPage(Context context, JSONObject pageInfo, Runnable onSuccess, Runnable tapAction, final PageListener listener, String zipCodeScreenName) {
        this.context = context;
        this.loaded = false;
        this.onFailure = onSuccess;
        this.tapAction = tapAction;
        this.listener = listener;
        this.skipEnable = pageInfo.optBoolean("skipEnable");
        this.type = pageInfo.optString("type");
        this.page = pageInfo.optString("page");
        this.buttonShape = pageInfo.optString("buttonShape");
        this.buttonColor = pageInfo.optString("buttonColor");
        this.buttonTextColor = pageInfo.optString("buttonTextColor");
        this.backgroundColor = pageInfo.optString("backgroundColor");
        this.showIndicator = pageInfo.optBoolean("showIndicator");
        this.rotateIndicator = pageInfo.optBoolean("rotateIndicator", false);
        this.overrideIndicator = pageInfo.optBoolean("overrideIndicator", false);
        this.flexboxJustifyContent = pageInfo.optString("flexboxJustifyContent");
        this.finishMessage = pageInfo.optString("finishMessage", context.getString(R.string.onboarding_customizing_channel_list));

        // page falls back to type; for example, {type:favorite} with no page gives page favorite.
        if (this.page.equals("")) {
            this.page = this.type;
        }

        if (this.type.equals("intro")) {
            this.actionText = context.getString(R.string.onboarding_start_customizing);
            this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_image, null, false);
            this.pageView.findViewById(R.id.onboarding_page_text_rl).setVisibility(View.GONE);
            ((ImageView) this.pageView.findViewById(R.id.onboarding_page_iv)).setImageResource(pageInfo.optInt("imageId"));
        } else if (this.type.equals("icon")) {
            JSONObject deviceDimensions = TabSettings.loadDeviceDimensions(context);
            int heightSize = deviceDimensions.optInt("height");
            // The layout is chosen by screen height: below 1280 gets small, above 1440 gets large,
            // and anything else gets the standard layout, so heights of exactly 1280 and 1440 both
            // get the standard one.
            if (heightSize < 1280) {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_icon_small, null, false);
            } else if (heightSize > 1440) {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_icon_large, null, false);
            } else {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_icon, null, false);
            }
            ImageView iconIv = this.pageView.findViewById(R.id.onboarding_page_icon_iv);
            AppUtils.setGoogleMaterialIcon(iconIv, pageInfo.optString("icon"));
            // Color.parseColor throws IllegalArgumentException for an absent or unknown color, and
            // that exception leaves the constructor, so icon pages need a valid color value.
            AppUtils.setIconColor(iconIv, Color.parseColor(pageInfo.optString("color")));
            TextView titleTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv);
            TextView contentTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_content_tv);
            titleTv.setText(pageInfo.optString("title"));
            contentTv.setText(Html.fromHtml(pageInfo.optString("content")));
            // With tapSwitchPage set, a tap on the page runs the advance runnable instead of the
            // supplied tapAction.
            if (pageInfo.optBoolean("tapSwitchPage")) {
                this.tapAction = this.onFailure;
            }
            // Only icon pages with zipCode show this button; it logs a click and opens the zip
            // code dialog with the advance runnable.
            if (pageInfo.optBoolean("zipCode")) {
                TextView actionTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_action_button_tv);
                actionTv.setOnClickListener(v -> {
                    onClickAction(zipCodeScreenName, this.onFailure, v);
                });
                actionTv.setVisibility(View.VISIBLE);
            }
            TextView skipTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_icon_skip_tv);
            if (this.skipEnable) {
                skipTv.setVisibility(View.VISIBLE);
                skipTv.setOnClickListener(v -> {
                    onSkip(zipCodeScreenName, this.onFailure, v);
                });
            } else {
                skipTv.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.setLoading(false);
            }
        } else if (this.type.equals("interestChannels")) {
            this.actionText = pageInfo.optString("action", context.getString(R.string.onboarding_interest_channels_action));
            this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_interest_listview, null, false);
            TextView titleTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv);
            titleTv.setText(pageInfo.optString("title", context.getString(R.string.onboarding_interest_channels_title)));
            // A missing lowerBound defaults to 1.
            this.lowerBound = pageInfo.optInt("lowerBound", 1);
        } else if (this.type.equals("userInfo")) {
            if (listener != null) {
                listener.setLoading(false);
            }
            String buildStr = "live.free.tv";
            if (buildStr.contains("_jp")) {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_user_info_jp, null, false);
            } else {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_user_info, null, false);
            }

            String title = pageInfo.optString("title");
            if (!title.isEmpty()) {
                ((TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv)).setText(title);
            }

            String message = pageInfo.optString("message");
            if (!message.isEmpty()) {
                ((TextView) this.pageView.findViewById(R.id.onboarding_page_content_tv)).setText(message);
            }

            TextView skipTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_skip_tv);
            String next = pageInfo.optString("action", context.getString(R.string.onboarding_next));
            String skip = pageInfo.optString("skipText", "Skip");

            TvRadioGroupTableLayout genderRg = (TvRadioGroupTableLayout) this.pageView.findViewById(R.id.onboarding_page_gender_rg);
            TvRadioGroupTableLayout ageRg = (TvRadioGroupTableLayout) this.pageView.findViewById(R.id.onboarding_page_age_rg);

            // Tracks which radio groups have a selection and updates the button once all are answered
            final class CheckedWatcher implements TvRadioGroupTableLayout.OnCheckedListener {
                /**
                 * Keyed by the watched group itself; each entry is false until that group has a
                 * checked button.
                 */
                Map<Object, Boolean> checkedStates = new ArrayMap<>();

                public final void watch(TvRadioGroupTableLayout view) {
                    // Registers each group only once, so watching the same group twice keeps a
                    // single entry and a single listener.
                    if (!checkedStates.containsKey(view)) {
                        checkedStates.put(view, Boolean.FALSE);
                        view.setOnCheckedListener(this);
                    }
                }

                @Override
                public final void onCheckedChanged(TvRadioGroupTableLayout view) {
                    // Recomputes after every change. While any group is unanswered, the button
                    // returns to its gray initial state and is disabled unless skipping is
                    // allowed. Only when every watched group is answered does it show next, take
                    // the buttonColor tint or the yellow background, and become enabled.
                    checkedStates.put(view, view.getCheckedRadioButtonId() != -1);
                    for (Map.Entry<Object, Boolean> entry : checkedStates.entrySet()) {
                        if (entry.getValue().equals(false)) {
                            if (skipEnable) {
                                skipTv.setText(skip);
                                skipTv.setBackground(context.getResources().getDrawable(R.drawable.bg_capsule_gray_shadow));
                            } else {
                                skipTv.setText(next);
                                skipTv.setBackground(context.getResources().getDrawable(R.drawable.bg_capsule_gray_shadow));
                                skipTv.setEnabled(false);
                            }
                            return;
                        }
                    }
                    skipTv.setText(next);
                    // A non-empty buttonColor must be parseable by Color.parseColor.
                    if (!buttonColor.equals("")) {
                        skipTv.getBackground().clearColorFilter();
                        skipTv.getBackground().setColorFilter(Color.parseColor(buttonColor), PorterDuff.Mode.SRC_IN);
                    } else {
                        skipTv.setBackground(context.getResources().getDrawable(R.drawable.bg_capsule_yellow_shadow));
                    }
                    skipTv.setEnabled(true);
                }
            }
            CheckedWatcher checkedWatcher = new CheckedWatcher();
            checkedWatcher.watch(genderRg);
            checkedWatcher.watch(ageRg);

            // The initial state matches the unanswered case: gray, and disabled unless skipping is
            // allowed.
            if (skipEnable) {
                skipTv.setText(skip);
                skipTv.setBackground(context.getResources().getDrawable(R.drawable.bg_capsule_gray_shadow));
            } else {
                skipTv.setText(next);
                skipTv.setBackground(context.getResources().getDrawable(R.drawable.bg_capsule_gray_shadow));
                skipTv.setEnabled(false);
            }

            // One handler serves both skip and next, because an unanswered group is simply saved
            // as an empty string.
            skipTv.setOnClickListener(v -> {
                saveUserInfoAndProceed(genderRg, ageRg, onSuccess, v);
            });
        } else if (this.type.equals("prefecture")) {
            if (listener != null) {
                listener.setLoading(false);
            }
            this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_user_prefecture, null, false);
            TextView titleTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv);
            TextView contentTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_content_tv);
            TextView buttonContentTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_prefecture_button_content_tv);
            TextView doneTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_prefecture_done_tv);
            TextView skipTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_prefecture_skip_tv);

            titleTv.setText(Html.fromHtml(pageInfo.optString("title", context.getString(R.string.onboarding_user_prefecture_title))));
            contentTv.setText(Html.fromHtml(pageInfo.optString("message", context.getString(R.string.onboarding_user_prefecture_content))));

            // Parallel lists: index k of localNames pairs fields 0 and 2 of the k-th resource
            // entry, and index k of pref_names holds its field 1, so savePrefectures can map a
            // match in one list to the other.
            List<Pair<String, String>> localNames = new ArrayList<>();
            List<String> pref_names = new ArrayList<>();
            String[] prefectureNames = context.getResources().getStringArray(R.array.japan_prefecture);

            for (int i = 0; i < prefectureNames.length; i++) {
                // Each entry needs at least three comma-separated fields, or the indexing below
                // throws.
                String[] prefsplit = prefectureNames[i].split(",");
                localNames.add(Pair.create(prefsplit[0], prefsplit[2]));
                pref_names.add(prefsplit[1]);
            }
            buttonContentTv.setOnClickListener(v -> {
                showPrefectureDialog(buttonContentTv, localNames, pref_names, v);
            });
            doneTv.setOnClickListener(v -> {
                savePrefectures(buttonContentTv, localNames, pref_names, context, onSuccess, v);
            });
            skipTv.setOnClickListener(v -> {
                completeOnboarding(onSuccess, v);
            });
            // Set as soon as the page is built, before the user does anything.
            AppPreferences.setSelectPrefectureFromOnboarding(context, true);
        } else if (this.type.equals("zipCode")) {
            if (listener != null) {
                listener.setLoading(false);
            }
            JSONObject deviceDimensions = TabSettings.loadDeviceDimensions(context);
            int heightSize = deviceDimensions.optInt("height");
            if (heightSize < 1280) {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_user_zip_code_small_size, null, false);
            } else {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_user_zip_code, null, false);
            }
            TextView titleTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv);
            TextView contentTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_content_tv);
            TextView buttonContentTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_zip_code_button_content_tv);
            TextView skipTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_zip_code_skip_tv);

            titleTv.setText(Html.fromHtml(pageInfo.optString("title", context.getString(R.string.onboarding_user_zip_code_title))));
            contentTv.setText(Html.fromHtml(pageInfo.optString("message", context.getString(R.string.onboarding_user_zip_code_content))));

            buttonContentTv.setOnClickListener(v -> {
                onClickNext(zipCodeScreenName, this.onFailure, v);
            });

            if (this.skipEnable) {
                skipTv.setVisibility(View.VISIBLE);
                skipTv.setOnClickListener(v -> {
                    onSkipClick(zipCodeScreenName, this.onFailure, v);
                });
            } else {
                skipTv.setVisibility(View.GONE);
            }

            // Logged once, when the page is constructed.
            TvAnalytics.logZipCodePrompt(context, "show", "", zipCodeScreenName);

        } else if (this.type.equals("interests")) {
            this.style = pageInfo.optString("style");
            // has() is used, so an action that is present but empty gives an empty action text
            // rather than the default.
            this.actionText = pageInfo.has("action") ? pageInfo.optString("action") : context.getString(R.string.onboarding_interests);
            this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_interest_listview, null, false);
        } else if (this.type.equals("favorite")) {
            this.style = pageInfo.optString("style");
            // Bubble style shows a TagFlowLayout that TagVectorCallback fills with tagAdapter;
            // every other style shows the recycler view that gets flexAdapter.
            if (this.style.equals("bubble")) {
                this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_tagflow, null, false);
                this.tagFlowLayout = (TagFlowLayout) this.pageView.findViewById(R.id.onboarding_page_tf);
            } else {
                if ("live.free.tv".contains("_jp")) {
                    this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_recyclerview_jp, null, false);
                } else {
                    this.pageView = LayoutInflater.from(context).inflate(R.layout.onboarding_page_recyclerview, null, false);
                }
                this.recyclerView = (TvGridRecyclerView) this.pageView.findViewById(R.id.onboarding_page_rv);
                recyclerView.setCanScrollVertically(true);
                recyclerView.setRenderStyle(pageInfo.optString("style"));
            }
            TextView titleTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_title_tv);
            CharSequence title = pageInfo.has("title") ? pageInfo.optString("title") : Html.fromHtml(context.getString(R.string.onboarding_choose_favorite_title));
            this.message = pageInfo.has("message") ? pageInfo.optString("message") : Html.fromHtml(context.getString(R.string.onboarding_choose_favorite_content));
            if (titleTv != null) {
                titleTv.setText(title);
                titleTv.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);
            }
            TextView noteTv = (TextView) this.pageView.findViewById(R.id.onboarding_page_note_tv);
            if (noteTv != null) {
                String note = pageInfo.optString("note");
                // A non-empty note replaces the message. The message is cleared, so the leading
                // header entry that TagVectorCallback builds gets an empty title.
                if (note.equals("")) {
                    noteTv.setVisibility(View.GONE);
                } else {
                    noteTv.setText(note);
                    this.message = "";
                }
            }
            this.actionText = pageInfo.has("action") ? pageInfo.optString("action") : context.getString(R.string.onboarding_favorite);
            // A missing lowerBound defaults to 1.
            this.lowerBound = pageInfo.optInt("lowerBound", 1);
        }
    }

    /**
     * Logs the click, then opens the zip code dialog and hands it the runnable to run afterwards.
     */
    private void onClickAction(String zipCodeScreenName, Runnable onFailure, View view) {
        TvAnalytics.logZipCodePrompt(context, "click", "", zipCodeScreenName);
        DialogFactory.createEnterZipCodeDialog(context, zipCodeScreenName, onFailure).show();
    }

    /**
     * Resets the activity's finish message to the default text, then moves on; this needs an
     * OnboardingActivity context.
     */
    private void onSkip(String zipCodeScreenName, Runnable onFailure, View view) {
        TvAnalytics.logZipCodePrompt(context, "skip", "", zipCodeScreenName);
        ((OnboardingActivity) context).finishMessage = context.getString(R.string.onboarding_customizing_channel_list);
        onFailure.run();
    }

    /**
     * Saves both answers, then moves on by running onSuccess.
     */
    private void saveUserInfoAndProceed(TvRadioGroupTableLayout genderRg, TvRadioGroupTableLayout ageRg, Runnable onSuccess, View view) {
        if (context instanceof OnboardingActivity) {
            ((OnboardingActivity) context).finishMessage = context.getString(R.string.onboarding_customizing_channel_list);
        }
        int checkId = genderRg.getCheckedRadioButtonId();
        // If no button is checked (-1), an empty gender is stored. Otherwise the text of the
        // checked button, found in pageView by its id, is stored; the age group is handled the
        // same way below.
        if (checkId == -1) {
            AppPrefs.setUserGender(this.context, "");
        } else {
            CheckedTextView radioButton = this.pageView.findViewById(checkId);
            String checkedValue = radioButton.getText().toString();
            AppPrefs.setUserGender(this.context, checkedValue);
        }

        checkId = ageRg.getCheckedRadioButtonId();
        if (checkId == -1) {
            AppPrefs.setUserBirthYear(this.context, "");
        } else {
            CheckedTextView radioButton = this.pageView.findViewById(checkId);
            String checkedValue = radioButton.getText().toString();
            AppPrefs.setUserBirthYear(this.context, checkedValue);
        }
        onSuccess.run();
    }

    /**
     * savePrefectures later reads the selection back from this same text view's text.
     */
    private void showPrefectureDialog(TextView buttonContentTv, List<Pair<String, String>> japanPrefectures, List<String> prefSlugs, View view) {
        DialogFactory.createPrefectureSelectionFromText(context, buttonContentTv, japanPrefectures, prefSlugs).show();
    }

    /**
     * Turns the comma-separated names in the button text into codes, and moves on only if at least
     * one name matches.
     */
    private static void savePrefectures(TextView buttonContentTv, List<Pair<String, String>> japanPrefectures, List<String> prefSlugs, Context context, Runnable onSuccess, View view) {
        String prefectureTxt = buttonContentTv.getText().toString();
        List<String> prefectures = new ArrayList<>();

        if (!prefectureTxt.equals("")) {
            String[] prefArray = prefectureTxt.split(",");

            int selected = 0;
            for (String pref : prefArray) {
                // A name matches only an entry whose paired value is the literal item, because
                // Pair equality compares both halves. The index of the match then picks the code
                // from the parallel prefSlugs list. For example, text A,B where only A is paired
                // with item saves one code and counts 1.
                int index = japanPrefectures.indexOf(Pair.create(pref, "item"));
                if (index != -1) {
                    prefectures.add(prefSlugs.get(index));
                    selected++;
                }
            }
            // With empty text or no match, nothing is saved and the page does not move on.
            if (selected > 0) {
                AppPrefs.setUserPrefectureCodes(context, prefectures);
                AppPreferences.setSelectPrefectureFinished(context, true);
                Map<String, Object> parameters = new ArrayMap<>();
                parameters.put("prefectures", buttonContentTv.getText());
                parameters.put("selectFrom", "onboarding");
                parameters.put("selectItemCount", selected);
                TvAnalytics.logEvent(context, "changeLocation", parameters);
                onSuccess.run();
            }
        }
    }

    /**
     * Skipping still marks prefecture selection as finished before moving on.
     */
    private void completeOnboarding(Runnable onSuccess, View view) {
        AppPreferences.setSelectPrefectureFinished(context, true);
        onSuccess.run();
    }

    private void onClickNext(String zipCodeScreenName, Runnable onSuccess, View view) {
        TvAnalytics.logZipCodePrompt(context, "click", "", zipCodeScreenName);
        DialogFactory.createEnterZipCodeDialog(context, zipCodeScreenName, onSuccess).show();
    }

    /**
     * Logs the skip, resets the activity's finish message when the context is an
     * OnboardingActivity, then moves on.
     */
    private void onSkipClick(String zipCodeScreenName, Runnable onSuccess, View view) {
        TvAnalytics.logZipCodePrompt(context, "skip", "", zipCodeScreenName);
        if (context instanceof OnboardingActivity) {
            ((OnboardingActivity) context).finishMessage = context.getString(R.string.onboarding_customizing_channel_list);
        }
        onSuccess.run();
    }

    /**
     * Saves the current selections in the way each type needs, then logs every selected item under
     * page for analytics.
     */
    public final void submitSelections() {
        if (this.type.equals("interests")) {
            List<JSONObject> items;
            // The selected items of every interest section become followings.
            for (int i = 0; i < this.interestSections.size(); ++i) {
                items = this.interestSections.get(i).selectedItems;
                LocalDataStore.addFollowings(this.context, items, "onboarding");
            }
        } else if (this.type.equals("interestChannels")) {
            List<JSONObject> items;
            for (int i = 0; i < this.channelSections.size(); ++i) {
                items = this.channelSections.get(i).selectedItems;
                LocalDataStore.addFollowings(this.context, items, "onboarding");
            }
            // Only interestChannels marks interest selection as finished.
            AppPreferences.setSelectInterestFinished(this.context, true);
        } else if (this.type.equals("favorite")) {
            List<JSONObject> items = this.collectSelectedItems();
            Iterator<JSONObject> iterator = items.iterator();
            // Keeps only playable types before saving favorites. This filters the fresh list
            // returned by collectSelectedItems, not the adapters' own lists.
            while (iterator.hasNext()) {
                String itemtype = iterator.next().optString("type");
                if (!AppUtils.isPlayableType(itemtype))
                    iterator.remove();
            }
            LocalDataStore.addFavorites(this.context, items, "onboarding");
        }

        // Collected again, so the logged list includes items that the favorite filter removed;
        // nothing is logged when no item is selected.
        List<JSONObject> items = this.collectSelectedItems();
        if (items.size() > 0) {
            JSONArray itemsArray = AppUtils.listToJsonArray(items);
            TvAnalytics.logOnboardingItemClick(this.context, itemsArray, this.page);
        }
    }

    /**
     * Only one source is used, in priority order: interest sections, then channel sections, then
     * the flex adapter's selected items, then the bubble tags' selected items.
     */
    private List<JSONObject> collectSelectedItems() {
        List<JSONObject> items = new ArrayList<>();
        if (this.interestSections != null && this.interestSections.size() > 0) {
            for (int i = 0; i < this.interestSections.size(); ++i) {
                items.addAll(this.interestSections.get(i).selectedItems);
            }
        } else if (this.channelSections != null && this.channelSections.size() > 0) {
            for (int i = 0; i < this.channelSections.size(); ++i) {
                items.addAll(this.channelSections.get(i).selectedItems);
            }
        } else if (this.flexAdapter != null) {
            items.addAll(this.flexAdapter.selectedItems);
        } else if (this.tagAdapter != null) {
            items.addAll(this.tagAdapter.selectedItems);
        }
        return items;
    }

    /**
     * Same source priority as collectSelectedItems.
     */
    public final int countItems() {
        // Example: two interest sections with 1 and 3 selected items give 4, and any flexAdapter
        // is then ignored.
        int itemCount = 0;
        if (this.interestSections != null && this.interestSections.size() > 0) {
            for (int i = 0; i < this.interestSections.size(); ++i) {
                itemCount += this.interestSections.get(i).selectedItems.size();
            }
        } else if (this.channelSections != null && this.channelSections.size() > 0) {
            for (int i = 0; i < this.channelSections.size(); ++i) {
                itemCount += this.channelSections.get(i).selectedItems.size();
            }
        } else if (this.flexAdapter != null) {
            itemCount = this.flexAdapter.selectedItems.size();
        } else if (this.tagAdapter != null) {
            itemCount = this.tagAdapter.selectedItems.size();
        }
        return itemCount;
    }

    /**
     * Sets actionText to Skip when countItems returns 0 and to Next otherwise; the header toggle
     * in InterestGridCallback calls it before refreshing the activity button.
     */
    public final void updateButtonLabel() {
        int selectedNum = this.countItems();
        if (selectedNum == 0) {
            this.actionText = "Skip";
        } else {
            this.actionText = "Next";
        }
    }

    /**
     * Pushes one item's selected flag to every copy of it in channelSections, using the positions
     * in selectionMap.
     */
    public final void updateItemSelection(JSONObject item) {
        // There is nothing to sync before a callback has built selectionMap.
        if (this.selectionMap == null) return;
        try {
            // getJSONArray throws for an _id that is not in the map; that lands in the catch and
            // leaves everything unchanged.
            JSONArray indexes = this.selectionMap.getJSONArray(item.optString("_id"));
            for (int i = 0; i < indexes.length(); i++) {
                JSONObject index = indexes.getJSONObject(i);
                int adapterIndex = index.getInt("adapterIndex");
                int itemIndex = index.getInt("itemIndex");

                // The bounds checks and the _id check skip positions that do not match the current
                // adapters.
                if (adapterIndex < this.channelSections.size()) {
                    OnboardingAdapter adapter = this.channelSections.get(adapterIndex);
                    List<JSONObject> items = adapter.items;

                    if (itemIndex < items.size()) {
                        JSONObject items_ = items.get(itemIndex);
                        if (item.optString("_id").equals(items_.optString("_id"))) {
                            // A deselected item is dropped from the adapter's selectedItems; the
                            // stored copy then gets the new flag and the adapter redraws.
                            if (!item.optBoolean("selected")) {
                                adapter.selectedItems.remove(items_);
                            }
                            items_.put("selected", item.optBoolean("selected"));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks from the page and its adapters to the host; the page and its callbacks call
     * setLoading(false) once a page is ready or has failed to load.
     */
    interface PageListener {
        void onItemClicked(JSONObject item);

        void onItemChanged(JSONObject item);

        void setLoading(boolean loading);
    }


}
