/*
 * Immutable pair of a campaign id and a long points value, set once.
 */
package live.free.tv.services.events;

public class PointsUpdateEvent {
    public final String campaignId;
    public final long points;

    public PointsUpdateEvent(String campaignId, long points) {
        this.campaignId = campaignId;
        this.points = points;
    }
}
