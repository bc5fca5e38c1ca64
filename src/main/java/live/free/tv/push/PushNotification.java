/*
 * Turns one push payload into a notification record and reports on it. The constructor reads the
 * JSON with fallbacks between alternate keys, drops GIF images and maps category labels to
 * "category_..." keys. The setters then layer in values from another source. The category key
 * drives the display name, icon and colour lookups, all of which use the kept Context. toJson
 * serialises the record in a shape the constructor can read back, and toMap flattens it, together
 * with blockReason and display, into analytics parameters.
 */
package live.free.tv.push;

import android.content.Context;
import android.util.ArrayMap;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushNotification {
    public String title = "";
    public String body = "";
    public String image = "";

    public String category = "";

    String pushId = "";
    String collapseId = "";
    /**
     * Zero means no id was assigned; getNotificationId derives and caches one on first call.
     */
    public int notificationId = 0;

    private String uri = "";
    public long time = 0;
    public boolean isRead = false;

    public JSONObject data = null;
    public String tag = "";

    /**
     * Reported by toMap only when non-empty.
     */
    String blockReason = "";
    /**
     * When false, the messaging service stores the push without showing it.
     */
    boolean display = true;


    public boolean enabled = true;
    /**
     * Set by the messaging service from the screen state when the push arrives.
     */
    boolean inForeground = true;

    /**
     * Needed for string and colour lookups in the constructor and in getCategoryName and
     * getCategoryColor, so it must be non-null for those paths.
     */
    private Context context;

    public PushNotification(Context context, JSONObject data) {
        this.context = context;

        // With no payload every string stays empty, the numbers stay zero and only the category is
        // set.
        if (data != null) {
            title = data.optString("title");
            body = data.optString("body");
            if (body.isEmpty()) {
                body = data.optString("content");
            }
            image = data.optString("image");
            if (image.isEmpty()) {
                image = data.optString("picture");
            }
            // Any URL containing ".gif" anywhere is dropped, e.g. "a.gif?w=300" becomes "".
            if (image.contains(".gif")) {
                image = "";
            }

            // The payload's own id wins; "oneSignalId" is used only when "pushId" is missing or
            // empty.
            pushId = data.optString("pushId");
            if (pushId.isEmpty()) {
                pushId = data.optString("oneSignalId");
            }

            collapseId = data.optString("collapseId");

            notificationId = data.optInt("notificationId");
            uri = data.optString("uri");

            time = data.optLong("time");
            isRead = data.optBoolean("isRead");
            this.data = data.optJSONObject("data");
            tag = data.optString("tag");

            // An explicit "pushCategory" is used as given. Otherwise "category" (default
            // "category_unknown") is normalised: the localised label or the short key both map to
            // the prefixed key, e.g. "editor_pick" becomes "category_editor_pick". Unmatched
            // values, such as "foo", are kept raw.
            category = data.optString("pushCategory");
            if (category.isEmpty()) {
                category = data.optString("category", "category_unknown");
                if (category.equals(this.context.getString(R.string.push_center_editor_pick)) || category.equals("editor_pick")) {
                    category = "category_editor_pick";
                } else if (category.equals(this.context.getString(R.string.push_center_breaking_news)) || category.equals("breaking_news")) {
                    category = "category_breaking_news";
                } else if (category.equals(this.context.getString(R.string.push_center_favorite_update)) || category.equals("favorite_update")) {
                    category = "category_favorite_update";
                } else if (category.equals(this.context.getString(R.string.push_center_personal_recommend)) || category.equals("personal_recommend")) {
                    category = "category_personal_recommend";
                } else if (category.equals(this.context.getString(R.string.push_center_topic_update)) || category.equals("topic_update")) {
                    category = "category_topic_update";
                } else if (category.equals(this.context.getString(R.string.push_center_interest_update)) || category.equals("interest_update")) {
                    category = "category_interest_update";
                } else if (category.equals(this.context.getString(R.string.push_center_comment_related)) || category.equals("comment_related")) {
                    category = "category_comment_related";
                }
            }
        } else {
            category = "category_unknown";
        }
    }

    /**
     * Fills the id only if the payload gave none, so a payload id outranks the one passed here.
     * Null is ignored.
     */
    public void setPushId(String pushId) {
        if (pushId != null && this.pushId.isEmpty()) {
            this.pushId = pushId;
        }
    }

    /**
     * Same fill-only-if-empty rule as setPushId.
     */
    public void setCollapseId(String collapseId) {
        if (collapseId != null && this.collapseId.isEmpty()) {
            this.collapseId = collapseId;
        }
    }

    /**
     * Unlike the id setters, any non-null value overwrites the payload value, even an empty one.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public void setBody(String body) {
        if (body != null) {
            this.body = body;
        }
    }

    public void setImage(String image) {
        if (image != null) {
            this.image = image;
        }
    }

    public String getLaunchUri() {
        if (uri.startsWith("mbfreetv://play?") && !uri.contains("mediaLogParams")) {
            return uri + "&mediaLogParams={\"launch\":\"push\"}";
        } else {
            return uri;
        }
    }

    public void setUri(String uri) {
        if (uri != null) {
            this.uri = uri;
        }
    }

    /**
     * Fallback order is explicit id, then collapseId hash, then pushId hash. A hash that comes out
     * as 0 moves on to the next source. The result is written back, so later calls return the same
     * id even if the ids change.
     */
    public int getNotificationId() {
        int id = notificationId;
        if (id == 0 && collapseId != null) {
            id = collapseId.hashCode();
        }
        if (id == 0 && pushId != null) {
            id = pushId.hashCode();
        }

        notificationId = id;

        return id;
    }


    /**
     * Overwrites data, tag and category from the given object. Unlike the constructor, it takes
     * "category" raw, without the label-to-key mapping. A null argument leaves everything
     * unchanged.
     */
    public void setData(JSONObject json) {
        if (json != null) {
            data = json;
            tag = json.optString("tag");

            category = json.optString("pushCategory");
            if (category.isEmpty()) {
                category = json.optString("category", "category_unknown");
            }
        }
    }

    /**
     * Writes the normalised category under "category". Because no "pushCategory" is written, the
     * constructor reads it back through its "category" path. A null data removes the "data" key
     * under org.json put semantics.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("body", body);
            json.put("image", image);
            json.put("category", category);
            json.put("tag", tag);
            json.put("pushId", pushId);
            json.put("collapseId", collapseId);
            json.put("notificationId", notificationId);
            json.put("uri", uri);
            json.put("time", time);
            json.put("isRead", isRead);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * "category_unknown" shares the editor-pick label. Any category without a case, including ones
     * only reachable through "pushCategory" or setData, returns the raw category string.
     */
    public String getCategoryName() {
        if (category.equals("category_breaking_news")) {
            return context.getString(R.string.push_category_breaking_news);
        } else if (category.equals("category_favorite_expiration")) {
            return context.getString(R.string.push_category_favorite_expiration);
        } else if (category.equals("category_comment_related")) {
            return context.getString(R.string.push_category_comment_related);
        } else if (category.equals("category_personal_recommend")) {
            return context.getString(R.string.push_category_personal_recommend);
        } else if (category.equals("category_must_watch")) {
            return context.getString(R.string.push_category_must_watch);
        } else if (category.equals("category_editor_pick") || category.equals("category_unknown")) {
            return context.getString(R.string.push_category_editor_pick);
        } else if (category.equals("category_topic_update")) {
            return context.getString(R.string.push_category_topic_update);
        } else if (category.equals("category_favorite_update")) {
            return context.getString(R.string.push_category_favorite_update);
        } else if (category.equals("category_weather_notification")) {
            return context.getString(R.string.push_category_weather_notification);
        } else if (category.equals("category_interest_update")) {
            return context.getString(R.string.push_category_interest_update);
        } else if (category.equals("category_local_news")) {
            return context.getString(R.string.push_category_local_news_update);
        }

        return category;
    }

    /**
     * The "category_local_news" key has no case here, so it falls through to the default TV icon
     * like any unmatched category.
     */
    public IIcon getCategoryIcon() {
        if (category.equals("category_breaking_news")) {
            return GoogleMaterial.Icon.gmd_assignment;
        } else if (category.equals("category_favorite_expiration")) {
            return GoogleMaterial.Icon.gmd_favorite;
        } else if (category.equals("category_comment_related")) {
            return GoogleMaterial.Icon.gmd_comment;
        } else if (category.equals("category_personal_recommend")) {
            return GoogleMaterial.Icon.gmd_person;
        } else if (category.equals("category_must_watch")) {
            return GoogleMaterial.Icon.gmd_whatshot;
        } else if (category.equals("category_editor_pick") || category.equals("category_unknown")) {
            return GoogleMaterial.Icon.gmd_star;
        } else if (category.equals("category_topic_update")) {
            return GoogleMaterial.Icon.gmd_rss_feed;
        } else if (category.equals("category_favorite_update")) {
            return GoogleMaterial.Icon.gmd_favorite;
        } else if (category.equals("category_weather_notification")) {
            return GoogleMaterial.Icon.gmd_wb_sunny;
        } else if (category.equals("category_interest_update")) {
            return GoogleMaterial.Icon.gmd_rss_feed;
        }

        return GoogleMaterial.Icon.gmd_tv;
    }

    /**
     * Unmatched categories, including "category_local_news", get green.
     */
    public int getCategoryColor() {
        if (category.equals("category_breaking_news")) {
            return context.getResources().getColor(R.color.push_blue);
        } else if (category.equals("category_favorite_expiration")) {
            return context.getResources().getColor(R.color.push_pink);
        } else if (category.equals("category_comment_related")) {
            return context.getResources().getColor(R.color.push_green);
        } else if (category.equals("category_personal_recommend")) {
            return context.getResources().getColor(R.color.push_orange);
        } else if (category.equals("category_must_watch")) {
            return context.getResources().getColor(R.color.push_red);
        } else if (category.equals("category_editor_pick") || category.equals("category_unknown")) {
            return context.getResources().getColor(R.color.push_orange);
        } else if (category.equals("category_topic_update")) {
            return context.getResources().getColor(R.color.push_yellow);
        } else if (category.equals("category_favorite_update")) {
            return context.getResources().getColor(R.color.push_pink);
        } else if (category.equals("category_weather_notification")) {
            return context.getResources().getColor(R.color.push_blue);
        } else if (category.equals("category_interest_update")) {
            return context.getResources().getColor(R.color.push_yellow);
        }

        return context.getResources().getColor(R.color.push_green);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> params = new ArrayMap<>();

        // push notification params
        params.put("pushId", pushId);
        params.put("collapseId", collapseId);
        params.put("title", title);
        params.put("body", body);

        // Both branches send the category under "type" and "pushCategory".
        if (data == null) {
            params.put("type", category);
            params.put("pushCategory", category);
        } else {
            params.put("type", category);
            params.put("pushCategory", category);
            params.put("channelId", data.optString("channel"));
            params.put("ref", data.optString("default_channel_ref"));
            // An empty "video" falls back to "default_video_id".
            String video_id = data.optString("video");
            if (video_id.equals("")) {
                video_id = data.optString("default_video_id");
            }
            params.put("episodeRef", video_id);

            JSONArray tagArray = new JSONArray();
            // Tags are split on commas or semicolons together with their surrounding whitespace,
            // e.g. " news , sports;tech " gives ["news","sports","tech"]. An empty value is sent
            // as "[]".
            String tags = data.optString("push_content_tag");
            tags = tags.trim();
            if (!tags.equals("")) {
                List list = Arrays.asList(tags.split("\\s*,\\s*|\\s*;\\s*"));
                tagArray = AppUtils.listToJsonArray(list);
            }
            params.put("pushContentTag", tagArray.toString());

            params.put("pushClassification", data.optString("push_ref"));
            params.put("unfavoriteId", data.optString("unfavoriteId"));
            params.put("uninterestId", data.optString("uninterestId"));

            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                // log all push data fields with prefix "kibana_"
                if (key.startsWith("kibana_")) {
                    // The prefix is stripped, e.g. "kibana_source" is sent as "source". A stripped
                    // key equal to one set above, such as "kibana_title", overwrites it.
                    params.put(key.replace("kibana_", ""), data.optString(key));
                }
            }

            params.put("data", data.toString());
        }

        if (!blockReason.isEmpty()) {
            params.put("blockReason", blockReason);
        }

        // Always sent, unlike blockReason.
        params.put("display", display);

        return params;
    }
}
