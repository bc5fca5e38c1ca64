/*
 * Feeds a list of JSON items into a flow layout of tags and tracks which ones are selected.
 * getView inflates one tag per item and titles it through ContentItem. The layout's select and
 * unselect callbacks do three things: they toggle an overlay on that tag's view, add or remove the
 * item in selectedItems, and pass it to the page listener.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ContentItem;

import org.json.JSONObject;

public final class InterestTagAdapter extends TagAdapter<JSONObject> {
    private Context context;
    private OnboardingPage.PageListener listener;
    private List<JSONObject> items;
    List<JSONObject> selectedItems = new ArrayList<>();

    public InterestTagAdapter(Context context, List<JSONObject> datas, OnboardingPage.PageListener listener) {
        super(datas);
        this.context = context;
        this.listener = listener;
        items = datas;
    }

    @Override
    public void onSelected(int position, View view) {
        super.onSelected(position, view);

        // show overlay
        ViewGroup overlay = view.findViewById(R.id.onboarding_tag_overlay_cl);
        overlay.setVisibility(View.VISIBLE);
        // notify listener
        JSONObject item = items.get(position);
        selectedItems.add(item);

        if (listener != null) {
            listener.onItemChanged(item);
        }
    }

    @Override
    public void unSelected(int position, View view) {
        super.unSelected(position, view);

        // hide overlay
        ViewGroup overlay = view.findViewById(R.id.onboarding_tag_overlay_cl);
        overlay.setVisibility(View.GONE);

        JSONObject item = items.get(position);
        // JSONObject keeps Object equality, so this removes the exact instance that was added when
        // the tag was selected.
        selectedItems.remove(item);

        if (listener != null) {
            // Deselection is reported through onItemClicked, while selection is reported through
            // onItemChanged.
            listener.onItemClicked(item);
        }
    }

    @Override
    public View getView(FlowLayout parent, int position, JSONObject item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.onboarding_tag_media, parent, false);

        TextView titleTv = view.findViewById(R.id.onboarding_tag_media_title_tv);

        // The raw JSON is wrapped in a ContentItem here only to read its title.
        ContentItem interestItem = new ContentItem(item);
        titleTv.setText(interestItem.getTitle());

        return view;
    }
}
