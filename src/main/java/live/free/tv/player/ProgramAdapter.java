/*
 * Lists program entries in a recycled row each, showing the title and the start time as HH:mm in
 * the device's default locale and time zone. A program running now gets a highlighted background.
 * An upcoming one shows a bell icon whose on and off looks are handed to the shared reminder
 * toggle helper, and past programs show neither.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import live.free.tv.R;
import live.free.tv.classes.ProgramWrapper;
import live.free.tv.util.AppUtils;

public final class ProgramAdapter extends ArrayAdapter<ProgramWrapper> {

    private Context context;

    public ProgramAdapter(Context context, List<ProgramWrapper> programs) {

        // The list is copied, so later changes to the caller's list do not reach the adapter;
        // resource 0 is passed because getView inflates its own layout.
        super(context, 0, new ArrayList<>(programs));

        this.context = context;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        ProgramViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.infoitem_program, null);
            holder = new ProgramViewHolder();

            holder.root = convertView.findViewById(R.id.infoitem_program_cl);
            holder.icon = convertView.findViewById(R.id.action_button_iv);
            holder.title = convertView.findViewById(R.id.infoitem_program_main_title_tv);
            holder.time = convertView.findViewById(R.id.infoitem_program_time_tv);

            convertView.setTag(holder);
        } else {

            holder = (ProgramViewHolder) convertView.getTag();
        }

        ProgramWrapper item = getItem(position);

        AppUtils.setTextOrHide(item.getTitle(), holder.title);

        // Background and icon are reset on every bind because a recycled row may carry the
        // highlight or bell of an earlier program.
        holder.root.setBackgroundResource(0);
        holder.icon.setVisibility(View.GONE);

        // Program times are in seconds
        Long currentTime = System.currentTimeMillis();
        // Start and end are converted from seconds to milliseconds, e.g. a start of 3600 becomes
        // 3,600,000.
        Long start = item.getStart() * 1000L;
        Long end = item.getEnd() * 1000L;

        // The formatter uses the default time zone, so the shown start time follows the device
        // setting.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date startDate = new Date(start);

        AppUtils.setTextOrHide(sdf.format(startDate), holder.time);

        // Both ends are inclusive, so a program whose end equals now still counts as current.
        if (currentTime >= start && currentTime <= end) {

            holder.root.setBackgroundResource(R.color.gray_alpha10);

        } else if (currentTime < start) {

            int padding = AppUtils.dpToPx(context, 10);

            holder.icon.setPadding(padding, padding, padding, padding);
            holder.icon.setVisibility(View.VISIBLE);

            // The two looks, yellow filled bell and neutral outline bell, are passed to
            // bindReminderToggle with the program's item and the "player" label.
            Runnable enableAction = new Runnable() {
                @Override
                public void run() {

                    AppUtils.setIconColor(holder.icon, context.getResources().getColor(R.color.freetv_yellow));
                    AppUtils.applyIconState(holder.icon, GoogleMaterial.Icon.gmd_notifications);
                }
            };

            Runnable disableAction = new Runnable() {
                @Override
                public void run() {

                    AppUtils.setIconColor(holder.icon, context.getResources().getColor(R.color.freetv_neutral_icon));
                    AppUtils.applyIconState(holder.icon, GoogleMaterial.Icon.gmd_notifications_none);
                }
            };

            AppUtils.bindReminderToggle(context, item.getItem(), holder.icon, enableAction, disableAction, "player");
        }

        return convertView;
    }

    /**
     * Caches the row's child views; stored in the row's tag when first inflated.
     */
    static final class ProgramViewHolder {

        ViewGroup root;
        ImageView icon;
        TextView title;
        TextView time;
    }
}
