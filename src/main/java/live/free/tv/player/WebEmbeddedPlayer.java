/*
 * Creates a WebPlayer with player type 4 and lets callers switch the user agent by name, ignoring
 * null or empty names.
 */
package live.free.tv.player;

import android.content.Context;

public class WebEmbeddedPlayer extends WebPlayer {

    private Context context;

    public WebEmbeddedPlayer(Context context, PlayerContainer container) {

        super(context, container, 4);
        this.context = context;
    }

    public final void applyUserAgent(String ua) {

        if (ua != null && !ua.isEmpty()) {
            setUserAgent(ua);
        }
    }
}
