/*
 * Gives static access to the app's themes: names, style resources, titles, premium flags, tab
 * icons and colours. Most lookups go through one theme source chosen lazily by whether the package
 * string contains "_jp" or "_tw", with RegionalThemeSet otherwise; getLocalizedName, isPremium and
 * getTitleRes repeat that test and read the matching class's static arrays directly. Colour
 * helpers resolve a theme attribute to a colour resource in the given context and load it with
 * ContextCompat. Indexes are passed through unchecked, so they must fall within the chosen
 * source's arrays.
 */
package live.free.tv.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.TabInfo;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TabSettings;

import org.json.JSONObject;

public class ThemeUtils
{
    /**
     * Created on first use by getProvider and then shared by every caller.
     */
    private static ThemeSource provider;

    private static ThemeSource getProvider()
    {
        // The null test is repeated inside the lock so that two threads passing the first test
        // together create only one source.
        if (provider == null)
            synchronized (ThemeUtils.class)
            {
                if (provider == null)
                    if ("live.free.tv".contains("_jp"))
                        provider = new ThemeJapan();
                    else
                        if ("live.free.tv".contains("_tw"))
                        provider = new ClassicThemeSet();
                    else
                        provider = new RegionalThemeSet();
            }

        return provider;
    }

    public static int getCount()
    {
        return getProvider().getThemeNames().length;
    }

    public static String getName(int index)
    {
        return getProvider().getThemeNames()[index];
    }

    /**
     * Linear search by exact string match; when no name matches, index 1 is returned rather than
     * -1.
     */
    public static int indexOf(final String themeNameId)
    {
        final String[] names = getProvider().getThemeNames();

        for (int index = 0; index < names.length; ++index)
            if (names[index].equals(themeNameId))
                return index;

        //default
        return 1;
    }

    public static int getStyleRes(int index)
    {
        return getProvider().getThemeStyle(index);
    }

    public static TabInfo.Tab getThemeInfo(int index, Context context)
    {
        return getProvider().getTabInfo(index, context);
    }

    public static String getLocalizedName(Context context, int index)
    {
        if ("live.free.tv".contains("_jp"))
            return context.getString(ThemeJapan.nameIds[index]);
        else
            if ("live.free.tv".contains("_tw"))
            return context.getString(ClassicThemeSet.titleIds[index]);
        else
            return context.getString(RegionalThemeSet.titleIds[index]);
    }

    /**
     * Resolves attr to the colour resource the current theme assigns it, then loads that colour;
     * for example getBarBackgroundColor passes R.attr.barBackgroundColor.
     */
    public static int getAttrColor(Context context, int attr)
    {
        return ContextCompat.getColor(context, AppUtils.resolveThemeAttrId(context, attr));
    }

    public static int getBarBackgroundColor(Context context)
    {
        return getAttrColor(context, R.attr.barBackgroundColor);
    }

    public static int getBarBackgroundColorPressed(Context context)
    {
        return getAttrColor(context, R.attr.barBackgroundColorPressed);
    }

    public static int getBarTextColorSecondary(Context context)
    {
        return getAttrColor(context, R.attr.barTextColorSecondary);
    }

    public static int getBarTextColorPrimary(Context context)
    {
        return getAttrColor(context, R.attr.barTextColorPrimary);
    }

    public static int getThemeColor(int index, Context context, boolean darkIcon)
    {
        return context.getResources().getColor(getProvider().getTabTextColor(index, context, darkIcon));
    }

    public static int getThemeColorPrimary(Context context)
    {
        return getAttrColor(context, R.attr.themeColorPrimary);
    }

    public static boolean isPremium(int themeIndex)
    {
        if ("live.free.tv".contains("_jp"))
            return ThemeJapan.premiumFlags[themeIndex];
        else
            if ("live.free.tv".contains("_tw"))
            return ClassicThemeSet.darkFlags[themeIndex];
        else
            return RegionalThemeSet.darkFlags[themeIndex];
    }

    public static int getTitleRes(int themeIndex)
    {
        if ("live.free.tv".contains("_jp"))
            return ThemeJapan.titleIds[themeIndex];
        else
            if ("live.free.tv".contains("_tw"))
            return ClassicThemeSet.titleIds[themeIndex];
        else
            return RegionalThemeSet.titleIds[themeIndex];
    }

    /**
     * Dark themes build icons in code: tabs in the MainPage's customIconTabIds use the app's tab
     * icon, others use the icon named by the tab's saved "icon" setting or, if that is absent or
     * empty, the source's default material icon, tinted with the tab text colour for the highlight
     * state. Other themes load a drawable resource from the source by theme and tab id. The
     * context must be a MainPage.
     */
    public static Drawable getThemeIcon(int tabId, Context context, int theme, boolean highlight)
    {
        final String currentTabName = AppUtils.getTabName(tabId);
        final JSONObject tabSetting = TabSettings.loadTabSettings(context).optJSONObject(currentTabName);

        ThemeSource provider = getProvider();

        if (provider.isDarkTheme(theme))
        {
            if (((MainPage)context).customIconTabIds.contains(tabId))
                return AppUtils.getTabIcon(context, currentTabName);
            else
            {
                GoogleMaterial.Icon icon = tabSetting == null || tabSetting.optString("icon").isEmpty() ?
                                    provider.getTabMaterialIcon(tabId) :
                                    (GoogleMaterial.Icon) new GoogleMaterial().getIcon(tabSetting.optString("icon"));

                return new com.mikepenz.iconics.IconicsDrawable(context)
                        .icon(icon)
                        .color(context.getResources().getColor(provider.getTabTextColor(theme, context, highlight)));
            }
        }
        else
            return ContextCompat.getDrawable(context, provider.getTabIcon(theme, tabId));
    }

    /**
     * Selected text uses barTextColorSelected, otherwise barTextColorSecondary.
     */
    public static int getTextColor(Context context, boolean selected)
    {
        return getAttrColor(context, selected ? R.attr.barTextColorSelected : R.attr.barTextColorSecondary);
    }
}
