/*
 * Binds a broadcast program row with its name and channel name, plus an alarm toggle for programs
 * that haven't started. Start times arrive in seconds and are compared with the system clock in
 * milliseconds. Rows whose start has passed are dimmed to half opacity and get no action icon. Two
 * runnables passed to AppUtils.bindAlarmToggle switch the icon's color and glyph.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class ProgramItem implements FeedItem {

    /**
     * This field is static, so all instances share it; each future-program bind overwrites it just
     * before passing it to bindAlarmToggle.
     */
    private static int alarmId = 0;

    private ItemListener listener;

    protected JSONObject json;
    protected Context context;

    public ProgramItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ViewType.PROGRAM - 1;
    }

    @Override
    public View createView(final LayoutInflater inflater, View view, int index) {
        if (listener != null) {
            listener.onItemBound(json);
        }

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.vectoritem_program, null);

            holder.root = view.findViewById(R.id.vectoritem_program_rl);
            holder.title = view.findViewById(R.id.vectoritem_program_main_title_tv);
            holder.tags = view.findViewById(R.id.vectoritem_program_tags_tv);
            holder.action = view.findViewById(R.id.vectoritem_program_action_iv);

            view.setTag(R.id.view_tag_holder, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.view_tag_holder);
        }

        // The action icon is hidden first so a recycled row starts clean, and the future-program
        // branch shows it again.
        holder.action.setVisibility(View.GONE);

        String title = json.optString("name");
        AppUtils.setTextOrHide(title, holder.title);

        String channelName = json.optString("channelName");
        AppUtils.setTextOrHide(channelName, holder.tags);

        JSONObject channel = json.optJSONObject("channel");
        Long currentTime = System.currentTimeMillis();
        // Converts the start from seconds to milliseconds; a missing start reads as 0, which is
        // already past, so the row is dimmed.
        Long startTime = json.optLong("start") * 1000;
        // The alarm id is the hash of the title joined with the millisecond start, so the same
        // program maps to the same id on every bind; for example, title News with start 60000
        // hashes the string News60000.
        alarmId = (title + startTime).hashCode();
        // Programs whose start is at or before now get alpha 0.5 and no alarm. Future programs are
        // set back to full alpha because the row may have been recycled from a dimmed one.
        if(currentTime >= startTime){
            holder.root.setAlpha(0.5f);
            holder.action.setVisibility(View.GONE);
        }else{
            holder.root.setAlpha(1f);
            holder.action.setVisibility(View.VISIBLE);

            final ViewHolder captured = holder;

            // The set state is a yellow filled bell; the unset state below uses the theme's
            // secondary text color and an outlined bell.
            Runnable onSet = new Runnable() {
                @Override
                public void run() {
                    AppUtils.setIconColor(captured.action, context.getResources().getColor(R.color.freetv_yellow));
                    AppUtils.applyIconState(captured.action, GoogleMaterial.Icon.gmd_notifications);
                }
            };
            Runnable onUnset = new Runnable() {
                @Override
                public void run() {
                    int textColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
                    AppUtils.setIconColor(captured.action, textColor);
                    AppUtils.applyIconState(captured.action, GoogleMaterial.Icon.gmd_notifications_none);
                }
            };
            // Alarm goes off five minutes before the program starts
            AppUtils.bindAlarmToggle(context, alarmId, channel, title, startTime - (5*60*1000), holder.action,
                    onSet, onUnset);
        }
        return view;
    }

    @Override
    public JSONObject getData() {
        return json;
    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
    }

    static final class ViewHolder {
        ViewGroup root;

        TextView title;
        TextView tags;

        ImageView action;
    }
}
