/*
 * Supplies per-theme resources for ten themes through ThemeSource, keeping every property in
 * parallel static arrays that all share one theme index, where 0 is Light and 1 is Dark. Each
 * accessor reads one slot of one array, so a theme added or moved must be placed at the same
 * position in every array, or one theme's values get mixed with another's. getTabIcon turns a tab
 * index into a choice of icon array and then reads the theme's entry. getTabInfo gathers title,
 * description, page limit, colors and the personal-tab icon for one theme into a TabInfo.Tab.
 */
package live.free.tv.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.R;
import live.free.tv.classes.TabInfo;
import live.free.tv.util.AppUtils;

/**
 * Holds no instance state of its own: every accessor reads the static arrays, so any two instances
 * answer identically.
 */
public final class ClassicThemeSet implements ThemeSource {

    private static int selectedTextColorAttr = R.attr.barTextColorSelected;

    /**
     * A theme's index is its position here. getThemeNames returns this array object itself, so a
     * caller that writes into the result changes the names every later caller sees.
     */
    public static final String[] themeNames = new String[] {
            "Light",
            "Dark",
            "themeCat2",
            "themeCoffeeShop",
            "themeDog2",
            "themeRoll",
            "themeSakura",
            "themeTree",
            "themeDDP",
            "themeKMT"
    };

    /**
     * Style resource per theme index, returned by getThemeStyle in the same order as themeNames.
     */
    public final static int[] themeStyles = new int[] {
            R.style.TV_Theme_Light,
            R.style.TV_Theme_Dark,
            R.style.TV_Theme_Cat2,
            R.style.TV_Theme_Coffee_Shop,
            R.style.TV_Theme_Dog2,
            R.style.TV_Theme_Roll,
            R.style.TV_Theme_Sakura,
            R.style.TV_Theme_Tree,
            R.style.TV_Theme_DDP,
            R.style.TV_Theme_KMT
    };

    /**
     * Holds each of the ten theme indices exactly once, with 8 and 9 first and 0 and 1 last. A new
     * theme index has to be added here too for it to stay a full permutation.
     */
    public static final int[] tabOrder = new int[] {8, 9, 2, 3, 4, 5, 6, 7, 0, 1};

    /**
     * getTabInfo resolves these ids with context.getString into the tab title. contentIds holds
     * the matching description at the same index.
     */
    public static final int[] titleIds = new int[] {
            R.string.theme_store_light_title,
            R.string.theme_store_dark_title,
            R.string.theme_store_cat2_title,
            R.string.theme_store_coffee_shop_title,
            R.string.theme_store_dog2_title,
            R.string.theme_store_roll_title,
            R.string.theme_store_sakura_title,
            R.string.theme_store_tree_title,
            R.string.theme_store_ddp_title,
            R.string.theme_store_kmt_title
    };

    public static final int[] contentIds = new int[] {
            R.string.theme_store_light_content,
            R.string.theme_store_dark_content,
            R.string.theme_store_cat2_content,
            R.string.theme_store_coffee_shop_content,
            R.string.theme_store_dog2_content,
            R.string.theme_store_roll_content,
            R.string.theme_store_sakura_content,
            R.string.theme_store_tree_content,
            R.string.theme_store_ddp_content,
            R.string.theme_store_kmt_content
    };

    /**
     * Kept as strings and copied unchanged into TabInfo.Tab.pageLimit. Light and Dark carry 100,
     * the cat2 theme 500, the next five 1000, and the last two 1500.
     */
    public static final String[] pageLimits = new String[] {
            "100",
            "100",
            "500",
            "1000",
            "1000",
            "1000",
            "1000",
            "1000",
            "1500",
            "1500"
    };

    /**
     * Color resource ids, not ARGB values: getTabInfo stores the id as-is in bgColor, so a reader
     * of the Tab still has to resolve it against a context.
     */
    public static final int[] bgColors = new int[] {
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.black,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.white,
            R.color.white
    };

    /**
     * Light and Dark share the same blue bar color. Each other theme names its own unpressed bar
     * color.
     */
    public static final int[] barColors = new int[] {
            R.color.blue,
            R.color.blue,
            R.color.cat2_bar_unpressed,
            R.color.coffee_shop_bar_unpressed,
            R.color.dog2_bar_unpressed,
            R.color.roll_bar_unpressed,
            R.color.sakura_bar_unpressed,
            R.color.tree_bar_unpressed,
            R.color.ddp_bar_unpressed,
            R.color.kmt_bar_unpressed
    };

    /**
     * -1 means no drawable for Light and Dark. getTabIcon passes it back unchanged, so for theme 0
     * or 1 a caller must check for -1 before loading the drawable.
     */
    public static final int[] homeIcons = new int[] {
            -1, // Light
            -1, // Dark
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    public static final int[] channelIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_channels,
            R.drawable.theme_coffee_shop_channels,
            R.drawable.theme_dog2_channels,
            R.drawable.theme_roll_channels,
            R.drawable.theme_sakura_channels,
            R.drawable.theme_tree_channels,
            R.drawable.theme_ddp_channels,
            R.drawable.theme_kmt_channels
    };

