/*
 * Opens links in a text view's spannable text by hand: a touch down highlights the link under the
 * finger by selecting its span, and a touch up calls its click handler. Touches that miss every
 * link clear the selection and are passed on.
 */
package live.free.tv.classes;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class LinkTouchListener implements View.OnTouchListener {
    Spannable text;

    public LinkTouchListener(Spannable spannable) {
        text = spannable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        if (!(v instanceof TextView)) {
            return false;
        }

        TextView widget = (TextView) v;

        // Only down and up are handled; moves and cancels fall through and return false.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding the
            // scroll offset, so the layout can map them to a line and character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Looks for clickable spans covering the touched character offset; the first one found
            // is used.
            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    ((ClickableSpan) link[0]).onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Selecting the span's range gives visual feedback while the finger is down.
                    Selection.setSelection(text,
                            text.getSpanStart(link[0]), text.getSpanEnd(link[0]));
                }
                return true;
            } else {
                Selection.removeSelection(text);
            }
        }

        // Returning false lets the view's own touch handling run when no link was hit.
        return false;
    }
}
