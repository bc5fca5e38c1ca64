/*
 * Fragment that builds the theme store list. It inflates its layout, binds views with ButterKnife
 * and makes one ThemeItem per index from 0 up to ThemeUtils.getCount(). A row counts as owned when
 * it is the current theme or its style key appears in the points info's appTheme array. The list
 * goes to a ThemeListAdapter, and the binding is released in onDestroyView.
 */
package live.free.tv.theme;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.util.AppPrefs;

/**
 * The theme store: one row per theme in the set's display order, with buy, apply and preview.
 */
public class ThemeStoreFragment extends ActionFragment {

    @BindView(R.id.fragment_theme_store_rl)
    RelativeLayout mFragmentThemeStoreRelativeLayout;

    @BindView(R.id.fragment_theme_store_lv)
    ListView mListView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_store, container, false);
        // Must run before mListView is used below; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        Context context = getActivity();

        // A theme is owned when it is the one in use or the points info lists it as bought.
        int currentTheme = AppPrefs.getThemeId(context);
        JSONObject pointsInfo = AppPrefs.getPointsInfo(context);
        // optJSONArray gives null when appTheme is missing or not an array; then only the current
        // theme counts as owned.
        JSONArray ownedThemes = pointsInfo.optJSONArray("appTheme");
        List<ThemeItem> items = new ArrayList<>();
        for (int i = 0; i < ThemeUtils.getCount(); i++) {
            ThemeItem item = new ThemeItem(context, i, i == currentTheme);
            if (ownedThemes != null) {
                // No break: a repeated key only sets owned true again, e.g. ["k","k"] still marks
                // one row.
                for (int j = 0; j < ownedThemes.length(); j++) {
                    if (ownedThemes.optString(j).equals(item.style.key)) {
                        item.owned = true;
                    }
                }
            }
            items.add(item);
        }
        mListView.setAdapter(new ThemeListAdapter(context, items));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Nulling makes a second onDestroyView skip the unbind.
            unbinder = null;
        }
    }
}
