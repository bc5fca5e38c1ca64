/*
 * Index-9 tab holding a PersonalFragment. Each selection, after the base flow, refreshes points
 * from the server when virtual currency is enabled.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.PersonalFragment;
import live.free.tv.util.AppPrefs;

public final class PersonalTab extends BaseTab {
    public PersonalTab() {
        tabIndex = 9;
        fragment = new PersonalFragment();
        enabled = true;
    }

    /**
     * Reads the "enable" flag from the virtual currency settings. A missing flag reads as false,
     * so no refresh happens. context must already be set.
     */
    public final void refreshPersonal() {
        if (AppPrefs.getVirtualCurrencySettings(context).optBoolean("enable")) {
            ((PersonalFragment) fragment).refreshPointsFromServer();
        }
    }

    @Override
    public final void onTabSelected(String clickFrom, String source) {
        super.onTabSelected(clickFrom, source);
        refreshPersonal();
    }
}
