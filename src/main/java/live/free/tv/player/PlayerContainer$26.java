package live.free.tv.player;

import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.util.AppUtils;

import org.json.JSONObject;

/**
 * Same mute toggle as the other listener, bound to a different view.
 */
public final class PlayerContainer$26 implements View.OnClickListener {
    final PlayerContainer container;

    public PlayerContainer$26(final PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // Set flag means mute now; clear flag means unmute.
        if (this.container.fullscreenRequested) {
            AppUtils.applyIconState(this.container.fullscreenIcon, GoogleMaterial.Icon.gmd_volume_off);
            this.container.sendPlayerCommand("mutePlayer", (JSONObject) null);
        } else {
            AppUtils.applyIconState(this.container.fullscreenIcon, GoogleMaterial.Icon.gmd_volume_up);
            this.container.sendPlayerCommand("unMutePlayer", (JSONObject) null);
        }

        // Flipping afterwards makes the next click send the opposite command.
        PlayerContainer target = this.container;
        target.fullscreenRequested = !target.fullscreenRequested;
    }
}
