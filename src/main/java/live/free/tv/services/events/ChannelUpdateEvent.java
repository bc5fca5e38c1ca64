/*
 * Immutable holder of an update type, a force flag and a JSON object of vector info, all set once.
 */
package live.free.tv.services.events;

import org.json.JSONObject;

public class ChannelUpdateEvent {
    public final String type;
    public final boolean force;
    public final JSONObject vectorInfo;

    public ChannelUpdateEvent(String type, boolean force, JSONObject vectorInfo) {
        this.type = type;
        this.force = force;
        this.vectorInfo = vectorInfo;
    }
}
