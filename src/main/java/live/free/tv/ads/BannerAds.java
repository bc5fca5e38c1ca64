package live.free.tv.ads;

import android.view.View;

/**
 * The shared native banner shown in the channel info list. This build carries no ad network, so
 * no banner is ever loaded and nativeBanner stays null: callers show nothing.
 */
public final class BannerAds {

    private static BannerAds instance;

    /**
     * The channel the banner is shown for.
     */
    public String channelId = "";

    /**
     * Nothing in this class assigns it; callers must treat null as no banner.
     */
    public NativeBanner nativeBanner;

    private BannerAds() {
    }

    /**
     * Synchronized so concurrent first calls still create one shared instance.
     */
    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    /**
     * The native view loaded for a placement, or null when none is ready.
     */
    public View getNativeView(String placement) {
        // Always null here, for every placement.
        return null;
    }

    /**
     * A loaded native banner: its view, made visible by show().
     */
    public static final class NativeBanner {
        private final View view;

        public NativeBanner(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public void show() {
            // The view passed to the constructor must not be null, or this throws.
            view.setVisibility(View.VISIBLE);
        }
    }
}
