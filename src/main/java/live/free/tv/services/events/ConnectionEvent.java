/*
 * Posted by ConnectionChangeReceiver only when connectivity flips; connected is the new state.
 */
package live.free.tv.services.events;

public class ConnectionEvent {
    public final boolean connected;

    public ConnectionEvent(boolean connected) {
        this.connected = connected;
    }
}
