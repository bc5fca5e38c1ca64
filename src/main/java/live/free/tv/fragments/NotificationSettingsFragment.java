/*
 * Builds a notification settings screen with one master switch and up to three lists of per-item
 * switches: breaking-news topics, favorite channels and push referral groups. Each list is filled
 * from stored push settings or local favorites, and the choices are saved when the fragment
 * pauses. onCreateView turns each JSON source into ChoiceItem models, inflates one row per item
 * and keeps each row's Switch in a parallel list. The switch listeners only change
 * ChoiceItem.selected and the master switch; nothing is persisted until onPause, which sends old
 * and new selections to ApiClient, stores the new ones through PushManager and updates topic
 * subscriptions. The master and item switches drive each other: turning an item on re-enables the
 * master, and confirming the master off unchecks every item.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ChoiceItem;
import live.free.tv.classes.TvScrollView;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.push.PushManager;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends ActionFragment {

    private String simpleName = getClass().getSimpleName();

    @BindView(R.id.onboarding_notification_open_switch)
    Switch mOverallNotificationSwitch;

    @BindView(R.id.onboarding_notification_settings_overall_layout)
    RelativeLayout mOverallNotificationSection;

    @BindView(R.id.onboarding_notification_settings_push_embed_ref_group_section) ViewGroup mPushRefGroupsSectionViewGroup;
    @BindView(R.id.onboarding_notification_settings_push_embed_ref_group_switch_group) ViewGroup mPushRefGroupsNotificationSwitchViewGroup;
    @BindView(R.id.onboarding_notification_settings_push_embed_ref_group_message) TextView mPushRefGroupsMessageTextView;

    @BindView(R.id.onboarding_notification_settings_breaking_news_section) ViewGroup mBreakingNewsGroupsSectionViewGroup;
    @BindView(R.id.onboarding_notification_settings_breaking_news_group_switch_group) ViewGroup mBreakingNewsGroupsNotificationSwitchViewGroup;
    @BindView(R.id.onboarding_notification_settings_breaking_news_group_message) TextView mBreakingNewsGroupsMessageTextView;

    @BindView(R.id.onboarding_notification_settings_favorite_channels_section) ViewGroup mFavoriteChannelsGroupsSectionViewGroup;
    @BindView(R.id.onboarding_notification_settings_favorite_channels_group_switch_group) ViewGroup mFavoriteChannelsGroupsNotificationSwitchViewGroup;
    @BindView(R.id.onboarding_notification_settings_favorite_channels_group_message) TextView mFavoriteChannelsGroupsMessageTextView;

    @BindView(R.id.onboarding_notification_settings_content) TvScrollView mScrollView;

    /**
     * Host activity captured in onCreate; every PushManager, AppPrefs and inflater call below uses
     * it, so it is null until onCreate has run.
     */
    private Context context;
    /**
     * Models for each section, rebuilt in onCreateView; their selected flags are what onPause
     * sends and stores, so each must hold exactly the rows shown.
     */
    private List<ChoiceItem> pushRefGroupList = new ArrayList<>();
    private List<ChoiceItem> breakingNewsTopicList = new ArrayList<>();
    private List<ChoiceItem> favoriteChannelList = new ArrayList<>();

    /**
     * Switches in the same order as the matching model lists, kept so turnOffAllSwitches can reach
     * every row switch.
     */
    private List<Switch> pushRefSwitchList = new ArrayList<>();
    private List<Switch> breakingNewsSwitchList = new ArrayList<>();
    private List<Switch> favoriteChannelSwitchList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_notification_settings, container,false);

        ButterKnife.bind(this, fragmentView);

        // The fragment instance can outlive its view, so onCreateView may run again on the same
        // lists; clearing them stops rows and models from piling up twice and onPause from sending
        // duplicates.
        pushRefGroupList.clear();
        breakingNewsTopicList.clear();
        favoriteChannelList.clear();
        pushRefSwitchList.clear();
        breakingNewsSwitchList.clear();
        favoriteChannelSwitchList.clear();

        // overall switch

        mOverallNotificationSwitch.setChecked(PushManager.getInstance().isNotificationEnabled(context));
        // The saved state is applied before the listener is attached, so the initial setChecked
        // does not fire onOverallSwitchChanged and open the disable dialog.
        mOverallNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onOverallSwitchChanged(buttonView, isChecked));

        // overall section
        boolean enableOverallSection = AppPrefs.getPushCenterSettings(context).optBoolean("overallNotificationSectionEnable");
        // A missing overallNotificationSectionEnable key reads as false, so the master switch row
        // stays hidden unless the push center settings turn it on.
        int overallSectionVisibilityOption = (enableOverallSection) ? View.VISIBLE : View.GONE;
        mOverallNotificationSection.setVisibility(overallSectionVisibilityOption);


        // check if settings is enabled update
        if (PushManager.getInstance().getSettings(context).optBoolean("enableUpdatePushSettings")) {
            // breaking news
            try {
                // A missing breakingNewsTopics object is replaced by an empty one so that
                // getJSONArray throws a JSONException instead of a null dereference. The catch
                // below then hides the section, as it does when topics is absent or not an array.
                JSONObject breakingNewsSettings = PushManager.getInstance().getSettings(context).optJSONObject("breakingNewsTopics");
                if (breakingNewsSettings == null) breakingNewsSettings = new JSONObject();
                JSONArray topicList = breakingNewsSettings.getJSONArray("topics");
                // An empty topic array hides the section without building any rows.
                if (topicList.length() == 0) {
                    mBreakingNewsGroupsSectionViewGroup.setVisibility(View.GONE);
                } else {
                    mBreakingNewsGroupsSectionViewGroup.setVisibility(View.VISIBLE);
                    String embedMessageString = breakingNewsSettings.optString("message");
                    AppUtils.setTextOrHide(embedMessageString, mBreakingNewsGroupsMessageTextView);

                    // Entries that are not JSON objects are skipped, so the row count can be lower
                    // than topicList.length().
                    for (int i = 0; i < topicList.length(); i++) {
                        JSONObject topicJson = topicList.optJSONObject(i);
                        if (topicJson != null) {
                            String title = topicJson.optString("title");
                            String id = topicJson.optString("id");
                            String description = topicJson.optString("description");
                            String thumbnail = topicJson.optString("thumbnail");
                            breakingNewsTopicList.add(new ChoiceItem(title, id, description, thumbnail));
                        }
                    }

                    boolean overallEnable = PushManager.getInstance().isNotificationEnabled(context);

                    JSONObject breakingNewsTopics = PushManager.getInstance().getBreakingNewsTopics(context);

                    for (int i = 0; i < breakingNewsTopicList.size(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.listitem_circle_image_blue_choice_switch, null);
                        TextView titleTextView = view.findViewById(R.id.listitem_circle_image_choice_title_tv);
                        ImageView thumbnailImageView = view.findViewById(R.id.listitem_circle_image_choice_thumbnail_iv);

                        Switch aSwitch = view.findViewById(R.id.listitem_circle_image_choice_switch);

                        ChoiceItem choiceItem = breakingNewsTopicList.get(i);
                        AppUtils.setTextOrHide(choiceItem.title, titleTextView);
                        AppUtils.setTextOrHide(choiceItem.title, titleTextView);

                        List<Transformation> imageTransforms = new ArrayList<>();
                        imageTransforms.add(new CropCircleTransformation());
                        AppUtils.loadImage(context, choiceItem.thumbnail, thumbnailImageView, -1, imageTransforms, null);

                        // A topic with no stored choice counts as on, and a null stored object
                        // leaves every topic on; the master switch then overrides both. Example:
                        // master on and stored {"a": false} gives topic a off and topic b on;
                        // master off gives both off.
                        boolean topicSelected = true;
                        if (breakingNewsTopics != null) {
                             topicSelected = breakingNewsTopics.optBoolean(choiceItem.id, true);
                        }
                        choiceItem.selected = overallEnable && topicSelected;
                        // Set before the listener is attached, so building the row does not call
                        // onBreakingNewsTopicChecked.
                        aSwitch.setChecked(overallEnable && topicSelected);
                        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBreakingNewsTopicChecked(choiceItem, buttonView, isChecked));
                        breakingNewsSwitchList.add(aSwitch);

                        mBreakingNewsGroupsNotificationSwitchViewGroup.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only getJSONArray can throw in this block, and it runs before any row exists, so
                // a bad or missing topics field just hides the section and leaves the topic list
                // empty.
                mBreakingNewsGroupsSectionViewGroup.setVisibility(View.GONE);
            }

            // favorite channels
            JSONArray favoriteChannelsArray = LocalDataStore.getFavorites(context);
            // No favorites means no section; otherwise the header text comes from a string
            // resource rather than from the push settings.
            if (favoriteChannelsArray.length() == 0) {
                mFavoriteChannelsGroupsSectionViewGroup.setVisibility(View.GONE);
            } else {
                mFavoriteChannelsGroupsSectionViewGroup.setVisibility(View.VISIBLE);

                String embedMessageString = context.getString(R.string.onboarding_notification_settings_favorite_channels_title);
                AppUtils.setTextOrHide(embedMessageString, mFavoriteChannelsGroupsMessageTextView);

                for (int i = 0; i < favoriteChannelsArray.length(); i++) {
                    JSONObject topicJson = favoriteChannelsArray.optJSONObject(i);
                    if (topicJson != null) {
                        // Top-level mainTitle, description and thumbnail win; each one that is
                        // empty is filled from the nested appearance object when that object
                        // exists. Example: empty mainTitle with appearance.mainTitle set shows the
                        // appearance title.
                        JSONObject appearance = topicJson.optJSONObject("appearance");

                        String title = topicJson.optString("mainTitle");
                        String id = topicJson.optString("id");
                        String description = topicJson.optString("description");
                        String thumbnail = topicJson.optString("thumbnail");
                        if (appearance != null) {
                            if (title.equals("")) title = appearance.optString("mainTitle");
                            if (description.equals("")) description = appearance.optString("description");
                            if (thumbnail.equals("")) thumbnail = appearance.optString("thumbnail");
                        }

                        ChoiceItem choiceItem = new ChoiceItem(title, id, description, thumbnail);
                        // A missing updatePushDisabled flag reads as false, so channels start
                        // selected.
                        choiceItem.selected = !topicJson.optBoolean("updatePushDisabled");
                        favoriteChannelList.add(choiceItem);
                    }
                }


                boolean overallEnable = PushManager.getInstance().isNotificationEnabled(context);

                for (int i = 0; i < favoriteChannelList.size(); i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.listitem_rect_image_blue_choice_switch, null);
                    TextView titleTextView = view.findViewById(R.id.listitem_rect_image_choice_title_tv);
                    ImageView thumbnailImageView = view.findViewById(R.id.listitem_rect_image_choice_thumbnail_iv);
                    Switch aSwitch = view.findViewById(R.id.listitem_rect_image_choice_switch);

                    ChoiceItem choiceItem = favoriteChannelList.get(i);
                    AppUtils.setTextOrHide(choiceItem.title, titleTextView);

                    // Channel thumbnails load without the circle crop used for topic thumbnails.
                    AppUtils.loadImage(context, choiceItem.thumbnail, thumbnailImageView, -1, null, null);

                    // Master off forces every channel row off, on screen and in the model,
                    // whatever updatePushDisabled says.
                    choiceItem.selected = overallEnable && choiceItem.selected; // check overall

                    aSwitch.setChecked(choiceItem.selected);
                    aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFavoriteChannelChecked(choiceItem, buttonView, isChecked));
                    favoriteChannelSwitchList.add(aSwitch);

                    mFavoriteChannelsGroupsNotificationSwitchViewGroup.addView(view);
                }
            }
        } else {
            // With enableUpdatePushSettings false or missing, both sections are hidden and their
            // lists stay empty, so onPause sends no breaking-news topics and passes no favorite
            // channels to the subscription update.
            mBreakingNewsGroupsSectionViewGroup.setVisibility(View.GONE);
            mFavoriteChannelsGroupsSectionViewGroup.setVisibility(View.GONE);
        }


        // push referral group
        JSONArray groupArray = PushManager.getInstance().getGroups(context);
        // A null group array hides the referral section; an empty but non-null array keeps it
        // visible with only the message and no rows.
        if (groupArray == null) {
            mPushRefGroupsSectionViewGroup.setVisibility(View.GONE);
        }  else {
            mPushRefGroupsSectionViewGroup.setVisibility(View.VISIBLE);
            JSONObject pushRefGroupsSettings = PushManager.getInstance().getSettings(context).optJSONObject("pushRefGroups");
            // Without a pushRefGroups settings object, the message falls back to empty.
            String embedMessageString = (pushRefGroupsSettings == null) ? "" : pushRefGroupsSettings.optString("message");
            AppUtils.setTextOrHide(embedMessageString, mPushRefGroupsMessageTextView);

            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject topicJson = groupArray.optJSONObject(i);
                if (topicJson != null) {
                    String title = topicJson.optString("title");
                    String id = topicJson.optString("id");
                    String description = topicJson.optString("description");
                    // Referral groups carry no thumbnail, so the three-argument ChoiceItem
                    // constructor is used.
                    pushRefGroupList.add(new ChoiceItem(title, id, description));
                }
            }

            boolean overallEnable = PushManager.getInstance().isNotificationEnabled(context);

            JSONObject pushRefGroupTopics = PushManager.getInstance().getUserGroups(context);

            for (int i = 0; i < pushRefGroupList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.listitem_choice_switch, null);
                TextView titleTextView = view.findViewById(R.id.listitem_choice_tv);
                TextView descriptionTextView = view.findViewById(R.id.listitem_choice_description_tv);
                Switch aSwitch = view.findViewById(R.id.listitem_choice_switch);

                ChoiceItem choiceItem = pushRefGroupList.get(i);
                AppUtils.setTextOrHide(choiceItem.title, titleTextView);
                AppUtils.setTextOrHide(choiceItem.description, descriptionTextView);

                // With designerPushIconEnable on, each row gets an icon chosen by group id. Any id
                // not listed, as well as group_expiration, gets the same others icon. With the
                // flag off, the icon view keeps its layout visibility.
                boolean enableDesignerPushIcons = AppPrefs.getPushCenterSettings(context).optBoolean("designerPushIconEnable");
                if (enableDesignerPushIcons) {
                    ImageView choiceIconImageView = view.findViewById(R.id.listitem_choice_iv);
                    String groupId = choiceItem.id;
                    int pushIconResId = 0;
                    if (groupId.equals("group_weather")) pushIconResId = R.drawable.push_weather_notification_icon;
                    else if (groupId.equals("group_news")) pushIconResId = R.drawable.push_topic_update_icon;
                    else if (groupId.equals("group_editor")) pushIconResId = R.drawable.push_editor_pick_icon;
                    else if (groupId.equals("group_recommendation")) pushIconResId = R.drawable.push_personal_recommend_icon;
                    else if (groupId.equals("group_update")) pushIconResId = R.drawable.push_favorite_icon;
                    else if (groupId.equals("group_comment")) pushIconResId = R.drawable.push_comment_related_icon;
                    else if (groupId.equals("group_expiration")) pushIconResId = R.drawable.push_others_icon;
                    else pushIconResId = R.drawable.push_others_icon;
                    choiceIconImageView.setImageDrawable(context.getDrawable(pushIconResId));
                    choiceIconImageView.setVisibility(View.VISIBLE);
                }

                // Same rule as topics: a group with no stored choice is on, and master off forces
                // it off. Example: stored {"group_news": false} with master on leaves group_news
                // off and the other groups on.
                choiceItem.selected = overallEnable && pushRefGroupTopics.optBoolean(choiceItem.id, true);

                aSwitch.setChecked(choiceItem.selected);
                aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPushRefGroupChecked(choiceItem, buttonView, isChecked));
                pushRefSwitchList.add(aSwitch);

                mPushRefGroupsNotificationSwitchViewGroup.addView(view);
            }
        }


        return fragmentView;
    }

    /**
     * Turning the master on persists it at once. Turning it off persists nothing yet: the dialog
     * gets a cancel path that rechecks the switch and a confirm path that clears every row and
     * then saves the disabled state.
     */
    private void onOverallSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppPrefs.setNotificationEnable(context, true);
        } else {
            Runnable enableOverallSwitchRunnable = () -> turnOnOverallSwitch();
            Runnable turnOffAllSwitchesRunnable = () -> turnOffAllSwitches();

            DialogFactory.createPushDisableWarningDialog(
                    context,
                    enableOverallSwitchRunnable,
                    turnOffAllSwitchesRunnable
            ).show();
        }
    }

    /**
     * Rechecking the switch fires onOverallSwitchChanged with true, which saves the enabled state
     * again.
     */
    private void turnOnOverallSwitch() {
        mOverallNotificationSwitch.setChecked(true);
    }

    /**
     * Each setChecked(false) fires that row's listener, which clears the item's selected flag;
     * because the value is false, the listener does not re-enable the master. Only switches that
     * are checked are touched.
     */
    private void turnOffAllSwitches() {
        for (int i = 0; i < pushRefSwitchList.size(); i++) {
            if (pushRefSwitchList.get(i).isChecked()) pushRefSwitchList.get(i).setChecked(false);
        }
        for (int i = 0; i < breakingNewsSwitchList.size(); i++) {
            if (breakingNewsSwitchList.get(i).isChecked()) breakingNewsSwitchList.get(i).setChecked(false);
        }
        for (int i = 0; i < favoriteChannelSwitchList.size(); i++) {
            if (favoriteChannelSwitchList.get(i).isChecked()) favoriteChannelSwitchList.get(i).setChecked(false);
        }

        // Saved after the rows are cleared, so the stored flag is off once the dialog confirm
        // finishes.
        AppPrefs.setNotificationEnable(context, false);
    }

    /**
     * Records the choice only in the model. Turning a row on while the master is off checks the
     * master, whose listener then saves notifications as enabled; turning a row off leaves the
     * master alone.
     */
    private void onBreakingNewsTopicChecked(ChoiceItem choiceItem, CompoundButton buttonView, boolean isChecked) {
        choiceItem.selected = isChecked;
        if (isChecked && !mOverallNotificationSwitch.isChecked()) {
            mOverallNotificationSwitch.setChecked(true);
        }
    }

    /**
     * Same rule as onBreakingNewsTopicChecked, for a favorite channel row.
     */
    private void onFavoriteChannelChecked(ChoiceItem choiceItem, CompoundButton buttonView, boolean isChecked) {
        choiceItem.selected = isChecked;
        if (isChecked && !mOverallNotificationSwitch.isChecked()) {
            mOverallNotificationSwitch.setChecked(true);
        }
    }

    /**
     * Same rule as onBreakingNewsTopicChecked, for a referral group row.
     */
    private void onPushRefGroupChecked(ChoiceItem choiceItem, CompoundButton buttonView, boolean isChecked) {
        choiceItem.selected = isChecked;
        if (isChecked && !mOverallNotificationSwitch.isChecked()) {
            mOverallNotificationSwitch.setChecked(true);
        }
    }

    /**
     * Persists on every pause, whether or not anything changed. The previously stored groups and
     * topics are read first, so ApiClient.updatePushSettings receives the old and new selections
     * together.
     */
    @Override
    public void onPause() {
        super.onPause();

        JSONObject pushRefGroupTopics = PushManager.getInstance().getUserGroups(context);
        JSONObject breakingNewsTopics = PushManager.getInstance().getBreakingNewsTopics(context);

        JSONObject pushRefGroupTopicsJson = PushManager.getInstance().topicsToJson(pushRefGroupList);
        JSONObject breakingNewsTopicJson = PushManager.getInstance().topicsToJsonCopy(breakingNewsTopicList);
        ApiClient.updatePushSettings(context, pushRefGroupTopics, breakingNewsTopics, pushRefGroupTopicsJson, breakingNewsTopicJson, "pushSettings");

        try {
            // The new selections are then stored locally under breakingNewsTopics and
            // pushRefGroups. A JSONException skips only this local save, not the API call before
            // it or the subscription update after it.
            JSONObject body = new JSONObject();
            body.put("breakingNewsTopics", breakingNewsTopicJson);
            body.put("pushRefGroups", pushRefGroupTopicsJson);

            PushManager.getInstance().setUserSettings(context, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Favorite channels reach only this subscription update; they are not part of the stored
        // body or the API call.
        PushManager.getInstance().updateTopicSubscriptions(context, breakingNewsTopicList, favoriteChannelList);
    }
}
