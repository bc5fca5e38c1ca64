/*
 * Immutable holder of a mission type string and an int onDay, set at construction.
 */
package live.free.tv.services.events;

public class MissionCompleteEvent {
    public final String missionType;
    public final int onDay;

    public MissionCompleteEvent(String missionType, int onDay) {
        this.missionType = missionType;
        this.onDay = onDay;
    }
}
