/*
 * Creates a WebPlayer with player type 5, which gets no scroll callbacks in PlayerView, and
 * switches the user agent when given a non-empty name.
 */
package live.free.tv.player;

import android.content.Context;

public class WebFullscreenPlayer extends WebPlayer {

    private Context context;

    public WebFullscreenPlayer(Context context, PlayerContainer container) {

        super(context, container, 5);
        this.context = context;
    }

    public final void applyUserAgent(String ua) {

        if (ua != null && !ua.isEmpty()) {
            setUserAgent(ua);
        }
    }
}
