/*
 * Shows a carousel of recommendations built from a JSON payload. The CarouselAdapter is created
 * once in the constructor and attached to the recycler on each bind. Scrolling the outer list away
 * and back therefore reuses the same adapter and data. Style 3 restyles the section title when the
 * row is first inflated.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import live.free.tv.R;
import live.free.tv.items.CarouselAdapter;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class RecommendItem implements InfoItem {
    private Context context;
    private int layoutStyle;
    private CarouselAdapter adapter;
    private JSONObject data;

    public RecommendItem(Context context, int layoutStyle, JSONObject data) {
        this.context = context;
        this.layoutStyle = layoutStyle;
        this.data = data;
        this.adapter = new CarouselAdapter(this.context, this.data);
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.RECOMMEND - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        RecommendHolder recommendHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_recommend, null);

            recommendHolder = new RecommendHolder();
            recommendHolder.carousel = view.findViewById(R.id.infoitem_recommend_carousel_rv);

            // Applied only at inflation, so a recycled view keeps the title styling of the item
            // that created it.
            if (this.layoutStyle == 3) {
                TextView recommendTitle = view.findViewById(R.id.infoitem_recommend_title_tv);
                recommendTitle.setPadding(AppUtils.dpToPx(this.context, 10), 0, 0, 0);
                recommendTitle.setTextSize(18f);
                recommendTitle.setBackground(null);
            }

            // Stored under the plain view tag, not the R.id.view_tag_holder key used by the other
            // rows.
            view.setTag(recommendHolder);
        } else {
            recommendHolder = (RecommendHolder) view.getTag();
        }

        // Set on every bind because a recycled view may still hold another RecommendItem's
        // adapter.
        recommendHolder.carousel.setAdapter(this.adapter);

        return view;
    }

    static final class RecommendHolder {
        RecyclerView carousel;

        private RecommendHolder() {
        }
    }
}
