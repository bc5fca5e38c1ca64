package live.free.tv.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class CappedItemList extends ArrayList {

    private int maxSize = -1;

    @Override
    public final boolean add(Object show) {
        return addItem((Show) show);
    }

    /**
     * Matching is by ref, so a show with a null ref throws at equals.
     */
    public final boolean addItem(Show show) {
         //remove existing if it exists, so it gets moved to the end.
        for (int i = 0; i < this.size(); i++) {
            Show item = (Show) this.get(i);

            if (item.ref.equals(show.ref)) {
                this.remove(i);
                i--;
            }
        }

        //remove first element if maxsize is reached and added item is new
        if (maxSize != -1 && this.size() == maxSize) {
            this.remove(0);
        }

        return super.add(show);
    }

    public CappedItemList() {
        this.maxSize = 20;
    }

    public final void loadFromJson(JSONArray jsonArray) {
        ArrayList<Show> shows = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // An entry that fails to parse stops the loop, but shows parsed before it are
                // still added.
                shows.add(new Show(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addAll goes through add for each show, so duplicates and the cap still apply.
        this.addAll(shows);
    }
}
