package live.free.tv.theme;

import android.content.Context;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.classes.TabInfo;

/**
 * One set of themes: names, styles, tab icons and colours, indexed by theme.
 */
public interface ThemeSource {
    /**
     * Every theme argument is an index into getThemeNames.
     */
    boolean isDarkTheme(int theme);

    String[] getThemeNames();

    int getThemeStyle(int theme);

    int getTabIcon(int theme, int tab);

    int getTabTextColor(int theme, Context context, boolean selected);

    TabInfo.Tab getTabInfo(int themeIndex, Context context);

    /**
     * Takes only a tab, so the icon is the same across themes.
     */
    GoogleMaterial.Icon getTabMaterialIcon(int tab);
}
