package live.free.tv.items;

import android.view.View;

import org.json.JSONObject;

/**
 * Holds one vote option's state for a card and passes every click to
 * VectorItemCard.voteClick along with the clicked view.
 */
public final class ItemClickListener implements View.OnClickListener {
    private final VectorItemCard card;
    private final JSONObject json;
    private final String eventId;
    private final String optionId;
    private final VectorItemCard.ViewHolder holder;

    public ItemClickListener(final VectorItemCard card, final JSONObject json, final String eventId, final String optionId, final VectorItemCard.ViewHolder holder) {
        this.card = card;
        this.json = json;
        this.eventId = eventId;
        this.optionId = optionId;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        this.card.voteClick(this.json, this.eventId, this.optionId, this.holder, v);
    }
}
