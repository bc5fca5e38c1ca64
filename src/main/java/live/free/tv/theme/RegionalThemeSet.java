/*
 * Supplies per-theme resources for eleven themes through ThemeSource, keeping each property in
 * parallel static arrays that all share one theme index, where 0 is Light and 1 is Dark. Every
 * accessor reads a single slot, so a theme must sit at the same position in all arrays, and the
 * arrays must all have eleven entries to avoid an out-of-range read. getTabIcon maps a tab index
 * to one icon array and then to the theme's entry. getTabInfo combines strings, page limit, colors
 * and the personal-tab icon into a TabInfo.Tab. Tab text colors come only from the context's theme
 * attributes.
 */
package live.free.tv.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.R;
import live.free.tv.classes.TabInfo;
import live.free.tv.util.AppUtils;

/**
 * Keeps no per-instance data: all answers come from the static arrays, so every instance behaves
 * the same.
 */
public final class RegionalThemeSet implements ThemeSource {

    private static int selectedTextColorAttr = R.attr.barTextColorSelected;

    /**
     * A theme's position here is its index everywhere else in the class. getThemeNames hands out
     * this array object directly, so writes into the returned array are seen by all later callers.
     */
    public static final String[] themeNames = new String[] {
            "Light",
            "Dark",
            "themeUSA",
            "theme1776",
            "themeWestern",
            "themeSuperHero",
            "themeHollywood",
            "themeUnicorn",
            "themeBeach",
            "themeCars",
            "themeRoyalFamily"
    };

    /**
     * Style resource per theme index, read by getThemeStyle. It must stay aligned with themeNames,
     * eleven entries.
     */
    public final static int[] themeStyles = new int[] {
            R.style.TV_Theme_Light,
            R.style.TV_Theme_Dark,
            R.style.TV_Theme_USA,
            R.style.TV_Theme_USA_1776,
            R.style.TV_Theme_western,
            R.style.TV_Theme_super_hero,
            R.style.TV_Theme_hollywood,
            R.style.TV_Theme_unicorn,
            R.style.TV_Theme_beach,
            R.style.TV_Theme_cars,
            R.style.TV_Theme_royal_family
    };

