/*
 * Immutable holder of two JSON arrays, rewards and expenditures, kept as the references passed in.
 */
package live.free.tv.services.events;

import org.json.JSONArray;

public class HistoryEvent {
    public final JSONArray rewards;
    public final JSONArray expenditures;

    public HistoryEvent(JSONArray rewards, JSONArray expenditures) {
        this.rewards = rewards;
        this.expenditures = expenditures;
    }
}
