/*
 * Models a show or playlist parsed from JSON and turns its nested entries into Episode objects on
 * demand. parse reads display and playback settings and lets an extra object override several of
 * them. getEpisodes copies each item and fills in show-level defaults before building Episodes, so
 * the show's own JSON is left unchanged. Programs are built and cached on first request, while
 * appearance episodes are rebuilt on every call. setTvListId writes into the stored JSON's extra
 * object so the value survives a later parse.
 */
package live.free.tv.classes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Show extends ContentItem {
    public String ref;
    public List<Episode> episodes;
    /**
     * Built lazily by getPrograms and kept for the life of the object.
     */
    private List<ProgramWrapper> programs;
    public int playingOrder;
    public String hint;
    public String hintImage;
    public String tvListId;
    public JSONObject recommend;
    public int defaultEpisodeDisplayCount;
    public boolean shuffled = false;
    public boolean playable;
    public String itemsHeader;
    public String brand2;
    public String description2;
    public Set<String> attributions;
    public Boolean isCoupon;
    public long updatedAt = -1;
    public boolean loadedFromEpisode;
    public long playlistDuration;
    public String redirectTitle;
    public String redirectMessage;
    public String sourceTag;

    /**
     * The add needs episodes to be non-null, which in this class is done by initTrace. getEpisodes
     * rebuilds only an empty list, so this seeded episode is then returned instead of the JSON
     * items.
     */
    public Show(JSONObject json, Episode episode) {
        this(json);
        episodes.add(episode);
    }

    public Show(JSONObject json) {
        super(json);
    }

    @Override
    public final void initTrace() {
        super.initTrace();
        episodes = new ArrayList<>();
        // Both collections are recreated here, so episodes and attributions start empty whenever
        // initTrace runs.
        attributions = new androidx.collection.ArraySet<>();
    }

    @Override
    public final void parse(JSONObject json) {
        super.parse(json); // Parse ContentItem first.
        this.ref = this.json.optString("ref");
        this.playingOrder = this.json.optInt("playingOrder", 1);
        this.hint = this.json.optString("hint");
        this.hintImage = this.json.optString("hintImage");
        this.redirectTitle = this.json.optString("redirectTitle");
        this.redirectMessage = this.json.optString("redirectMessage");
        this.sourceTag = this.json.optString("sourceTag");
        // These fields are reset to fixed defaults on every parse and may then be overridden from
        // extra. tvListId is read only from extra, so without that key it keeps its previous
        // value.
        this.playlistDuration = -1;
        this.recommend = this.json.optJSONObject("recommend");
        this.defaultEpisodeDisplayCount = this.json.optInt("defaultEpisodeDisplayCount", 5);
        this.playable = true;
        this.itemsHeader = "";
        this.isCoupon = false;

        JSONObject extra = this.json.optJSONObject("extra");
        if (extra != null) {
            if (extra.has("playingOrder")) {
                // If the key is present but its value is not a number, this falls back to 1, the
                // same as the top-level default.
                this.playingOrder = extra.optInt("playingOrder", 1);
            }
            if (extra.has("hint")) {
                this.hint = extra.optString("hint");
            }
            if (extra.has("hintImage")) {
                this.hintImage = extra.optString("hintImage");
            }
            if (extra.has("tvListId")) {
                this.tvListId = extra.optString("tvListId");
            }
            if (extra.has("playable")) {
                this.playable = extra.optBoolean("playable");
            }
            if (extra.has("itemsHeader")) {
                this.itemsHeader = extra.optString("itemsHeader");
            }
            if (extra.has("isCoupon")) {
                this.isCoupon = extra.optBoolean("isCoupon");
            }
            // Entries are added without clearing earlier ones, and duplicate names collapse
            // because attributions is a set.
            if (extra.has("attributions")) {
                JSONArray array = extra.optJSONArray("attributions");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        attributions.add(array.optString(i));
                    }
                }
            }
        }
    }

    public final String getRef() {
        return ref;
    }

    public final int getPlayingOrder() {
        return playingOrder;
    }

    public final void setTvListId(String tvListId) {
        this.tvListId = tvListId;
        try {
            // The extra object is created if missing so that a later parse can read tvListId back
            // from it.
            if (!this.json.has("extra")) {
                JSONObject extra = new JSONObject();
                this.json.put("extra", extra);
            }
            this.json.optJSONObject("extra").put("tvListId", tvListId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final List<Episode> getEpisodes() {
        // The list is built only when it is null or empty. A non-empty list, such as one seeded by
        // the two-argument constructor, is returned as it is.
        if (this.episodes == null || this.episodes.size() == 0) {
            this.episodes = new ArrayList<>();
            JSONArray videos = this.json.optJSONArray("items");
            // items takes priority; videos is used only when items is missing or empty.
            if (videos == null || videos.length() == 0) {
                videos = this.json.optJSONArray("videos");
            }
            if (videos != null && videos.length() != 0) {
                // We have videos, take 'em
                JSONArray videosClone = new JSONArray();
                try {
                    // Round-tripping through a string makes a deep copy, so the puts below change
                    // the copies and not this.json. If the copy fails, videosClone stays empty and
                    // no episodes are added.
                    videosClone = new JSONArray(videos.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < videosClone.length(); i++) {
                    JSONObject video = videosClone.optJSONObject(i);
                    if (video != null) {
                        try {
                            if (!video.has("source")) {
                                video.put("source", this.json.optString("source"));
                            }
                            // We force create an extra json for video
                            if (video.optString("type").equals("video")) {
                                if (!video.has("extra")) {
                                    video.put("extra", new JSONObject());
                                }
                            }
                            JSONObject extra = video.optJSONObject("extra");
                            if (extra != null) {
                                // if the video has its own extra info, use video values if present
                                if (!extra.has("urlParameters")) {
                                    extra.put("urlParameters", this.json.optJSONObject("urlParameters"));
                                }
                                if (!extra.has("userAgent")) {
                                    extra.put("userAgent", this.json.optJSONObject("userAgent"));
                                }
                                if (!extra.has("customLoading")) {
                                    extra.put("customLoading", this.json.optJSONObject("customLoading"));
                                }
                                if (!extra.has("cookieEnabled")) {
                                    extra.put("cookieEnabled", this.json.optBoolean("cookieEnabled"));
                                }

                                // fill missing keys from the referenced asset
                                if (extra.has("fromAsset")) {
                                    // Asset keys are copied only where extra still lacks them.
                                    // They run after the show-level defaults, so a non-null show
                                    // userAgent, for example, beats the asset's. A missing assets
                                    // object or asset name makes getJSONObject throw; the catch
                                    // below logs it, and the episode is still built from what was
                                    // filled in so far.
                                    String assetName = extra.optString("fromAsset");
                                    JSONObject asset = this.json.getJSONObject("assets").getJSONObject(assetName);
                                    Iterator<String> iterator = asset.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if (!extra.has(key)) {
                                            extra.put(key, asset.opt(key));
                                        }
                                    }
                                }
                            } else {
                                // Without an extra object, the same defaults go on the item's top
                                // level, where Episode.parse reads them directly.
                                if (!video.has("urlParameters")) {
                                    video.put("urlParameters", this.json.optJSONObject("urlParameters"));
                                }
                                if (!video.has("userAgent")) {
                                    video.put("userAgent", this.json.optJSONObject("userAgent"));
                                }
                                if (!video.has("customLoading")) {
                                    video.put("customLoading", this.json.optJSONObject("customLoading"));
                                }
                                if (!video.has("cookieEnabled")) {
                                    video.put("cookieEnabled", this.json.optBoolean("cookieEnabled"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The episode is added even when filling in defaults threw, so one bad
                        // item does not drop the others.
                        this.episodes.add(new Episode(video));
                    }
                }
            } else {
                // No videos, there is a single video
                this.episodes.add(new Episode(this.json));
            }
        }
        return this.episodes;
    }

    public final boolean hasPrograms() {
        // Checks only that the key is present, so this can be true while getPrograms returns an
        // empty list, for example for an empty or non-array programs value.
        return this.json.has("programs");
    }

    public final List<ProgramWrapper> getPrograms() {
        // Built once, so later changes to this.json are not reflected. Non-object entries are
        // skipped.
        if (programs == null) {
            programs = new ArrayList<>();
            JSONArray programItems = this.json.optJSONArray("programs");
            if (programItems != null) {
                for (int i = 0; i < programItems.length(); i++) {
                    JSONObject json = programItems.optJSONObject(i);
                    if (json != null) {
                        programs.add(new ProgramWrapper(this, json));
                    }
                }
            }
        }
        return programs;
    }

    /**
     * Unlike getEpisodes and getPrograms, this builds a fresh list on every call and applies no
     * show-level defaults.
     */
    public final List<Episode> getAppearanceEpisodes() {
        List<Episode> list = new ArrayList<>();
        JSONArray videos = this.json.optJSONArray("appearanceEpisodes");
        if (videos != null) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.optJSONObject(i);
                if (video != null) {
                    list.add(new Episode(video));
                }
            }
        }
        return list;
    }

    /**
     * An expired show, or one still to come, has nothing to play.
     */
    public final boolean isBlocked(android.content.Context ctx) {
        return isExpired() || isComing(ctx);
    }
}
