/*
 * Draws a dimmed guide overlay with a message and an OK label, in one of three modes chosen by
 * which constructor is used. Mode 0 dims the whole screen and centers the content vertically. Mode
 * 1 leaves a horizontal band at center[1] uncovered and puts the content below it. Mode 2 leaves a
 * circle around center uncovered, puts the content below it, and then redraws anchorView on top.
 * The text views and layout are rebuilt, measured and laid out on every onDraw, and all positions
 * use the pixel sizes passed in.
 */
package live.free.tv.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.free.tv.R;

public class GuideView extends View {
    private Context context;

    private String text;
    private int width, height, mode;

    private int padding; //for mode1
    /**
     * Height of the uncovered band below center[1] in mode 1.
     */
    private int gap; //for mode1

    /**
     * Screen point as {x, y}; mode 1 reads only y, and mode 2 reads both.
     */
    private int[] center;
    private int radius;

    private View anchorView = null;

    /**
     * Mode 0: nothing is highlighted and the whole screen is dimmed.
     */
    public GuideView(Context context, int screenW, int screenH, String text) {
        super(context);

        this.context = context;

        this.text = text;
        this.width = screenW;
        this.height = screenH;
        this.mode = 0;
    }

    /**
     * Mode 1: highlights a horizontal band that starts at center[1] and is gap pixels tall.
     */
    public GuideView(Context context, int screenW, int screenH, int[] center, int padding, int gap, String text) {
        super(context);

        this.context = context;

        this.text = text;
        this.width = screenW;
        this.height = screenH;
        this.padding = padding;
        this.gap = gap;

        this.center = center;
        this.mode = 1;
    }

    /**
     * Mode 2: highlights a circle of the given radius around center and redraws anchorView over
     * the overlay.
     */
    public GuideView(Context context, int screenW, int screenH, int[] center, int radius, String text, View anchorView) {
        super(context);

        this.context = context;

        this.text = text;
        this.width = screenW;
        this.height = screenH;

        this.center = center;
        this.radius = radius;
        this.anchorView = anchorView;
        this.mode = 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.background_guide));
        paint.setStyle(Paint.Style.FILL);

        // common content
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(40 ,0, 40, 0);

        TextView tv = new TextView(context);
        tv.setLayoutParams(param);
        // The width minus the 40-pixel left and right margins keeps the text inside the screen
        // width.
        tv.setWidth(width - 80);
        tv.setVisibility(VISIBLE);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(17);
        tv.setText(text);
        tv.setLineSpacing(0, 1.2f);

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(40,40, 40, 0);

        TextView tvButton = new TextView(context);
        tvButton.setLayoutParams(param);
        tvButton.setWidth(width - 80);
        tvButton.setVisibility(VISIBLE);
        tvButton.setTextColor(context.getResources().getColor(R.color.freetv_blue));
        tvButton.setTextSize(17);
        tvButton.setText(context.getString(R.string.dialog_ok));
        tvButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tv);
        layout.addView(tvButton);

        if (mode == 0) {
            // draw background
            canvas.drawRect(0, 0, width, height, paint);

            // draw content
            layout.measure(canvas.getWidth(), canvas.getHeight());
            layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            // The 40 is the button's top margin; e.g. a height of 1920 and content of 300 shifts
            // the layout down by 810.
            int contentheight = tv.getHeight() + 40 + tvButton.getHeight();

            canvas.translate(0, (height - contentheight) / 2);
            layout.draw(canvas);

        } else if (mode == 1) { // draw background
            // The band left clear runs from center[1] - 3 to center[1] + gap + 3; for center[1] =
            // 500 and gap = 100 that is 497 to 603.
            canvas.drawRect(0, 0, width, this.center[1] - 3, paint);
            canvas.drawRect(0, this.center[1] + gap + 3, width, height, paint);

            // draw content
            layout.measure(canvas.getWidth(), canvas.getHeight());
            layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.translate(0, this.center[1] + gap + 40);
            layout.draw(canvas);
        } else if (mode == 2) {
            Path path = new Path();
            path.setFillType(Path.FillType.INVERSE_WINDING); //设置填充方式，取path的外部区域
            /* 向path中添加一个圆 */
            path.addCircle(this.center[0], this.center[1], radius - 2, Path.Direction.CCW); //以逆时针的方向添加一个圆到path中

            // After the fill outside the circle, four rects follow that cover the areas above,
            // below, left and right of the 2*radius square around center.
            canvas.drawPath(path, paint);

            // draw background
            canvas.drawRect(0, 0, width, this.center[1] - radius, paint);
            canvas.drawRect(0, this.center[1] + radius, width, height, paint);
            canvas.drawRect(0, this.center[1] - radius, this.center[0] - radius, this.center[1] + radius, paint);
            canvas.drawRect(this.center[0] + radius, this.center[1] - radius, width, this.center[1] + radius, paint);

            // draw content
            layout.measure(canvas.getWidth(), canvas.getHeight());
            layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.translate(0, this.center[1] + radius + 40);
            layout.draw(canvas);

            // draw anchor
            if(anchorView != null){
                // Requires context to be an Activity whenever an anchor is given.
                Rect frame = new Rect();
                ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); //Here to get value of statusBarHeight.
                int statusBarHeight = frame.top;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);

                // Undoes the content translation, then moves to the anchor's screen position
                // raised by the status bar height, so the anchor is drawn where it sits on screen.
                canvas.translate(0, - this.center[1] - radius - 40);
                canvas.translate(location[0], location[1] - statusBarHeight);
                anchorView.draw(canvas);
            }
        }
    }
}
