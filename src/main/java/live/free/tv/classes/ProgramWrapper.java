/*
 * Pairs a show with one program entry and builds, on first request, a copy of the show whose JSON
 * carries that program under "programInfo", which ContentItem getters then prefer for title, badge
 * and timing.
 */
package live.free.tv.classes;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProgramWrapper {

    private Show item;
    private JSONObject programInfo;

    private Show cachedItem;

    public ProgramWrapper(Show item, JSONObject programInfo) {
        this.item = item;
        this.programInfo = programInfo;
    }

    /**
     * The show's JSON is copied through a string round trip, so the wrapped show's object is not
     * changed; the result is cached. If the copy fails, an empty object is used for the new Show.
     */
    public final Show getItem() {
        if (cachedItem == null) {
            JSONObject json = new JSONObject();

            try {
                json = new JSONObject(item.getJson().toString());
                json.put("programInfo", programInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            cachedItem = new Show(json);
        }

        return cachedItem;
    }

    public final String getTitle() {
        return programInfo.optString("title");
    }

    /**
     * Seconds as stored in the program entry; 0 when the key is missing.
     */
    public final Long getStart() {
        return programInfo.optLong("start");
    }

    public final Long getEnd() {
        return programInfo.optLong("end");
    }
}
