package live.free.tv.classes;

/**
 * What the player knows about the video it shows; origin tells where the play came from
 * ("history" for a play from the history list).
 */
public class VideoMeta {
    public String origin;

    /**
     * Any origin is stored as given, null included.
     */
    public VideoMeta(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }
}
