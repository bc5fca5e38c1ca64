package live.free.tv.player;

import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.util.AppUtils;

import org.json.JSONObject;

/**
 * Toggles player mute; fullscreenRequested serves as the mute flag here despite its name.
 */
public final class PlayerContainer$25 implements View.OnClickListener {
    final PlayerContainer container;

    public PlayerContainer$25(final PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // When the flag is set the player is muted; the icon shows the new state.
        if (this.container.fullscreenRequested) {
            AppUtils.applyIconState(this.container.fullscreenIcon, GoogleMaterial.Icon.gmd_volume_off);
            this.container.sendPlayerCommand("mutePlayer", (JSONObject) null);
        } else {
            AppUtils.applyIconState(this.container.fullscreenIcon, GoogleMaterial.Icon.gmd_volume_up);
            this.container.sendPlayerCommand("unMutePlayer", (JSONObject) null);
        }

        // The flag flips after the command so the next click sends the opposite command.
        PlayerContainer target = this.container;
        target.fullscreenRequested = !target.fullscreenRequested;
    }
}
