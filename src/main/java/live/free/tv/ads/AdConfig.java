package live.free.tv.ads;

import android.content.Context;

/**
 * Tells whether an ad placement is switched on. This build carries no ad network, so no placement
 * is ever enabled.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public static boolean isAdEnabled(Context context, String placement) {
        // Every placement is off whatever the context, so ad paths never run.
        return false;
    }
}
