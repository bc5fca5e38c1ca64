/*
 * Parses one playable item from JSON by picking an identifier from the first usable key and
 * reading its playback options: URL parameters, user agent, loading settings and the cookie flag.
 * An optional extra object can override each option. The base class parse runs first, and
 * initTrace clears the cached id.
 */
package live.free.tv.classes;

import org.json.JSONObject;

public final class Episode extends ContentItem {

    public String id2;
    public String cachedId;
    public JSONObject urlParameters;
    public JSONObject userAgent;
    public JSONObject customLoading;
    public boolean cookieEnabled;

    public Episode(JSONObject json) {
        super(json);
    }

    @Override
    public final void initTrace() {
        super.initTrace();
        cachedId = null;
    }

    @Override
    public final void parse(JSONObject json) {
        super.parse(json);

        // optString gives "" when ref is missing, so the fallback runs. A present f key wins over
        // id even if its value is empty; for example, {"id":"a1"} yields a1.
        this.id2 = json.optString("ref");
        if (this.id2.equals("")) {
            if (json.has("f")) {
                this.id2 = json.optString("f");
            } else {
                this.id2 = json.optString("id");
            }
        }

        this.urlParameters = json.optJSONObject("urlParameters");
        this.userAgent = json.optJSONObject("userAgent");
        this.customLoading = json.optJSONObject("customLoading");
        this.cookieEnabled = json.optBoolean("cookieEnabled");

        // values inside extra override the top-level ones
        JSONObject extra = json.optJSONObject("extra");
        // has checks only that a key is present, so an extra key with a non-object value replaces
        // the top-level object with null.
        if (extra != null) {
            if (extra.has("urlParameters")) {
                this.urlParameters = extra.optJSONObject("urlParameters");
            }
            if (extra.has("userAgent")) {
                this.userAgent = extra.optJSONObject("userAgent");
            }
            if (extra.has("customLoading")) {
                this.customLoading = extra.optJSONObject("customLoading");
            }
            if (extra.has("cookieEnabled")) {
                this.cookieEnabled = extra.optBoolean("cookieEnabled");
            }
        }
    }
}