    /**
     * Entries 2 to 7 reuse each theme's home drawable. Only the last two themes point at a
     * separate news drawable.
     */
    public static final int[] newsIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_news,
            R.drawable.theme_kmt_news
    };

    /**
     * tvIcons, giftIcons, bellIcons, tabOneIcons, tabTwoIcons and liveIcons currently hold
     * identical contents: -1 for Light and Dark, then each theme's home drawable. Changing one
     * tab's icon means editing only that tab's array.
     */
    public static final int[] tvIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    /**
     * Light and Dark get real drawables here instead of -1, so tab 1 yields a loadable id for
     * every theme.
     */
    public static final int[] libraryIcons = new int[] {
            R.drawable.bg_rounded_rect_white,
            R.drawable.bg_rounded_rect_black_alpha80,
            R.drawable.theme_cat2_library,
            R.drawable.theme_coffee_shop_library,
            R.drawable.theme_dog2_library,
            R.drawable.theme_roll_library,
            R.drawable.theme_sakura_library,
            R.drawable.theme_tree_library,
            R.drawable.theme_ddp_news,
            R.drawable.theme_kmt_channels
    };

    public static final int[] searchIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_search,
            R.drawable.theme_coffee_shop_search,
            R.drawable.theme_dog2_search,
            R.drawable.theme_roll_search,
            R.drawable.theme_sakura_search,
            R.drawable.theme_tree_search,
            R.drawable.theme_ddp_search,
            R.drawable.theme_kmt_search
    };

    /**
     * The one icon array read by getTabInfo. It has a drawable at every index, including Light and
     * Dark, so the icon lookup there never receives -1.
     */
    public static final int[] personalIcons = new int[] {
            R.drawable.bg_rounded_rect_white,
            R.drawable.bg_rounded_rect_black_alpha80,
            R.drawable.theme_cat2_settings,
            R.drawable.theme_coffee_shop_settings,
            R.drawable.theme_dog2_settings,
            R.drawable.theme_roll_settings,
            R.drawable.theme_sakura_settings,
            R.drawable.theme_tree_settings,
            R.drawable.theme_ddp_personal,
            R.drawable.theme_kmt_personal
    };

    public static final int[] giftIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    public static final int[] bellIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    public static final int[] tabOneIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    public static final int[] tabTwoIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    public static final int[] liveIcons = new int[] {
            -1,
            -1,
            R.drawable.theme_cat2_home,
            R.drawable.theme_coffee_shop_home,
            R.drawable.theme_dog2_home,
            R.drawable.theme_roll_home,
            R.drawable.theme_sakura_home,
            R.drawable.theme_tree_home,
            R.drawable.theme_ddp_home,
            R.drawable.theme_kmt_home
    };

    /**
     * True only at indices 0 and 1. isDarkTheme returns these values without further logic.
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
            false
    };

    /**
     * Indices outside 0..9 throw ArrayIndexOutOfBoundsException, as with every other accessor that
     * indexes the arrays by theme.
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
     * Tab indices 6 and 10, negatives and anything above 14 reach default and throw.
     * getTabMaterialIcon instead falls back to home for unknown tabs. Example: getTabIcon(2, 9)
     * returns personalIcons[2], the cat2 settings drawable. getTabIcon(0, 7) returns -1.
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
            // Tab 12 reads tabTwoIcons and tab 13 reads tabOneIcons. The pairing is crossed
            // relative to the numbers, so keep it in mind when editing either array.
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
     * Returns a resource id in every branch. Only theme 1 looks at the theme argument. For every
     * other theme the id comes from the attribute as styled in the context's theme, so a context
     * styled for a different theme gives that theme's colors.
     */
    @Override
    public int getTabTextColor(final int theme, final Context context, final boolean selected) {
        // The Dark theme uses fixed colors
        if (theme == 1) {
            if (selected) {
                return R.color.white;
            } else {
                return R.color.gray60;
            }
        }
        if (selected) {
            return AppUtils.resolveThemeAttrId(context, R.attr.barTextColorSelected);
        } else {
            return AppUtils.resolveThemeAttrId(context, R.attr.barTextColorSecondary);
        }
    }

    /**
     * Every field is read at themeIndex, so an out-of-range index throws before any Tab is
     * returned. The key comes from ThemeUtils.getName rather than from themeNames here.
     */
    @Override
    public TabInfo.Tab getTabInfo(final int themeIndex, final Context context) {
        final TabInfo.Tab tab = new TabInfo.Tab();
        tab.key = ThemeUtils.getName(themeIndex);
        tab.title = context.getString(titleIds[themeIndex]);
        tab.content = context.getString(contentIds[themeIndex]);
        tab.pageLimit = pageLimits[themeIndex];
        // Tab 2 selects personalIcons, which has a drawable for every theme. For example,
        // themeIndex 1 loads personalIcons[1] instead of passing -1 to ContextCompat.getDrawable.
        tab.icon = ContextCompat.getDrawable(context, getTabIcon(themeIndex, 2));
        // barColor and bgColor receive resource ids, not resolved colors.
        tab.barColor = barColors[themeIndex];
        tab.bgColor = bgColors[themeIndex];
        return tab;
    }

    /**
     * Depends only on the tab index, not on any theme. Tabs 11 and 12 share the notifications
     * icon. Tab 13, tabs 6 and 10, and any unknown index fall through to home, so this never
     * throws. For example, tab 13 gives gmd_home even though getTabIcon maps 13 to tabOneIcons.
     */
    @Override
    public GoogleMaterial.Icon getTabMaterialIcon(int tab) {
        GoogleMaterial.Icon icon;
        if (tab == 7) {
            icon = GoogleMaterial.Icon.gmd_home;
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
            icon = GoogleMaterial.Icon.gmd_notifications;
        } else if (tab == 12) {
            icon = GoogleMaterial.Icon.gmd_notifications;
        } else if (tab == 14) {
            icon = GoogleMaterial.Icon.gmd_live_tv;
        } else {
            // Default to home
            icon = GoogleMaterial.Icon.gmd_home;
        }
        return icon;
    }
}
