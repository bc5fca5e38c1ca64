/*
 * Theme source with two entries whose whole appearance comes from a RegionalThemeSet. Every style,
 * icon, colour and tab lookup is forwarded to it with the same index, and only the name list is
 * its own.
 */
package live.free.tv.theme;

import android.content.Context;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.R;
import live.free.tv.classes.TabInfo;

/**
 * The theme set of the "_jp" flavour: only Light and Dark, drawn like the regional set's first two.
 */
public final class ThemeJapan implements ThemeSource {

    public static final String[] themeNames = new String[] {"Light", "Dark"};

    public static final int[] nameIds = new int[] {
            R.string.theme_store_light_title,
            R.string.theme_store_dark_title
    };

    /**
     * The same array object as nameIds, not a copy, so titles and names always match.
     */
    public static final int[] titleIds = nameIds;

    /**
     * Neither of the two themes is marked premium.
     */
    public static final boolean[] premiumFlags = new boolean[] {false, false};

    /**
     * Single delegate made with this source; indexes passed on must be valid in its own tables.
     */
    private final RegionalThemeSet base = new RegionalThemeSet();

    @Override
    public boolean isDarkTheme(int theme) {
        return base.isDarkTheme(theme);
    }

    @Override
    public String[] getThemeNames() {
        return themeNames;
    }

    @Override
    public int getThemeStyle(int theme) {
        return base.getThemeStyle(theme);
    }

    @Override
    public int getTabIcon(int theme, int tab) {
        return base.getTabIcon(theme, tab);
    }

    @Override
    public int getTabTextColor(int theme, Context context, boolean selected) {
        return base.getTabTextColor(theme, context, selected);
    }

    @Override
    public TabInfo.Tab getTabInfo(int themeIndex, Context context) {
        return base.getTabInfo(themeIndex, context);
    }

    @Override
    public GoogleMaterial.Icon getTabMaterialIcon(int tab) {
        return base.getTabMaterialIcon(tab);
    }
}
