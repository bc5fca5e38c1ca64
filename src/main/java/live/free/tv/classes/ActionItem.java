/*
 * Plain holder for one actionable entry: title and subtitle text, an icon resource id, and the
 * Runnable it triggers.
 */
package live.free.tv.classes;

public final class ActionItem {

    public String title;
    public String subtitle;
    public int iconRes;
    public Runnable action;

    public ActionItem(String title, String subtitle, int iconRes, Runnable action) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.action = action;
    }

}
