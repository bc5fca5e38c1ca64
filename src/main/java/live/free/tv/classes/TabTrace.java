/*
 * Holds the tab context a screen was opened from, plus a label, share text and an enabled flag,
 * and builds a lookup key from a prefix, an optional search term and a list name. Its string form
 * carries only tab, tabPage and vectorSource.
 */
package live.free.tv.classes;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabTrace {
    public String launch = "";
    public String tab = "";
    public String tabPage = "";
    public String from = "";
    public JSONObject extraJson = new JSONObject();
    public JSONObject vectorSource;
    public boolean flag = false;

    public String label = "";

    public String shareText = "";

    public String key = "";
    public boolean enabled = false;

    /**
     * Putting a null value into a JSONObject removes the key, so a null vectorSource is simply
     * left out of the output.
     */
    public final String toString() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("tab", tab);
            obj.put("tabPage", tabPage);
            obj.put("vectorSource", vectorSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * An empty search drops its segment: prefix "p" with list "l" gives "p:l", and with search "q"
     * gives "p:q:l". A null search would throw on equals.
     */
    public final void buildKey(String prefix, String search, String list) {
        if (!search.equals("")) {
            key = prefix + ':' + search + ':' + list;
        } else {
            key = prefix + ':' + list;
        }
    }
}
