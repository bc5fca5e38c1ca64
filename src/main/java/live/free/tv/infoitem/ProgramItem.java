/*
 * Renders one row of a program schedule: the title, the start time as local HH:mm, and a state
 * chosen by comparing the current time with the program's start and end. A program airing now gets
 * a tinted background. An upcoming one gets a bell button bound to a reminder toggle, and its two
 * callbacks repaint the icon filled or outlined. A finished one gets neither. Each bind first
 * resets the background and hides the button, so recycled rows carry no state over.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import live.free.tv.R;
import live.free.tv.classes.ProgramWrapper;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.util.AppUtils;

public final class ProgramItem implements InfoItem {
    Context context;
    private ProgramWrapper program;

    public ProgramItem(Context context, ProgramWrapper program) {
        this.context = context;
        this.program = program;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.PROGRAM - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        ProgramHolder programHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_program, null);

            programHolder = new ProgramHolder();
            programHolder.root = view.findViewById(R.id.infoitem_program_cl);
            programHolder.actionButton = view.findViewById(R.id.action_button_iv);
            programHolder.title = view.findViewById(R.id.infoitem_program_main_title_tv);
            programHolder.time = view.findViewById(R.id.infoitem_program_time_tv);

            view.setTag(R.id.view_tag_holder, programHolder);
        } else {
            programHolder = (ProgramHolder) view.getTag(R.id.view_tag_holder);
        }

        AppUtils.setTextOrHideColored(this.program.getTitle(), this.context.getResources().getColor(AppUtils.resolveThemeAttrId(this.context, R.attr.textColorPrimary)), programHolder.title);
        programHolder.root.setBackgroundResource(0);
        programHolder.actionButton.setVisibility(View.GONE);

        Long currentTimeMillis = System.currentTimeMillis();
        // getStart and getEnd are multiplied by 1000, so they are treated as seconds since the
        // epoch; a start of 3600 becomes 3600000 ms.
        Long episodeStartTimeMillis = this.program.getStart() * 1000L;
        Long episodeEndTimeMillis = this.program.getEnd() * 1000L;

        // A new formatter per bind uses the device locale and time zone, so the same program shows
        // different clock times in different zones.
        AppUtils.setTextOrHide(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(episodeStartTimeMillis)), programHolder.time);

        // Both bounds are inclusive, so a program counts as airing from its exact start through
        // its exact end millisecond.
        if (currentTimeMillis >= episodeStartTimeMillis && currentTimeMillis <= episodeEndTimeMillis) {
            programHolder.root.setBackgroundResource(R.color.gray_alpha10);
        } else {
            if (currentTimeMillis < episodeStartTimeMillis) {
                // Upcoming program: show the reminder toggle
                int dp = AppUtils.dpToPx(this.context, 10);
                programHolder.actionButton.setPadding(dp, dp, dp, dp);
                programHolder.actionButton.setVisibility(View.VISIBLE);

                // The callbacks only repaint the button: a yellow filled bell for on and a neutral
                // outlined bell for off. bindReminderToggle decides which one runs.
                Runnable reminderOn = new Runnable() {
                    @Override
                    public final void run() {
                        AppUtils.setIconColor(programHolder.actionButton, context.getResources().getColor(R.color.freetv_yellow));
                        AppUtils.applyIconState(programHolder.actionButton, GoogleMaterial.Icon.gmd_notifications);
                    }
                };
                Runnable reminderOff = new Runnable() {
                    @Override
                    public final void run() {
                        AppUtils.setIconColor(programHolder.actionButton, context.getResources().getColor(R.color.freetv_neutral_icon));
                        AppUtils.applyIconState(programHolder.actionButton, GoogleMaterial.Icon.gmd_notifications_none);
                    }
                };
                AppUtils.bindReminderToggle(context, this.program.getItem(), programHolder.actionButton, reminderOn, reminderOff, "player");
            }
        }

        return view;
    }

    static final class ProgramHolder {
        ViewGroup root;
        ImageView actionButton;
        TextView title;
        TextView time;

        private ProgramHolder() {
        }
    }
}
