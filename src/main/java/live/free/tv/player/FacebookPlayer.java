/*
 * Player subclass whose constructor passes null, null and zero to PlayerView.
 */
package live.free.tv.player;

public class FacebookPlayer extends PlayerView {
    protected FacebookPlayer() {
        super(null, null, 0);
    }
}
