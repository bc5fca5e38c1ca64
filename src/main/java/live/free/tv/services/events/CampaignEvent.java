/*
 * Immutable pair of a type string and an int value.
 */
package live.free.tv.services.events;

public class CampaignEvent {
    public final String type;
    public final int value;

    public CampaignEvent(String type, int value) {
        this.type = type;
        this.value = value;
    }
}
