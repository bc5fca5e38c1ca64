/*
 * Shows a "more" row whose tap posts a MoreClickedEvent on the default EventBus, leaving the
 * response to the event's subscribers.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import live.free.tv.R;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.services.events.MoreClickedEvent;

public final class MoreItem implements InfoItem {
    private Context context;

    public MoreItem(Context context) {
        this.context = context;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.MORE - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_more, null);
            // Attached only when the row is first inflated. The handler carries no item state, so
            // a recycled row can keep it.
            view.setOnClickListener(v -> postMoreEvent(v));
        }

        return view;
    }

    private static void postMoreEvent(View view) {
        EventBus.getDefault().post(new MoreClickedEvent());
    }
}
