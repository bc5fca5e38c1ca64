/*
 * A plain data holder for one row of a choice list, filled by its constructors and read and
 * changed through public fields.
 */
package live.free.tv.classes;

/**
 * One row of a choice list: a push topic or channel switch, or a problem-report reason.
 */
public class ChoiceItem {
    public String title;
    public String id;
    /**
     * description, thumbnail and extraText start as empty strings, so constructors that skip them
     * leave "" rather than null.
     */
    public String description = "";
    public String thumbnail = "";
    public boolean selected = false;
    public boolean hasInput = false;
    public String extraText = "";

    public ChoiceItem(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public ChoiceItem(String title, String id, boolean hasInput) {
        this(title, id);
        this.hasInput = hasInput;
    }

    public ChoiceItem(String title, String id, String description) {
        this(title, id);
        this.description = description;
    }

    public ChoiceItem(String title, String id, String description, String thumbnail) {
        this(title, id, description);
        this.thumbnail = thumbnail;
    }
}
