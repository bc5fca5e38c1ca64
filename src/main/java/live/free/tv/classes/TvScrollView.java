/*
 * A ScrollView that adds nothing of its own: its three constructors pass straight to ScrollView,
 * so it behaves exactly like one.
 */
package live.free.tv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TvScrollView extends ScrollView {

    public TvScrollView(Context context) {
        super(context);
    }

    public TvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