    /**
     * Holds each of the eleven theme indices once: the regional themes 2 to 10 in declaration
     * order, then Light and Dark last. A newly added theme index belongs here too to keep that
     * coverage.
     */
    public static final int[] tabOrder = new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1};

    /**
     * Resolved through context.getString in getTabInfo for the title. contentIds supplies the
     * description at the same index.
     */
    public static final int[] titleIds = new int[] {
            R.string.theme_store_light_title,
            R.string.theme_store_dark_title,
            R.string.theme_store_usa_title,
            R.string.theme_store_usa_1776_title,
            R.string.theme_store_western_title,
            R.string.theme_store_super_hero_title,
            R.string.theme_store_hollywood_title,
            R.string.theme_store_unicorn_title,
            R.string.theme_store_beach_title,
            R.string.theme_store_cars_title,
            R.string.theme_store_royal_family_title
    };

    public static final int[] contentIds = new int[] {
            R.string.theme_store_light_content,
            R.string.theme_store_dark_content,
            R.string.theme_store_usa_content,
            R.string.theme_store_usa_1776_content,
            R.string.theme_store_western_content,
            R.string.theme_store_super_hero_content,
            R.string.theme_store_hollywood_content,
            R.string.theme_store_unicorn_content,
            R.string.theme_store_beach_content,
            R.string.theme_store_cars_content,
            R.string.theme_store_royal_family_content
    };

    /**
     * Strings copied unchanged into TabInfo.Tab.pageLimit. Light and Dark carry 100 and every
     * regional theme 1000.
     */
    public static final String[] pageLimits = new String[] {
            "100",
            "100",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000"
    };

    /**
     * Color resource ids that getTabInfo stores as-is in bgColor. The Tab carries the id, not a
     * resolved color value.
     */
    public static final int[] bgColors = new int[] {
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.black,
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.black,
            R.color.white,
            R.color.black
    };

    /**
     * Light and Dark share one blue bar color. Each regional theme has its own unpressed bar
     * color.
     */
    public static final int[] barColors = new int[] {
            R.color.blue,
            R.color.blue,
            R.color.usa_bar_unpressed,
            R.color.usa_1776_bar_unpressed,
            R.color.western_bar_unpressed,
            R.color.super_hero_bar_unpressed,
            R.color.hollywood_bar_unpressed,
            R.color.unicorn_bar_unpressed,
            R.color.beach_bar_unpressed,
            R.color.cars_bar_unpressed,
            R.color.royal_family_bar_unpressed
    };

    /**
     * -1 stands for no drawable for Light and Dark. getTabIcon returns it unchanged, so callers
     * handling tab 7 for theme 0 or 1 must check for -1 before loading anything.
     */
    public static final int[] homeIcons = new int[] {
            -1, // Light
            -1, // Dark
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    public static final int[] channelIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_channels,
            R.drawable.theme_usa_1776_channels,
            R.drawable.theme_western_channels,
            R.drawable.theme_super_hero_channels,
            R.drawable.theme_hollywood_channels,
            R.drawable.theme_unicorn_channels,
            R.drawable.theme_beach_channels,
            R.drawable.theme_cars_channels,
            R.drawable.theme_royal_family_channels
    };

    /**
     * Unlike channelIcons or searchIcons, this array holds each theme's home drawable. So tab 3
     * shows the same image as tab 7 for every regional theme.
     */
    public static final int[] newsIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    /**
     * tvIcons, giftIcons, bellIcons, tabOneIcons, tabTwoIcons and liveIcons hold identical
     * contents: -1 for Light and Dark, then each theme's home drawable. Editing one affects only
     * the tab that reads it.
     */
    public static final int[] tvIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    /**
     * Light and Dark get real drawables here instead of -1, so tab 1 always yields a loadable id.
     */
    public static final int[] libraryIcons = new int[] {
            R.drawable.bg_rounded_rect_white,
            R.drawable.bg_rounded_rect_black_alpha80,
            R.drawable.theme_usa_library,
            R.drawable.theme_usa_1776_library,
            R.drawable.theme_western_library,
            R.drawable.theme_super_hero_library,
            R.drawable.theme_hollywood_library,
            R.drawable.theme_unicorn_library,
            R.drawable.theme_beach_library,
            R.drawable.theme_cars_library,
            R.drawable.theme_royal_family_library
    };

    public static final int[] searchIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_search,
            R.drawable.theme_usa_1776_search,
            R.drawable.theme_western_search,
            R.drawable.theme_super_hero_search,
            R.drawable.theme_hollywood_search,
            R.drawable.theme_unicorn_search,
            R.drawable.theme_beach_search,
            R.drawable.theme_cars_search,
            R.drawable.theme_royal_family_search
    };

    /**
     * Filled for all eleven themes, including Light and Dark. getTabInfo relies on this by always
     * asking for tab 2, which reads this array.
     */
    public static final int[] personalIcons = new int[] {
            R.drawable.bg_rounded_rect_white,
            R.drawable.bg_rounded_rect_black_alpha80,
            R.drawable.theme_usa_personal,
            R.drawable.theme_usa_1776_personal,
            R.drawable.theme_western_personal,
            R.drawable.theme_super_hero_personal,
            R.drawable.theme_hollywood_personal,
            R.drawable.theme_unicorn_personal,
            R.drawable.theme_beach_personal,
            R.drawable.theme_cars_personal,
            R.drawable.theme_royal_family_personal
    };

    public static final int[] giftIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    public static final int[] bellIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    public static final int[] tabOneIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    public static final int[] tabTwoIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    public static final int[] liveIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_usa_home,
            R.drawable.theme_usa_1776_home,
            R.drawable.theme_western_home,
            R.drawable.theme_super_hero_home,
            R.drawable.theme_hollywood_home,
            R.drawable.theme_unicorn_home,
            R.drawable.theme_beach_home,
            R.drawable.theme_cars_home,
            R.drawable.theme_royal_family_home
    };

    /**
     * True only at indices 0 and 1, returned as-is by isDarkTheme.
     */
    public static final boolean[] darkFlags = new boolean[] {
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * An index outside 0..10 throws ArrayIndexOutOfBoundsException, the same as every array-backed
     * accessor here.
     */
    @Override
    public boolean isDarkTheme(final int theme) {
        return darkFlags[theme];
    }

    @Override
    public String[] getThemeNames() {
        return themeNames;
    }

    @Override
    public int getThemeStyle(final int theme) {
        return themeStyles[theme];
    }

    /**
     * Any tab outside 0-5, 7-9 and 11-14 reaches default and throws, including 6 and 10. Example:
     * getTabIcon(4, 9) returns personalIcons[4], the western personal drawable. getTabIcon(1, 5)
     * returns -1 from searchIcons.
     */
    @Override
    public int getTabIcon(final int theme, final int tab) {
        // Tabs 2 and 9 share the personal icon
        switch (tab) {
            case 7:
                return homeIcons[theme];
            case 0:
                return channelIcons[theme];
            case 3:
                return newsIcons[theme];
            case 4:
                return tvIcons[theme];
            case 1:
                return libraryIcons[theme];
            case 5:
                return searchIcons[theme];
            case 2:
            case 9:
                return personalIcons[theme];
            case 8:
                return giftIcons[theme];
            case 11:
                return bellIcons[theme];
            // Tab 12 reads tabTwoIcons while tab 13 reads tabOneIcons. Edit those arrays with that
            // crossed pairing in mind.
            case 12:
                return tabTwoIcons[theme];
            case 13:
                return tabOneIcons[theme];
            case 14:
                return liveIcons[theme];
            default:
                throw new IllegalArgumentException("invalid tab index: " + tab);
        }
    }

    /**
     * The theme argument is never read. Both branches return whatever resource id
     * AppUtils.resolveThemeAttrId yields for the attribute in the context's theme. So the result
     * follows the context's styling, and Dark gets no fixed override as in ClassicThemeSet.
     */
    @Override
    public int getTabTextColor(final int theme, final Context context, final boolean selected) {
        if (selected) {
            return AppUtils.resolveThemeAttrId(context, R.attr.barTextColorSelected);
        } else {
            return AppUtils.resolveThemeAttrId(context, R.attr.barTextColorSecondary);
        }
    }

    /**
     * Builds one theme's TabInfo.Tab. Each array read uses themeIndex, so an index past eleven
     * throws before the Tab is returned. The key comes from ThemeUtils.getName, not from
     * themeNames.
     */
    @Override
    public TabInfo.Tab getTabInfo(final int themeIndex, final Context context) {
        final TabInfo.Tab tab = new TabInfo.Tab();
        tab.key = ThemeUtils.getName(themeIndex);
        tab.title = context.getString(titleIds[themeIndex]);
        tab.content = context.getString(contentIds[themeIndex]);
        tab.pageLimit = pageLimits[themeIndex];
        // Tab 2 maps to personalIcons, the array with a drawable at every index. So themeIndex 0
        // loads personalIcons[0] rather than sending -1 to ContextCompat.getDrawable.
        tab.icon = ContextCompat.getDrawable(context, getTabIcon(themeIndex, 2));
        // Both color fields receive resource ids, not resolved colors.
        tab.barColor = barColors[themeIndex];
        tab.bgColor = bgColors[themeIndex];
        return tab;
    }

    /**
     * Chooses purely by tab index. Tab 7 gives gmd_update here, not home, and tabs 11 and 12 both
     * give gmd_mail. Tabs 13, 6, 10 and any unknown index fall through to home, so this never
     * throws. For example, tab 13 gives gmd_home while getTabIcon maps 13 to tabOneIcons.
     */
    @Override
    public GoogleMaterial.Icon getTabMaterialIcon(int tab) {
        GoogleMaterial.Icon icon;
        if (tab == 7) {
            icon = GoogleMaterial.Icon.gmd_update;
        } else if (tab == 0) {
            icon = GoogleMaterial.Icon.gmd_list;
        } else if (tab == 3) {
            icon = GoogleMaterial.Icon.gmd_public;
        } else if (tab == 4) {
            icon = GoogleMaterial.Icon.gmd_tv;
        } else if (tab == 1) {
            icon = GoogleMaterial.Icon.gmd_account_balance;
        } else if (tab == 5) {
            icon = GoogleMaterial.Icon.gmd_search;
        } else if (tab == 2) {
            icon = GoogleMaterial.Icon.gmd_more_horiz;
        } else if (tab == 9) {
            icon = GoogleMaterial.Icon.gmd_person;
        } else if (tab == 8) {
            icon = GoogleMaterial.Icon.gmd_card_giftcard;
        } else if (tab == 11) {
            icon = GoogleMaterial.Icon.gmd_mail;
        } else if (tab == 12) {
            icon = GoogleMaterial.Icon.gmd_mail;
        } else if (tab == 14) {
            icon = GoogleMaterial.Icon.gmd_live_tv;
        } else {
            // Default to home
            icon = GoogleMaterial.Icon.gmd_home;
        }
        return icon;
    }
}
