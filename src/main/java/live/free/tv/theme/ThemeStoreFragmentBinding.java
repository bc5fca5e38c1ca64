package live.free.tv.theme;

import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * Looks up the two fragment views by id in the source and assigns them to the target fields. The
 * quoted names identify the fields when a lookup fails.
 */
public final class ThemeStoreFragmentBinding<T extends ThemeStoreFragment> implements Unbinder
{
	protected T target;

	public ThemeStoreFragmentBinding(T target, butterknife.a.a_2 source, Object data)
	{
		this.target = target;

		target.mFragmentThemeStoreRelativeLayout = source.b(data, R.id.fragment_theme_store_rl, "field 'mFragmentThemeStoreRelativeLayout'", RelativeLayout.class);
		target.mListView = source.b(data, R.id.fragment_theme_store_lv, "field 'mListView'", ListView.class);
	}
}
