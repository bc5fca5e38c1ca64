/*
 * Looks up the store fragment's root layout and list view and assigns them to the target's fields
 * when constructed; unbind nulls those fields again and can run only once.
 */
package live.free.tv.theme;

import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class ThemeStoreFragmentBinding<T extends ThemeStoreFragment> implements Unbinder
{
	protected T target;

	public ThemeStoreFragmentBinding(T target, Finder source, Object data)
	{
		this.target = target;

		target.mFragmentThemeStoreRelativeLayout = source.findRequiredViewAsType(data, R.id.fragment_theme_store_rl, "field 'mFragmentThemeStoreRelativeLayout'", RelativeLayout.class);
		target.mListView = source.findRequiredViewAsType(data, R.id.fragment_theme_store_lv, "field 'mListView'", ListView.class);
	}

	@Override
	public void unbind()
	{
		T target = this.target;
		// target is cleared at the end of unbind, so a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mFragmentThemeStoreRelativeLayout = null;
		target.mListView = null;

		this.target = null;
	}
}
