/*
 * Turns app deep-link URIs into in-app navigation, playback, browser dialogs, location pickers and
 * share sheets. handleUri is the entry point: it checks the scheme and host and passes the URI to
 * one private handler per host. openSchemeWithParams and handleWebLink first rebuild their input
 * as a custom-scheme play URI, so both end in the same play path. Most handlers cast the given
 * Context to MainPage or Activity, so callers must pass the main activity. Network-backed branches
 * fetch through ApiClient callbacks and post UI work back with runOnUiThread, and by then the
 * handler has already returned true.
 */
package live.free.tv.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.widget.Toast;

import app.fennetia.sdk.FenneTiaSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.dialogs.FeedbackDialog;
import live.free.tv.fennetia.FenneTiaOnboardingFreeEntryDialog;
import live.free.tv.fragments.LocalDataFragment;
import live.free.tv.fragments.VectorFragment;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardCampaignFragment;
import live.free.tv.push.PushManager;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static routing methods and keeps no state between calls.
 */
public final class SchemeRouter {

    /**
     * Builds a play URI from a flat JSON object and routes it. Each key becomes a query parameter
     * through optString, so numbers or nested objects arrive as their string form. launchParams
     * must be non-null, because its string form is appended as mediaLogParams, which handlePlay
     * passes back into a TraceInfo.
     */
    public static void openSchemeWithParams(Context context, JSONObject params, ContentItem.TraceInfo launchParams) {
        // A null object does nothing, and no URI is handled.
        if (params == null) return;
        String link = "mbfreetv://play?";
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = params.optString(key);
            link = AppUtils.appendQueryParam(link, key, value);
        }
        link = AppUtils.appendQueryParam(link, "mediaLogParams", launchParams.toString());

