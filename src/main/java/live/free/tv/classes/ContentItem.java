/*
 * Turns one feed entry's JSON into display fields, choosing each value from a fixed order of
 * sources: top-level keys first, then the "appearance" object for fields still empty, with "extra"
 * overriding the live, comments, episodes and info-page flags. The source object stays in json,
 * and getTitle, getBadge, getDuration and isComing read its "programInfo" key at call time, so
 * program data injected into the JSON outranks the parsed fields. A TraceInfo travels with each
 * item; the constructor creates it before parsing because parse writes into it, and mergeTrace
 * later overlays values from the caller. setCommentsOn and saveEpisodesOn write back into the held
 * JSON, so getJson and toString reflect those changes.
 */
package live.free.tv.classes;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import live.free.tv.R;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;

public class ContentItem {

    private String mainTitle;
    public String subTitle;
    public String caption = "";
    /**
     * Set by parse only when an "extra" object exists, from its "actionBtn" key; otherwise it
     * keeps this empty default.
     */
    public String actionButton = "";
    public String thumbnail;
    /**
     * Read through getThumbnailP, which falls back to thumbnail when this is empty or the literal
     * text "null".
     */
    private String thumbnailP;
    public String style;
    public String ranking;
    public String subscript;
    public String brand;
    public String id;
    public String vectorId;
    protected String type;
    public JSONArray summaries;
    public String commentThreadType;
    /**
     * Boxed, but parse assigns both flags from optBoolean, so after construction they hold false
     * rather than null when the keys are missing.
     */
    public Boolean commentsOn;
    public Boolean episodesOn;
    public String description;
    public String descriptionSuffixHtml;
    public String imageGravity;
    public boolean isLive;
    public JSONArray category;
    public JSONObject meta;
    public String source;
    /**
     * Defaults to true when the key is absent; a boolean "infoPage" inside "extra" overrides it.
     */
    public Boolean infoPage;
    private JSONObject tag;
    private JSONObject extra;
    private JSONObject duration;
    /**
     * Seconds, taken from extra.created; getCreatedText multiplies by 1000 before formatting.
     */
    private long createdTime = 0;
    /**
     * Only the sign matters to isExpired: any negative value marks the item expired, while zero
     * and positive values do not.
     */
    public long expireTime = 0;
    public boolean expireBadge = true;
    /**
     * Any positive count makes getBadge return an "updated" badge ahead of every other badge
     * source.
     */
    public int newVideoCount = 0;
    public String forceShowActionType;
    /**
     * A day threshold counted from install or first launch; isComing and getExpiryTime both use
     * it, and zero disables the gate.
     */
    public int availableDays = 0;

    /**
     * Records where an item was reached from: five text fields and two JSON objects, serialised by
     * toString and parsed back by the string constructor.
     */
    public static final class TraceInfo {

