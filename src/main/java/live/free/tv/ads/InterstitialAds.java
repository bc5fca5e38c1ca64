package live.free.tv.ads;

/**
 * Full-screen ads shown before an action. This build carries no ad network: nothing loads, no
 * placement is ever ready, and show() runs the pending action at once, as if the ad had closed.
 */
public final class InterstitialAds {

    private static InterstitialAds instance;

    /**
     * Runs once the ad shown by show() is closed.
     */
    public Runnable pendingAction;

    private InterstitialAds() {
    }

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    public void preload(String placement) {
    }

    public boolean isReady(String placement) {
        // Never ready, so callers that check first never call show() for the ad.
        return false;
    }

    public void show(String placement, String from) {
        // Cleared before running, so the action runs at most once and any new pendingAction it
        // sets is kept.
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
