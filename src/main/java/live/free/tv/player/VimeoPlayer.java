/*
 * Declares a PlayerView subclass whose only constructor passes a null context, a null container
 * and player type 0.
 */
package live.free.tv.player;

public class VimeoPlayer extends PlayerView {

    protected VimeoPlayer() {
        super(null, null, 0);
    }
}
