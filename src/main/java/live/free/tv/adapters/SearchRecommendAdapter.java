/*
 * Shows search suggestions in a RecyclerView, one row per JSON object in the public items array,
 * which callers replace or fill and then notify. Tapping a row whose text is non-empty runs that
 * text as a search through the owning SearchFragment.
 */
package live.free.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import live.free.tv.R;
import live.free.tv.fragments.SearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Each entry is expected to be an object with a "text" field, and the adapter starts with an
     * empty array.
     */
    public JSONArray items;
    SearchFragment fragment;
    public int position;

    public SearchRecommendAdapter(Context context, SearchFragment fragment) {
        this.context = context;
        this.items = new JSONArray();
        this.fragment = fragment;
        this.position = 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.search_recommend_list, parent, false);
        return new RecommendHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > getItemCount()) {
            return;
        }

        JSONObject item = new JSONObject();
        // If the entry at this position is missing or is not an object, item stays an empty
        // JSONObject. The row then shows empty text and its click does nothing.
        try {
            item = items.getJSONObject(position);

        } catch (Exception e) {
            e.printStackTrace();
        }



        final RecommendHolder recommendHolder = (RecommendHolder) holder;
        final String text = item.optString("text");

        recommendHolder.textView.setText(text);



        recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Empty text is ignored, so a malformed entry cannot start a blank search.
                if(!text.equals("")){
                    fragment.search(text, false);

                }

            }
        });



    }

    @Override
    public final int getItemCount() {
        return items.length();
    }

    final static class RecommendHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;

        public RecommendHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.search_recommend_list_iv);
            textView = itemView.findViewById(R.id.search_recommend_list_tv);
        }
    }
}
