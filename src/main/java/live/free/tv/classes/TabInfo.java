package live.free.tv.classes;

import android.graphics.drawable.Drawable;

/**
 * The tab currently shown by MainPage: its index and its name.
 */
public class TabInfo {
    public int id;
    public String name;

    /**
     * Leaves id at 0 and name null.
     */
    public TabInfo() {
    }

    public TabInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * One theme as the theme store shows it: key, title, content, price (pageLimit), icon and
     * colour resources of its bar and background.
     */
    public static class Tab {
        public String key;
        public String title;
        public String content;
        public String pageLimit;
        public Drawable icon;
        public int barColor;
        public int bgColor;
    }
}
