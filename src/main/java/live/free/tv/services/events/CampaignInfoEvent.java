/*
 * Immutable holder pairing a campaign id with its JSON info object, stored as passed in.
 */
package live.free.tv.services.events;

import org.json.JSONObject;

public class CampaignInfoEvent {
    public final String campaignId;
    public final JSONObject campaignInfo;

    public CampaignInfoEvent(String campaignId, JSONObject campaignInfo) {
        this.campaignId = campaignId;
        this.campaignInfo = campaignInfo;
    }
}
