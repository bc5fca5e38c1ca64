package live.free.tv.theme;

import android.content.Context;

import live.free.tv.R;
import live.free.tv.classes.TabInfo;

/**
 * One row of the theme store: the theme's index, its style and whether the user owns it.
 */
public class ThemeItem {
    public Context context;
    public int themeNameId;
    public boolean owned;
    public TabInfo.Tab style;

    /**
     * The style is looked up once here. Changing themeNameId later does not update it.
     */
    public ThemeItem(Context context, int themeNameId, boolean owned) {
        this.context = context;
        this.themeNameId = themeNameId;
        this.owned = owned;
        this.style = ThemeUtils.getThemeInfo(themeNameId, context);
    }

    /** Text on a black row background is white, else black. */
    public int getTextColorRes() {
        if (style != null && style.bgColor == R.color.black) {
            return R.color.white;
        }
        return R.color.black;
    }

    /**
     * Without a style the price is "0". Otherwise pageLimit serves as the price.
     */
    public String getPrice() {
        return style == null ? "0" : style.pageLimit;
    }
}