        // The boolean result is dropped, so a missing channel key fails quietly here.
        handleUri(context, Uri.parse(link));
    }

    /**
     * @return boolean return true if handled successfully
     */
    public static boolean handleUri(Context context, Uri uri) {
        // Returns false for a URI with no scheme, an unknown scheme, an unrecognised host, or an
        // https link to any other host. Otherwise the result comes from the chosen handler, except
        // feedback, which always counts as handled. Hosts are matched case-sensitively with
        // equals.
        String scheme = uri.getScheme();
        if (scheme == null)
            return false;
        String type = uri.getHost();
        if ("https".equals(scheme)) {
            if ("www.tv-app.example".equals(type)) {
                return handleWebLink(context, uri);
            }
        } else if ("mbfreetv".equals(scheme)) {
            if ("navigate".equals(uri.getHost())) {
                return handleNavigate(context, uri);
            } else if ("play".equals(uri.getHost())) {
                return handlePlay(context, uri);
            } else if ("open".equals(uri.getHost())) {
                return handleOpen(context, uri);
            } else if ("feedback".equals(uri.getHost())) {
                FeedbackDialog.open(context);
                return true;
            } else if ("changeUserLocation".equals(uri.getHost())) {
                return changeUserLocation(context);
            } else if ("onboardingInterestsSelect".equals(uri.getHost())) {
                return handleOnboardingInterests(context);
            } else if ("shareApp".equals(uri.getHost())) {
                return shareApp(context);
            }
        }
        return false;
    }

    /**
     * Maps a web link to playback by taking its last path segment as the channel reference, with
     * every '-' swapped for ':'. For example, a path ending in /abc-123 becomes channel abc:123.
     * Links with no path segments are rejected.
     */
    private static boolean handleWebLink(Context context, Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.isEmpty())
            return false;
        String refs = pathSegments.get(pathSegments.size() - 1);
        refs = refs.replace("-", ":");

        String link = "mbfreetv://play?";
        link = AppUtils.appendQueryParam(link, "channel", refs);
        return handlePlay(context, Uri.parse(link));
    }

    /**
     * Handles two families of navigate URIs: page or tab switches (type missing, page or tab) and
     * content views (section, category, vector), plus the store action. The page/tab family always
     * ends with its own return, so target is known to be non-null when control reaches the later
     * type checks.
     */
    private static boolean handleNavigate(final Context context, Uri uri) {
        String target = uri.getQueryParameter("type");
        if (target == null || target.equals("page") || target.equals("tab")) {
            // The page parameter wins over tab, and with neither present nothing is opened.
            // tabPage falls back to the literal default.
            String page = uri.getQueryParameter("page");
            if (page == null) {
                page = uri.getQueryParameter("tab");
                if (page == null)
                    return false;
            }
            String tabPage = uri.getQueryParameter("tabPage");
            if (tabPage == null) {
                tabPage = "default";
            }
            MainPage mainPage = (MainPage) context;
            if (page.equals("fennetia")) {
                // from is passed on as the opening source and defaults to scheme when absent.
                String from = uri.getQueryParameter("from");
                mainPage.openFenneTia(false, from == null ? "scheme" : from);
                // Only the exact string true turns on automatic free entry. Any other value just
                // opens the screen.
                String autoParticipate = uri.getQueryParameter("freeParticipate");
                if (autoParticipate != null && autoParticipate.equals("true")) {
                    Map<String, Object> logValue = new ArrayMap<>();
                    logValue.put("type", "push");
                    TvAnalytics.logEvent(context, "fenneTiaFreeEntryClick", logValue);
                    String giftIndexStr = uri.getQueryParameter("giftIndex");
                    // A missing giftIndex becomes -1, which later suppresses the participate
                    // event.
                    int giftIndex = giftIndexStr == null ? -1 : Integer.valueOf(giftIndexStr);
                    // While the rule-dialog preference is true, it is cleared and the onboarding
                    // dialog is shown instead of joining directly. Afterwards a sticky participate
                    // event is posted, so an EventBus subscriber registered after this call still
                    // receives it.
                    if (AppPreferences.getFenneTiaRuleDialog(context)) {
                        AppPreferences.setFenneTiaRuleDialog(context, Boolean.FALSE);
                        String imageUrl = uri.getQueryParameter("giftPicture");
                        String endTime = uri.getQueryParameter("giftEndTime");
                        FenneTiaOnboardingFreeEntryDialog dialog = new FenneTiaOnboardingFreeEntryDialog(
                                context,
                                imageUrl,
                                endTime,
                                giftIndex
                        );
                        dialog.show();
                    } else {
                        if (giftIndex != -1) {
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FenneTiaSdk.ParticipateAtEvent(giftIndex, 1, true));
                        }
                    }
                }
                return true;
            } else if (page.equals("pushCenter")) {
                mainPage.openPushCenter();
                return true;
            } else if (page.equals("favorite")) {
                mainPage.resetToMain();
                if ("live.free.tv".contains("jp")) {
                    mainPage.openLocalDataPage(LocalDataFragment.LIBRARY);
                } else {
                    mainPage.openLocalDataPage(LocalDataFragment.FAVORITES_GRID);
                }
                return true;
            } else if (page.equals("personal")) {
                JSONObject actionBarSettings = TabSettings.loadActionBarSettings(context);
                if (actionBarSettings.optBoolean("shouldShowPersonal", false)) {
                    mainPage.resetToMain();
                    mainPage.openPersonalPage();
                } else {
                    mainPage.switchTab(9, tabPage, "none");
                }
                return true;
            } else if (page.equals("channelInfo")) {
                String channelId = uri.getQueryParameter("channelId");
                if (channelId != null && !channelId.equals("")) {
                    mainPage.openChannelInfo(channelId, null);
                    return true;
                }

            } else if (page.equals("rewardCampaign")) {
                String from = uri.getQueryParameter("from");
                if (from == null) {
                    from = "scheme";
                }
                if (mainPage.rewardCampaignEnabled && AppUtils.isUsTimezone(mainPage.context)) {
                    Map<String, Object> analyticsData = new HashMap<>();
                    analyticsData.put("pageType", "rewardCampaign");
                    analyticsData.put("from", from);
                    TvAnalytics.logPageImpression(mainPage.context, analyticsData);
                    PointsStore.getInstance();
                    Context pointsContext = mainPage.context;
                    // The points JSON is read, modified and saved under PointsStore.LOCK, so
                    // another holder of the lock cannot write between the load and the save. A
                    // JSON error is only logged, and the data is still saved.
                    synchronized (PointsStore.LOCK) {
                        JSONObject pointsData = PointsStore.getPointsJson(pointsContext);
                        try {
                            pointsData.put("enterBefore", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PointsStore.savePointsJson(pointsContext);
                    }
                    RewardCampaignFragment fragment = new RewardCampaignFragment();
                    mainPage.openFragment(fragment, true);
                    PushManager.getInstance();
                    PushManager.cancelRewardNotification(mainPage.context, 103);
                    // First-launch time is scaled by 1000 to milliseconds. With a join 10 hours
                    // ago the gap is 36,000,000 ms, under the 86,400,000 ms day, so notification
                    // 103 is scheduled again for 24 hours from now. Older installs only get the
                    // cancel.
                    long joinDate = AppPrefs.getFirstLaunchTime(mainPage.context) * 1000L;
                    long now = System.currentTimeMillis();
                    if (now - joinDate < 24 * 60 * 60 * 1000) {
                        PushManager.getInstance();
                        PushManager.scheduleRewardNotification(mainPage.context, 103, now + 24 * 60 * 60 * 1000);
                    }
                }
                return true;
            } else if (mainPage.hasTab(AppUtils.getTabIndex(page))) {
                mainPage.switchTab(AppUtils.getTabIndex(page), tabPage, "scheme");
                return true;
            }
            return false;
        }
        // Section, category and vector views follow one pattern. Check the required params,
        // describe the target in a vectorInfo JSON, apply it to the shared VectorFragment, then
        // have ApiClient load content into that fragment with the fixed arguments 30 and 0.
        if (target.equals("section")) {
            String ref = uri.getQueryParameter("ref");
            String vectorId = uri.getQueryParameter("vectorId");
            // Both ref and vectorId are required, and either one missing rejects the URI.
            if (ref == null || vectorId == null)
                return false;
            JSONObject vectorInfo = new JSONObject();
            try {
                vectorInfo.put("type", "section");
                vectorInfo.put("ref", ref);
                vectorInfo.put("vectorId", vectorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VectorFragment vectorFragment = ((MainPage) context).getVectorFragment();
            vectorFragment.applyVectorInfo(vectorInfo);
            ApiClient.loadSection(context, vectorFragment, ref, vectorId, 30, 0);
        } else if (target.equals("category")) {
            String ref = uri.getQueryParameter("ref");
            String vectorId = uri.getQueryParameter("vectorId");
            if (ref == null || vectorId == null)
                return false;
            JSONObject vectorInfo = new JSONObject();
            try {
                vectorInfo.put("type", "category");
                vectorInfo.put("ref", ref);
                vectorInfo.put("vectorId", vectorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VectorFragment vectorFragment = ((MainPage) context).getVectorFragment();
            vectorFragment.applyVectorInfo(vectorInfo);
            ApiClient.loadCategory(context, vectorFragment, ref, vectorId, 30, 0);
        } else if (target.equals("vector")) {
            String ref = uri.getQueryParameter("ref");
            // Vector views need only ref.
            if (ref == null)
                return false;
            JSONObject vectorInfo = new JSONObject();
            try {
                vectorInfo.put("type", "vector");
                vectorInfo.put("ref", ref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VectorFragment vectorFragment = ((MainPage) context).getVectorFragment();
            vectorFragment.applyVectorInfo(vectorInfo);
            ApiClient.loadVector(context, vectorFragment, ref, 30, 0);
        } else if (target.equals("store")) {
            AppUtils.openPlayStoreListing(context);
            String action = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action)) {
                ApiClient.rewardPoints(context, action);
            }
        } else {
            return false;
        }
        // Reached by every content and store branch that passes its checks. The load runs
        // asynchronously, and its outcome does not change this result.
        return true;
    }

    /**
     * Plays or shows a channel from play URI parameters. channel is mandatory, and every other
     * field is decoded or given a default so the VectorBuilder and TraceInfo below can be filled.
     * The analytics event name built from vector and country then picks a route: channel info
     * page, favorites lookup, direct open, or a remote vector lookup before opening.
     */
    private static boolean handlePlay(Context context, Uri uri) {
        String channel = uri.getQueryParameter("channel");
        String video = uri.getQueryParameter("video");
        String country = uri.getQueryParameter("country");
        String vector = uri.getQueryParameter("vector");
        String videoOrderStr = uri.getQueryParameter("playingOrder");
        String videoSource = uri.getQueryParameter("videoSource");
        String videoSourceRef = uri.getQueryParameter("videoSourceRef");
        String videoTitle = uri.getQueryParameter("videoTitle");
        String videoThumbnail = uri.getQueryParameter("videoThumbnail");
        String videoFallback = uri.getQueryParameter("videoFallback");
        String mediaLogParams = uri.getQueryParameter("mediaLogParams");
        String messageId = uri.getQueryParameter("messageId");
        String channelInfo = uri.getQueryParameter("channelInfo");
        // Boolean.valueOf treats null or anything other than a case-insensitive true as false, so
        // absent flags are off.
        boolean notifyReplyOn = Boolean.valueOf(uri.getQueryParameter("commentsOn"));
        boolean notifyEpisodeOn = Boolean.valueOf(uri.getQueryParameter("episodesOn"));

        if (channel == null || channel.equals("")) {
            return false;
        } else {
            try {
                // getQueryParameter has already decoded each value once. This second pass turns
                // any remaining percent escapes, such as those from double encoding, into plain
                // text.
                channel = URLDecoder.decode(channel, "utf-8");
                if (video != null)
                    video = URLDecoder.decode(video, "utf-8");
                if (country != null)
                    country = URLDecoder.decode(country, "utf-8");
                if (vector != null)
                    vector = URLDecoder.decode(vector, "utf-8");
                // playingOrder defaults to -1 when absent and is parsed to an int below.
                if (videoOrderStr != null) {
                    videoOrderStr = URLDecoder.decode(videoOrderStr, "utf-8");
                } else {
                    videoOrderStr = "-1";
                }
                if (videoSource != null) {
                    videoSource = URLDecoder.decode(videoSource, "utf-8");
                } else {
                    videoSource = "";
                }
                if (videoSourceRef != null) {
                    videoSourceRef = URLDecoder.decode(videoSourceRef, "utf-8");
                } else {
                    videoSourceRef = "";
                }
                if (videoTitle != null) {
                    // escape stray '%' and literal '+' so they survive decoding
                    videoTitle = videoTitle.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    videoTitle = videoTitle.replaceAll("\\+", "%2B");
                    // For example, the title 50% off + more becomes 50%25 off %2B more and decodes
                    // back to 50% off + more. Left unescaped, the lone % would make URLDecoder
                    // throw, and the + would become a space.
                    videoTitle = URLDecoder.decode(videoTitle, "utf-8");
                } else {
                    videoTitle = "";
                }
                if (videoThumbnail != null) {
                    videoThumbnail = URLDecoder.decode(videoThumbnail, "utf-8");
                } else {
                    videoThumbnail = "";
                }
                if (videoFallback != null) {
                    // Uses the same pre-escaping as the title, so raw percent and plus signs in
                    // the fallback data survive the decode.
                    videoFallback = videoFallback.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    videoFallback = videoFallback.replaceAll("\\+", "%2B");
                    videoFallback = URLDecoder.decode(videoFallback, "utf-8");
                } else {
                    videoFallback = "";
                }
                if (mediaLogParams != null) {
                    mediaLogParams = URLDecoder.decode(mediaLogParams, "utf-8");
                } else {
                    // Without mediaLogParams, the launch is tagged as coming from a scheme.
                    mediaLogParams = "{\"launch\":\"scheme\"}";
                }
                if (messageId == null) {
                    messageId = "";
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Carries the playback position, source details, title, thumbnail, fallback data and
            // notification flags into the player.
            ContentItem.VectorBuilder playParams = new ContentItem.VectorBuilder();
            playParams.index = Integer.parseInt(videoOrderStr);
            playParams.source = videoSource;
            playParams.ref = videoSourceRef;
            playParams.mainTitle = videoTitle;
            playParams.thumbnail = videoThumbnail;
            playParams.jsonData = videoFallback;
            playParams.commentsOn = notifyReplyOn;
            playParams.episodesPage = notifyEpisodeOn;
            playParams.messageId = messageId;

            ContentItem.TraceInfo launchParams = new ContentItem.TraceInfo(mediaLogParams);

            String type = AppUtils.buildAnalyticsEventName(context, vector, country);

            if (channelInfo != null && channelInfo.equals("on")) {
                // The copies are needed because channel and video were reassigned, and a lambda
                // may capture only effectively final locals.
                String channelCopy = channel;
                String videoCopy = video;
                ((Activity) context).runOnUiThread(() -> {
                    showPage(context, channelCopy, videoCopy);
                });
            } else if (type.equals("favorites")) {
                try {
                    JSONArray favs = LocalDataStore.getFavorites(context);
                    for (int i = 0; i < favs.length(); i++) {
                        Show s = new Show(favs.getJSONObject(i));
                        if (s.ref.equals(channel) || s.id.equals(channel)) {
                            MainPage mp = (MainPage) context;
                            mp.playerContainer.playChannel(s);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogFactory.createChannelNotFoundInFavoriteDialog(context).show();
            } else if (type.equals("") || type.contains("data") || type.contains("newsfeed")) {
                ((MainPage) context).playerContainer.openChannel(channel, video, false, playParams, launchParams);
            } else {
                // Event types that are empty or contain data or newsfeed have already opened the
                // channel directly. Any other type first resolves the channel to a vector:
                // fetchChannelVector runs asynchronously, and on success the vector _id, not the
                // channel, is opened on the UI thread with the original video and play params. A
                // missing getVector object, a parse error or a failed request all show the
                // channel-not-found dialog.
                String channelCopy = channel;
                String videoCopy = video;
                ApiClient.fetchChannelVector(context, type, channelCopy, new ApiCallback(context) {
                    @Override
                    public void reportSuccess(Request call, Response response, String result) {
                        super.reportSuccess(call, response, result);
                        try {
                            JSONObject dataObj = new JSONObject(result);
                            JSONObject vector = dataObj.optJSONObject("getVector");
                            if (vector == null) {
                                DialogFactory.createChannelNotFoundDialog(context).show();
                                return;
                            }
                            String vectorId = vector.optString("_id");
                            ((Activity) context).runOnUiThread(() -> {
                                openVectorPage(context, vectorId, videoCopy, playParams, launchParams);
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DialogFactory.createChannelNotFoundDialog(context).show();
                        }
                    }

                    @Override
                    public void reportFailure(Request call, Response response, String result, Throwable error) {
                        super.reportFailure(call, response, result, error);
                        DialogFactory.createChannelNotFoundDialog(context).show();
                    }

                    private static void openVectorPage(Context context, String vectorId, String videoProvider, ContentItem.VectorBuilder playParams, ContentItem.TraceInfo launchParams) {
                        ((MainPage) context).playerContainer.openChannel(vectorId, videoProvider, false, playParams, launchParams);
                    }
                });
            }
        }
        // Returns true once a channel is present, whatever happens later in the dialog or
        // asynchronous branches.
        return true;
    }

    /**
     * Opens the channel info screen with the video passed along. handlePlay calls it on the UI
     * thread.
     */
    private static void showPage(Context context, String channelId, String video) {
        ((MainPage) context).openChannelInfo(channelId, video);
    }

    /**
     * Handles open URIs. external=true hands the link to another app through ACTION_VIEW;
     * otherwise the link is shown in-app, either as a video inside a channel or in a browser
     * dialog. Always returns true, even when the external launch fails and only a toast appears.
     */
    private static boolean handleOpen(final Context context, Uri uri) {
        String link = uri.getQueryParameter("link");
        String external = uri.getQueryParameter("external");

        // As in handlePlay, link and external are decoded a second time after getQueryParameter,
        // and a decode error is only logged.
        try {
            if (link != null)
                link = URLDecoder.decode(link, "utf-8");

            if (external != null)
                external = URLDecoder.decode(external, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Only the exact string true opens the link externally. A failure to start the activity
        // shows the try-again toast instead of propagating.
        if (external != null && external.equals("true")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(context, context.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
            }
        } else {
            // title, pushInfoId and body go through the decoding helper, while channelId is used
            // as getQueryParameter returns it.
            final String title = AppUtils.getDecodedQueryParam(uri, "title");
            final String pushInfoId = AppUtils.getDecodedQueryParam(uri, "pushInfoId");
            String body = AppUtils.getDecodedQueryParam(uri, "body");
            String channelId = uri.getQueryParameter("channelId");
            boolean forceOpenChannel = Boolean.valueOf(AppUtils.getDecodedQueryParam(uri, "forceOpenChannel"));
            // Without a channel and without forceOpenChannel, the link goes straight to a dialog.
            // That is a plain web view when there is no pushInfoId, or else the in-app browser
            // dialog that also carries body and pushInfoId.
            if (!forceOpenChannel && (channelId == null || channelId.isEmpty())) {
                if (pushInfoId == null || pushInfoId.isEmpty()) {
                    DialogFactory.createWebViewDialog(context, title, link, "inAppBrowser").show();
                } else {
                    DialogFactory.createInAppBrowserDialog(context, title, body, link, pushInfoId).show();
                }
            } else {
                // linkCopy exists because link was reassigned and the anonymous callback may
                // capture only effectively final locals. title, pushInfoId and body are final or
                // never reassigned, so they are captured directly.
                final String linkCopy = link;
                ApiClient.fetchChannel(context, channelId, new ApiCallback(context) {
                    @Override
                    public void reportSuccess(Request call, Response response, String result) {
                        super.reportSuccess(call, response, result);
                        try {
                            JSONObject dataObj = new JSONObject(result);
                            JSONObject channel = dataObj.getJSONObject("getChannel");
                            channel = AppUtils.normalizeItem(channel);
                            // Normalizes the channel JSON, then scans its items for one whose ref
                            // equals the link. Only a match makes the link count as a video of
                            // that channel.
                            JSONArray items = channel.getJSONArray("items");
                            boolean videoFound = false;
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                if (item.optString("ref").equals(linkCopy)) {
                                    videoFound = true;
                                    break;
                                }
                            }
                            // The found flag is copied into a final local so the Runnable can read
                            // it, and the UI change is posted to the UI thread.
                            final boolean finalVideoFound = videoFound;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A match opens the channel with the link as its video and no
                                    // play or trace params. Otherwise the code uses the same
                                    // dialog choice as the path with no channel.
                                    if (finalVideoFound) {
                                        ((MainPage) context).playerContainer.openChannel(channelId, linkCopy, false, null, null);
                                    } else if (pushInfoId == null || pushInfoId.isEmpty()) {
                                        DialogFactory.createWebViewDialog(context, title, linkCopy, "inAppBrowser").show();
                                    } else {
                                        DialogFactory.createInAppBrowserDialog(context, title, body, linkCopy, pushInfoId).show();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // Any parse problem, such as a missing getChannel object or items
                            // array, also falls back to the browser dialog on the UI thread.
                            ex.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pushInfoId == null || pushInfoId.isEmpty()) {
                                        DialogFactory.createWebViewDialog(context, title, linkCopy, "inAppBrowser").show();
                                    } else {
                                        DialogFactory.createInAppBrowserDialog(context, title, body, linkCopy, pushInfoId).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void reportFailure(Request call, Response response, String result, Throwable error) {
                        super.reportFailure(call, response, result, error);
                        // A failed request uses the same dialog choice, shown directly without
                        // posting to the UI thread.
                        if (pushInfoId == null || pushInfoId.isEmpty()) {
                            DialogFactory.createWebViewDialog(context, title, linkCopy, "inAppBrowser").show();
                        } else {
                            DialogFactory.createInAppBrowserDialog(context, title, body, linkCopy, pushInfoId).show();
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Opens a location editor chosen by the package-name string: a zip code dialog that reports
     * back through MainPage.onUserLocationChanged, or a prefecture picker. Returns false when
     * neither marker matches.
     */
    private static boolean changeUserLocation(Context context) {
        if ("live.free.tv".contains("us")) {
            MainPage mainPage = (MainPage) context;
            mainPage.playerContainer.shrink();
            DialogFactory.createEditZipCodeDialog(context, mainPage::onUserLocationChanged).show();
            return true;
        } else if ("live.free.tv".contains("jp")) {
            List<Pair<String, String>> prefectures = new ArrayList<>();
            List<String> regions = new ArrayList<>();
            // Each array entry is comma-separated with at least three fields. For an entry A,B,C
            // the pair becomes (A, C) and B is added to regions, which keeps the two lists
            // index-aligned.
            String[] prefectureArray = context.getResources().getStringArray(R.array.japan_prefecture);
            for (String prefecture : prefectureArray) {
                String[] parts = prefecture.split(",");
                prefectures.add(Pair.create(parts[0], parts[2]));
                regions.add(parts[1]);
            }
            DialogFactory.createPrefectureSelectionDialog(context, prefectures, regions, null).show();
            return true;
        }
        return false;
    }

    /**
     * Shrinks the player and forwards the request to one tab fragment's notifyAction, chosen by
     * the current tab name. Tab names other than the four listed return false. ActionFragment's
     * own notifyAction does nothing, so the effect depends on the subclass behind each tab.
     */
    private static boolean handleOnboardingInterests(Context context) {
        MainPage mainPage = (MainPage) context;
        mainPage.playerContainer.shrink();
        String baseTab = mainPage.getCurrentTab().name;
        if (baseTab.equals("home")) {
            mainPage.homeTab.notifyAction();
            return true;
        } else if (baseTab.equals("channels")) {
            mainPage.channelsTab.notifyAction();
            return true;
        } else if (baseTab.equals("dramas")) {
            mainPage.channelsTab.notifyAction();
            return true;
        } else if (baseTab.equals("news")) {
            mainPage.newsTab.notifyAction();
            return true;
        }
        return false;
    }

    /**
     * Builds a text/plain share message and opens the system chooser. The resource text is the
     * default, replaced by shareMessage from the stored share settings when that is non-empty.
     * Store links are then appended according to the package-name string, and the final branch
     * adds a single Android link. Always returns true.
     */
    private static boolean shareApp(Context context) {
        String shareText = context.getString(R.string.dialog_scheme_share_message);
        JSONObject appInfo = AppPrefs.getShareSettings(context);
        if (!appInfo.optString("shareMessage").equals("")) {
            shareText = appInfo.optString("shareMessage");
        }
        String appUrl = "";
        if ("live.free.tv".contains("_tw")) {
            appUrl = shareText;
            appUrl += "\nAndroid: https://link.example/android-1";
            appUrl += "\niOS: https://link.example/ios-1";
        } else if ("live.free.tv".contains("_us")) {
            appUrl = shareText;
            appUrl += "\nhttps://link.example/app-2 ";
        } else if ("live.free.tv".contains("_jp")) {
            appUrl = shareText;
            appUrl += "\nAndroid: https://link.example/android-3";
            appUrl += "\niOS: https://link.example/ios-3";
        } else {
            appUrl = shareText;
            appUrl += "\nAndroid: https://link.example/android-4";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, appUrl);
        intent.setType("text/plain");
        // createChooser always shows the picker, titled with share_title, instead of going
        // straight to a remembered default app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
        return true;
    }

}
