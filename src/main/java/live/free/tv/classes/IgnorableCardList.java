/*
 * Keeps a bounded, insertion-ordered list of small JSON records, one per card key. A card's key is
 * its "key" field or, failing that, "source:ref" from action.instantPlay, and cards with neither
 * are rejected. addCard, which add also reaches, records or moves a key to the end.
 * addCardWithIgnore counts offers of a card, opens an ignore window at a threshold, and prunes
 * entries whose window or 30-day lifetime has passed. When the list is full, the oldest entry is
 * evicted before a new one is appended.
 */
package live.free.tv.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class IgnorableCardList extends ArrayList {
    /**
     * -1 disables the cap. Any other value is the size at which index 0 is dropped before
     * appending.
     */
    private int maxSize;

    public IgnorableCardList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public final boolean add(Object jsonObject) {
        return addCard((JSONObject)jsonObject);
    }

    public final boolean addCard(JSONObject card) {
        if (card == null) return false;

        String cardKey = getCardKey(card);
        if (cardKey.isEmpty()) {
            return false;
        }

        // remove existing if it exists, so it gets moved to the end.
        for(int i = 0; i < this.size(); i++){
            JSONObject item = (JSONObject)this.get(i);

            if(item.optString("key").equals(cardKey)){
                this.remove(i);
                i--;
            }
        }

        //remove first element if maxsize is reached and added item is new
        if(maxSize != -1 && this.size() == maxSize) {
            this.remove(0);
        }

        try {
            // The caller's object is replaced, so only type and key are stored for this card.
            card = new JSONObject();
            card.put("type", "card");
            card.put("key", cardKey);
            return super.add(card);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean addCardWithIgnore(JSONObject card, JSONObject ignorableOptions) {
        if (card == null) return false;

        String cardKey = getCardKey(card);
        if (cardKey.isEmpty()) {
            return false;
        }

        try {
            long now = System.currentTimeMillis();

            // drop expired entries; an existing entry only gets its display count raised
            for (int i = 0; i < this.size(); i++) {
                JSONObject item = (JSONObject) this.get(i);

                long ignoredEndTime = item.optLong("ignoredEndTime", -1);
                long ignoredTimestamp = item.optLong("ignoredTimestamp");
                // 30 days is 2,592,000,000 ms. An entry without ignoredTimestamp reads it as 0 and
                // so counts as expired, which includes records written by addCard.
                boolean expired = (now - ignoredTimestamp) > 86400000L * 30; // 30 days expiry

                // An ended ignore window also drops the entry; -1 means no window was started. The
                // i-- keeps the index on the element that slid into the removed slot.
                boolean ignoredAndExpired = (ignoredEndTime != -1 && now > ignoredEndTime) || expired;
                if (ignoredAndExpired) {
                    this.remove(i);
                    i--;
                    continue;
                }

                // A match returns false without moving the entry, and later entries go unpruned in
                // this call. With displayCount 3, the offers give counts 1, 2 and 3. The third
                // offer sets ignoredEndTime to now plus duration, and each further match inside
                // the window restarts it.
                if (item.optString("key").equals(cardKey)) {
                    int count = item.optInt("count");
                    count++;
                    if (count >= item.optInt("ignoredDisplayCount")) {
                        item.put("ignoredEndTime", item.optLong("ignoredDuration") + now);
                        item.put("ignoredTimestamp", now);
                    }
                    item.put("count", count);
                    return false;
                }
            }

            //remove first element if maxsize is reached and added item is new
            if (maxSize != -1 && this.size() == maxSize) {
                this.remove(0);
            }

            JSONObject insertCard = new JSONObject();
            insertCard.put("type", "card");
            insertCard.put("key", cardKey);
            insertCard.put("count", 1);
            insertCard.put("ignoredDisplayCount", ignorableOptions.optInt("displayCount"));
            insertCard.put("ignoredDuration", ignorableOptions.optLong("duration"));
            insertCard.put("ignoredTimestamp", now);

            return super.add(insertCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns an empty string when there is no key and action or instantPlay is missing, or when
     * ref or source is empty. For example, source "s1" and ref "r9" give "s1:r9".
     */
    private static String getCardKey(JSONObject card) {
        String cardKey = card.optString("key");
        if (cardKey.isEmpty()) {
            try {
                JSONObject action = card.getJSONObject("action");
                JSONObject instantPlay = action.getJSONObject("instantPlay");
                String ref = instantPlay.optString("ref");
                String source = instantPlay.optString("source");
                if (!ref.isEmpty() && !source.isEmpty()) {
                    cardKey = source + ":" + ref;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cardKey;
    }
}
