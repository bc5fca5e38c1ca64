/*
 * Index-2 tab holding a SettingsFragment; enabled stays at its false default.
 */
package live.free.tv.tabs;

import live.free.tv.fragments.SettingsFragment;

public final class SettingsTab extends BaseTab {
    public SettingsTab() {
        tabIndex = 2;
        fragment = new SettingsFragment();
    }
}