        /**
         * Field initialisers run before this body, so a malformed string leaves every text field
         * at "" and both objects null; optString also gives "" for missing keys.
         */
        public TraceInfo(String json) {
            try {
                JSONObject obj = new JSONObject(json);

                launch = obj.optString("launch");
                from = obj.optString("from");
                recommend = obj.optString("recommend");
                tab = obj.optString("tab");
                tabPage = obj.optString("tabPage");
                feedSource = obj.optJSONObject("feedSource");
                itemPlay = obj.optJSONObject("itemPlay");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public TraceInfo() {
        }

        public String launch = "";
        public String from = "";
        public String recommend = "";
        public String tab = "";
        public String tabPage = "";
        public JSONObject feedSource;
        public JSONObject itemPlay;

        /**
         * Only non-empty values are written, so a trace with just launch set to "home" serialises
         * as {"launch":"home"}, and a blank trace as {}.
         */
        public final String toString() {
            JSONObject obj = new JSONObject();

            try {
                if (launch != null && !launch.isEmpty()) {
                    obj.put("launch", launch);
                }
                if (from != null && !from.isEmpty()) {
                    obj.put("from", from);
                }
                if (recommend != null && !recommend.isEmpty()) {
                    obj.put("recommend", recommend);
                }
                if (tab != null && !tab.isEmpty()) {
                    obj.put("tab", tab);
                }
                if (tabPage != null && !tabPage.isEmpty()) {
                    obj.put("tabPage", tabPage);
                }
                if (feedSource != null && feedSource.length() != 0) {
                    obj.put("feedSource", feedSource);
                }
                if (itemPlay != null && itemPlay.length() != 0) {
                    obj.put("itemPlay", itemPlay);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj.toString();
        }
    }

    /**
     * Created by initTrace in the constructor; parse and mergeTrace then fill it in place.
     */
    public TraceInfo trace;

    /**
     * Replaces the trace with a blank one, dropping anything parse or mergeTrace has stored.
     */
    public void initTrace() {
        trace = new TraceInfo();
    }

    /**
     * The exact object passed to parse, not a copy; the comment and episode setters write into it.
     */
    protected JSONObject json;

    public ContentItem(JSONObject jsonObject) {
        // Must run before parse, which assigns trace.recommend, trace.feedSource and
        // trace.itemPlay and would throw on a null trace.
        initTrace();
        parse(jsonObject);
    }

    /**
     * Can be called again on a new object; trace is not reset, so feedSource is overwritten but an
     * itemPlay already present is kept.
     */
    public void parse(JSONObject jsonObject) {

        json = jsonObject;

        type = json.optString("type");
        vectorId = json.optString("vectorId");
        source = json.optString("source");

        /* Meta */

        meta = json.optJSONObject("_meta");

        if (meta != null) {
            category = meta.optJSONArray("category");
            // A "recommend" inside "_meta" goes straight into the trace, and a "vectorId" there
            // replaces the top-level one read above.
            if (meta.has("recommend")) {
                trace.recommend = meta.optString("recommend");
            }
            if (meta.has("vectorId")) {
                vectorId = meta.optString("vectorId");
            }
        }

        /* Common */

        commentThreadType = json.optString("commentThreadType");

        commentsOn = json.optBoolean("commentsOn");
        episodesOn = json.optBoolean("episodesOn");

        // Unlike commentsOn and episodesOn, a missing key means true here.
        infoPage = json.optBoolean("infoPage", true);

        // Lookup order is "_id", then "id", then "ref"; for {"ref":"abc"} the first gives "", "id"
        // is absent, so id becomes "abc".
        id = json.optString("_id");
        if (id.equals("")) {
            if (json.has("id")) {
                id = json.optString("id");
            } else {
                id = json.optString("ref");
            }
        }

        // Each of these three keys is read only when present, so the field initialisers stay in
        // force otherwise.
        if (json.has("expireTime")) {
            expireTime = json.optLong("expireTime");
        }

        if (json.has("newVideoCount")) {
            newVideoCount = json.optInt("newVideoCount");
        }

        if (json.has("expireBadge")) {
            expireBadge = json.optBoolean("expireBadge", true);
        }

        JSONObject appearance = json.optJSONObject("appearance");

        style = json.optString("style");

        // Order is "mainTitle", "tt", "title"; when "tt" exists but is empty, "title" is never
        // consulted and appearance below gets a chance instead.
        mainTitle = json.optString("mainTitle");
        if (mainTitle.equals("")) {
            if (json.has("tt")) {
                mainTitle = json.optString("tt");
            } else {
                mainTitle = json.optString("title");
            }
        }
        subTitle = json.optString("subTitle");

        // "thumbnailHQ" is used only when "thumbnail" is missing or empty.
        thumbnail = json.optString("thumbnail");
        if (thumbnail.equals("")) {
            thumbnail = json.optString("thumbnailHQ");
        }

        thumbnailP = json.optString("thumbnailP");

        brand = json.optString("brand");

        subscript = json.optString("subscript");

        ranking = json.optString("ranking");

        tag = json.optJSONObject("tag");

        description = json.optString("description");

        descriptionSuffixHtml = json.optString("descriptionSuffixHtml");

        imageGravity = json.optString("imageGravity");

        summaries = json.optJSONArray("summaries");

        // Each appearance value fills a field only if the top-level pass left it empty (or null
        // for tag and summaries), so top-level keys always win.
        if (appearance != null) {

            if (style.equals("")) {
                style = appearance.optString("style");
            }

            if (mainTitle.equals("")) {
                if (appearance.has("mainTitle")) {
                    mainTitle = appearance.optString("mainTitle");
                } else if (appearance.has("tt")) {
                    mainTitle = appearance.optString("tt");
                } else if (appearance.has("title")) {
                    mainTitle = appearance.optString("title");
                }
            }

            if (subTitle.equals("")) {
                subTitle = appearance.optString("subTitle");
            }

            if (thumbnail.equals("")) {
                if (appearance.has("thumbnail")) {
                    thumbnail = appearance.optString("thumbnail");
                } else if (appearance.has("thumbnailHQ")) {
                    thumbnail = appearance.optString("thumbnailHQ");
                }
            }

            if (thumbnailP.equals("")) {
                thumbnailP = appearance.optString("thumbnailP");
            }

            // Brand falls back to source only inside this block, so an item without "appearance"
            // and without "brand" keeps an empty brand.
            if (brand.equals("")) {
                if (appearance.has("brand")) {
                    brand = appearance.optString("brand");
                } else {
                    brand = source;
                }
            }

            if (subscript.equals("")) {
                subscript = appearance.optString("subscript");
            }

            if (ranking.equals("")) {
                ranking = appearance.optString("ranking");
            }

            if (tag == null) {
                tag = appearance.optJSONObject("tag");
            }
            if (description.equals("")) {
                description = appearance.optString("description");
            }

            if (descriptionSuffixHtml.equals("")) {
                descriptionSuffixHtml = appearance.optString("descriptionSuffixHtml");
            }

            if (imageGravity.equals("")) {
                imageGravity = appearance.optString("imageGravity");
            }

            if (summaries == null) {
                summaries = appearance.optJSONArray("summaries");
            }
        }

        // Falls back to building one-line summaries from comment previews, each wrapped in double
        // quotes, e.g. content hi becomes "hi". A "commentPreview" without "messages" leaves
        // summaries null.
        if (summaries == null) {
            JSONObject commentPreview = json.optJSONObject("commentPreview");

            if (null != commentPreview && null != commentPreview.optJSONArray("messages")) {
                summaries = new JSONArray();
                JSONArray messages = commentPreview.optJSONArray("messages");
                for (int i = 0; i < messages.length(); ++i) {
                    JSONObject message = messages.optJSONObject(i);
                    JSONObject summary = new JSONObject();
                    try {
                        summary.put("text", '"' + message.optString("content") + '"');
                        summary.put("maxLines", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    summaries.put(summary);
                }
            }
        }

        // Live means the integer 1; any "live" key inside "extra" forces isLive on and takes its
        // object as the duration.
        isLive = json.optInt("live") == 1;
        duration = json.optJSONObject("duration");

        extra = json.optJSONObject("extra");
        if (extra != null) {
            if (extra.has("live")) {
                isLive = true;
                duration = extra.optJSONObject("live");
            }

            if (extra.has("commentsOn")) {
                commentsOn = extra.optBoolean("commentsOn");
            }
            if (extra.has("episodesOn")) {
                episodesOn = extra.optBoolean("episodesOn");
            }
            if (extra.has("infoPage")) {
                infoPage = extra.optBoolean("infoPage");
            }
            // "onDay" becomes availableDays, which gates isComing until that many days after
            // install.
            if (extra.has("available")) {
                JSONObject available = extra.optJSONObject("available");
                availableDays = available.optInt("onDay");
            }
            actionButton = extra.optString("actionBtn");

            createdTime = extra.optLong("created");
        }

        // Top-level "feedSource" wins over the one nested in "extra"; either way the trace value
        // is replaced on every parse.
        trace.feedSource = json.optJSONObject("feedSource");
        if (trace.feedSource == null && json.optJSONObject("extra") != null) {
            trace.feedSource = json.optJSONObject("extra").optJSONObject("feedSource");
        }

        JSONObject traceObj = json.optJSONObject("trace");
        // Only fills itemPlay when the trace has none yet, so a value from a previous parse or
        // merge is not replaced.
        if (traceObj != null && trace.itemPlay == null && traceObj.optJSONObject("itemPlay") != null) {
            trace.itemPlay = traceObj.optJSONObject("itemPlay");
        }

        forceShowActionType = json.optString("forceShowActionType");
    }

    public final JSONObject getJson() {
        return json;
    }

    public String toString() {
        return json.toString();
    }

    /* -------------------------------------------------------- */
    /* Common */
    /* -------------------------------------------------------- */

    public final String getType() {
        return type;
    }

    public final String getId() {
        return id;
    }

    public final String getSource() {
        return source;
    }

    /**
     * When "programInfo" exists its title is returned even if empty, so mainTitle is ignored for
     * program-wrapped items.
     */
    public final String getTitle() {

        JSONObject programInfo = json.optJSONObject("programInfo");
        if (programInfo != null) {
            return programInfo.optString("title");
        }

        return mainTitle;
    }

    public final String getSubTitle() {
        return subTitle;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public final String getThumbnailP() {

        if (thumbnailP.isEmpty() || thumbnailP.equals("null")) {
            return thumbnail;
        }

        return thumbnailP;
    }

    public final String getBrand() {
        return brand;
    }

    public final String getSubscript() {
        return subscript;
    }

    public final String getRanking() {
        return ranking;
    }

    /**
     * Picks one badge by priority: an "updated" badge when newVideoCount is positive, otherwise a
     * time-based badge when "programInfo" exists, otherwise the parsed tag. programInfo start and
     * end are seconds, scaled to milliseconds; with start 1000 and end 2000, a clock of 1,500,000
     * ms gives "live" and 900,000 ms gives "coming".
     */
    public final JSONObject getBadge() {

        JSONObject programInfo = json.optJSONObject("programInfo");

        if (newVideoCount > 0) {
            JSONObject badge = new JSONObject();
            try {
                badge.put("text", "updated");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return badge;
        }

        if (programInfo != null) {
            Long now = System.currentTimeMillis();
            Long start = programInfo.optLong("start") * 1000;
            Long end = programInfo.optLong("end") * 1000;

            try {

                if (now < start) {
                    JSONObject badge = new JSONObject();
                    badge.put("text", "coming");
                    return badge;
                }

                if (now >= start && now <= end) {
                    JSONObject badge = new JSONObject();
                    badge.put("text", "live");
                    return badge;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Past the end time a program item has no badge at all; the parsed tag is not used as
            // a fallback here.
            return null;
        }

        return tag;
    }

    public final String getDescription() {
        return description;
    }

    public final JSONArray getSummaries() {
        return summaries;
    }

    public final boolean isLive() {
        return isLive;
    }

    /**
     * For program items the whole programInfo object is returned; callers read its "start" key the
     * same way as a parsed duration.
     */
    public final JSONObject getDuration() {

        JSONObject programInfo = json.optJSONObject("programInfo");
        if (programInfo != null) {
            return programInfo;
        }

        return duration;
    }

    public final String getActionButton() {
        return actionButton;
    }

    /**
     * Writes to "extra" when it exists because parse lets "extra" override the top-level key; a
     * re-parse of json then yields the same value.
     */
    public final void setCommentsOn(boolean on) {
        commentsOn = on;
        try {
            if (extra != null) {
                extra.put("commentsOn", commentsOn);
            } else {
                json.put("commentsOn", commentsOn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag to true and stores it where parse will read it first on a later parse.
     */
    public final void saveEpisodesOn() {
        episodesOn = true;
        try {
            if (extra != null) {
                extra.put("episodesOn", episodesOn);
            } else {
                json.put("episodesOn", episodesOn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getImageGravity() {
        return imageGravity;
    }

    /**
     * Copies only non-empty or non-null values from otherTrace, so blanks never erase existing
     * data. For "from", a user-list vector name takes precedence over otherTrace. otherTrace's
     * text fields must be non-null because isEmpty is called on them.
     */
    public final void mergeTrace(TraceInfo otherTrace) {

        if (!otherTrace.launch.isEmpty()) {
            this.trace.launch = otherTrace.launch;
        }

        if (AppUtils.isUserListType(getVectorName())) {
            this.trace.from = getVectorName();
        } else if (!otherTrace.from.isEmpty()) {
            this.trace.from = otherTrace.from;
        }

        if (!otherTrace.recommend.isEmpty()) {
            this.trace.recommend = otherTrace.recommend;
        }

        if (!otherTrace.tab.isEmpty()) {
            this.trace.tab = otherTrace.tab;
        }

        if (!otherTrace.tabPage.isEmpty()) {
            this.trace.tabPage = otherTrace.tabPage;
        }

        if (otherTrace.feedSource != null) {
            this.trace.feedSource = otherTrace.feedSource;
        }

        if (otherTrace.itemPlay != null) {
            this.trace.itemPlay = otherTrace.itemPlay;
        }
    }

    /**
     * A flat record of one item that toItem turns back into an Episode: the full jsonData is
     * preferred, a minimal object built from source, ref, title and thumbnail comes next, and null
     * is returned when neither is available.
     */
    public static final class VectorBuilder {
        public int index = -1;
        public String source = "";
        public String ref = "";
        public String mainTitle = "";
        public String thumbnail = "";
        public String jsonData = "";
        public String extra = "";
        public boolean hidden = false;
        public boolean live = false;
        public String sourceTag = "";
        public boolean episodesPage = false;
        public boolean commentsOn = false;
        public String messageId = "";

        public final Episode toItem() {

            // A jsonData string that fails to parse falls through to the source and ref path
            // instead of returning.
            if (!jsonData.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    Episode item = new Episode(json);
                    return item;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!source.isEmpty() && !ref.isEmpty()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("source", source);
                    json.put("ref", ref);
                    json.put("mainTitle", mainTitle);
                    json.put("thumbnail", thumbnail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Episode item = new Episode(json);
                return item;
            }

            return null;
        }
    }

    /**
     * No clock comparison is made; expiry comes only from a negative expireTime or a true
     * "invalid" flag in the JSON.
     */
    public final boolean isExpired() {

        if (expireTime < 0) {
            return true;
        }

        if (json.optBoolean("invalid")) {
            return true;
        }

        return false;
    }

    /**
     * Requires both a "live" badge and the parsed live flag; an item with new videos gets the
     * "updated" badge and so is never live now.
     */
    public final boolean isLiveNow() {

        JSONObject badge = getBadge();

        return badge != null
                && badge.optString("text").equals("live")
                && isLive == true;

    }

    /**
     * Checks run in order: an unmet install-day threshold returns true at once, so with
     * availableDays 7 and an install two days ago the item is coming. Next, a program that has not
     * started counts as coming unless "extra" holds a "tvListId"; the badge check comes last.
     */
    public final boolean isComing(Context ctx) {

        if (AppUtils.getDaysSinceInstall(ctx) < availableDays) {
            return true;
        }

        if (null == json) {
            return false;
        }

        int newVideos = 0;
        if (json.has("newVideoCount")) {
            newVideos = json.optInt("newVideoCount");
        }

        JSONObject extra = json.optJSONObject("extra");
        JSONObject programInfo = json.optJSONObject("programInfo");
        if (newVideos <= 0 && programInfo != null) {
            Long now = System.currentTimeMillis();
            Long start = programInfo.optLong("start") * 1000;
            if (now < start) {
                if (extra != null && extra.has("tvListId")) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        JSONObject badge = getBadge();

        return badge != null
                && badge.optString("text").equals("coming");

    }

    /**
     * Returns 0 for items that are not coming, else the later of the scheduled start and the
     * unlock time. The first-launch value is treated as seconds: 1,000,000 with availableDays 3
     * gives 1,000,000,000 + 259,200,000 ms.
     */
    public final long getExpiryTime(Context ctx) {

        if (!isComing(ctx)) {
            return 0;
        }

        JSONObject duration = getDuration();

        long scheduleTime = duration != null ? duration.optLong("start") * 1000 : 0;

        long latestTime = AppPrefs.getFirstLaunchTime(ctx) * 1000L + availableDays * 86400000L;

        return Math.max(scheduleTime, latestTime);
    }

    /**
     * An explicit "vectorName" in the JSON wins; otherwise the name is derived from vectorId.
     */
    public final String getVectorName() {
        String vectorName = json.optString("vectorName");
        if (vectorName.equals("")) {
            vectorName = AppUtils.categorizeSource(vectorId);
        }

        return vectorName;
    }

    public final String getCreatedText(Context ctx) {
        long time = createdTime * 1000;
        return AppUtils.formatRelativeTime(ctx, time);
    }

    /**
     * Unlike the created and reminder times, "time" is passed on without scaling, so it is already
     * in milliseconds.
     */
    private String getHistoryTimeText(Context ctx) {
        long time = json.optLong("time");
        return AppUtils.formatRelativeTime(ctx, time);
    }

    private String getReminderTimeText(Context ctx) {
        JSONObject duration = getDuration();

        if (null == duration) {
            return "";
        }

        long time = duration.optLong("start") * 1000;
        return AppUtils.formatRelativeTime(ctx, time);
    }

    /**
     * Starts from the created time and swaps in the history or reminder time for those two vector
     * names.
     */
    public final String getDisplayTime(Context ctx) {

        String ret = getCreatedText(ctx);

        String vectorName = getVectorName();
        if (vectorName.equals("history")) {
            ret = getHistoryTimeText(ctx);
        } else if (vectorName.equals("reminder")) {
            ret = getReminderTimeText(ctx);
        }

        return ret;
    }

    /**
     * Returns an empty string when "extra" is missing or its viewCount is zero; otherwise the
     * formatted count is inserted into the view-count string resource.
     */
    public final String getViewCountText(Context ctx) {
        JSONObject extra = json.optJSONObject("extra");
        if (null == extra) {
            return "";
        }

        long viewCount = extra.optLong("viewCount");
        if (viewCount == 0) {
            return "";
        }

        return String.format(
                ctx.getResources().getString(R.string.view_count_text),
                AppUtils.formatCount(viewCount));
    }
}
