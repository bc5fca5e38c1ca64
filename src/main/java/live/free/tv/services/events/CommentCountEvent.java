/*
 * Immutable holder of one comment count, fixed at construction.
 */
package live.free.tv.services.events;

public class CommentCountEvent {
    public final int count;

    public CommentCountEvent(int count) {
        this.count = count;
    }
}
