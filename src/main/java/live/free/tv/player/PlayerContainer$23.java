package live.free.tv.player;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.classes.PermissionUtils;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

/**
 * Maps player gestures to seek, brightness and volume; each original value is captured once per
 * gesture and cleared on release.
 */
public final class PlayerContainer$23 implements PlayerView.PlayerGestureListener {
    // -1 none, 0 seeking, 1 brightness, 2 volume
    private int gestureMode;
    private int maxVolume;
    private int maxBrightness;
    private int originProgress;
    private int originalVolume;
    private int originalBrightness;
    private int updatedProgress;
    private AppCompatBaseDialog permissionDialog;
    final PlayerContainer container;

    public PlayerContainer$23(PlayerContainer container) {
        this.container = container;
        // 15 and 255 are starting values; maxVolume is replaced by the stream maximum on each
        // volume scroll.
        this.maxVolume = 15;
        this.maxBrightness = 255;
        // -1 marks "not yet captured for this gesture".
        this.originProgress = -1;
        this.originalVolume = -1;
        this.originalBrightness = -1;
        this.gestureMode = -1;
    }

    @Override
    public final void onSingleTap() {
        this.gestureMode = -1;
        // A tap also snaps a simulated live stream back to its live position.
        int startTime = this.container.getFakeLiveEpisodeStartTime();
        if (startTime >= 0) {
            try {
                JSONObject params = new JSONObject();
                params.put("time", startTime);
                this.container.sendPlayerCommand("seekTo", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In fullscreen with hidden controls, the first tap only reveals the controls and does not
        // toggle playback.
        if (this.container.isLandscapeFullscreen() && !this.container.hasToolbarVisible()) {
            this.container.showControls();
            PlayerContainer.resetAutoHide(this.container);
            return;
        }

        // Player types 0, 4 and 5 are excluded from tap-to-pause.
        if (this.container.playerType != 0 && this.container.playerType != 4 && this.container.playerType != 5) {
            if (this.container.playing) {
                this.container.pausePlayback();
            } else {
                this.container.resumePlayback();
            }
        }
    }

    @Override
    public final void onLeftSideScroll(float delta) {
        this.gestureMode = 1;
        // While the permission dialog is open, further scrolls are ignored so it is not created
        // again.
        AppCompatBaseDialog dialog = this.permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Changing system brightness needs write-settings permission; without it nothing is
        // changed.
        if (!PermissionUtils.canWriteSettings(this.container.context)) {
            if (AppPreferences.getBrightnessPermissionDialog(this.container.context)) {
                this.permissionDialog = DialogFactory.createBrightnessPermissionDialog(this.container.context);
                this.permissionDialog.show();
            }
            return;
        }

        try {
            ContentResolver resolver = this.container.context.getContentResolver();
            // Brightness is read once per gesture so delta stays relative to where the drag began.
            if (this.originalBrightness == -1) {
                this.originalBrightness = Settings.System.getInt(resolver, "screen_brightness");
            }

            // Example: original 128 of 255, delta 0.2 gives ratio about 0.30 and brightness 77;
            // the result is clamped to 0..1.
            float ratio = Math.min(Math.max((float) this.originalBrightness / (float) this.maxBrightness - delta, 0.0F), 1.0F);
            int brightness = Math.round((float) this.maxBrightness * ratio);
            // Mode 0 is manual; automatic brightness would override the written value.
            Settings.System.putInt(resolver, "screen_brightness_mode", 0);
            Settings.System.putInt(resolver, "screen_brightness", brightness);
            (new StringBuilder()).append("originalBrightness: ").append(this.originalBrightness).append(", updatedBrightness: ").append(brightness);
            String percentText = Math.round(ratio * 100.0F) + "%";
            AppUtils.applyIconState(this.container.mControlImageView, GoogleMaterial.Icon.gmd_wb_sunny);
            this.container.mControlImageView.setPadding(0, 0, 0, AppUtils.dpToPx(this.container.context, 3));
            this.container.mControlTextView.setText(percentText);
            this.container.mControlRelativeLayout.setVisibility(View.VISIBLE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRightSideScroll(float delta) {
        this.gestureMode = 2;
        AudioManager audioManager = (AudioManager) this.container.context.getSystemService(Context.AUDIO_SERVICE);
        // The max is read on every scroll so the ratio uses the device's real stream range.
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (this.originalVolume == -1) {
            this.originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // Example: volume 6 of 15, delta -0.2 gives ratio 0.6 and volume 9.
        float ratio = Math.min(Math.max((float) this.originalVolume / (float) this.maxVolume - delta, 0.0F), 1.0F);
        int volume = Math.round((float) this.maxVolume * ratio);
        // Flag 0 changes volume without the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        (new StringBuilder()).append("originalVolume: ").append(this.originalVolume).append(", updatedVolume: ").append(volume);
        String percentText = Math.round(ratio * 100.0F) + "%";
        AppUtils.applyIconState(this.container.mControlImageView, GoogleMaterial.Icon.gmd_volume_up);
        this.container.mControlImageView.setPadding(AppUtils.dpToPx(this.container.context, 3), 0, AppUtils.dpToPx(this.container.context, 3), 0);
        this.container.mControlTextView.setText(percentText);
        this.container.mControlRelativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onHorizontalScroll(float delta) {
        if (this.container.playingChannel != null && this.container.playingEpisode != null) {
            // A cached id of "live" marks a live episode; without a cached id the channel's live
            // flag decides.
            boolean isLive = this.container.playingEpisode.cachedId == null
                    ? this.container.playingChannel.isLiveNow()
                    : this.container.playingEpisode.cachedId.equals("live");
            // Live content and channels with bit 2 of playingOrder set cannot be scrubbed.
            if (AppUtils.isBit2Set(this.container.playingChannel.playingOrder) || isLive) {
                return;
            }

            this.gestureMode = 0;
            if (this.container.playing) {
                this.container.pausePlayback();
            }

            // Periodic time updates stop during scrubbing so they do not overwrite the dragged
            // seek bar position.
            this.container.timeHandler.removeCallbacks(this.container.timeUpdateRunnable);
            if (this.originProgress == -1) {
                this.originProgress = this.container.currentTime;
            }

            // delta is a fraction of duration; example: at 100 s of 600 s, delta 0.1 gives 160 s,
            // clamped to 0..duration.
            this.updatedProgress = Math.round((float) this.originProgress + delta * (float) this.container.duration);
            this.updatedProgress = Math.max(this.updatedProgress, 0);
            this.updatedProgress = Math.min(this.updatedProgress, this.container.duration);
            this.container.mTimeSeekBar.setProgress(this.updatedProgress);
            (new StringBuilder()).append("originProgress: ").append(this.originProgress).append(", updatedProgress: ").append(this.updatedProgress);
            String timeText = AppUtils.formatDuration(this.updatedProgress);
            // Equal positions show the rewind icon.
            if (this.updatedProgress > this.originProgress) {
                AppUtils.applyIconState(this.container.mControlImageView, GoogleMaterial.Icon.gmd_fast_forward);
                this.container.mControlImageView.setPadding(AppUtils.dpToPx(this.container.context, 3), 0, 0, 0);
            } else {
                AppUtils.applyIconState(this.container.mControlImageView, GoogleMaterial.Icon.gmd_fast_rewind);
                this.container.mControlImageView.setPadding(0, 0, AppUtils.dpToPx(this.container.context, 3), 0);
            }

            this.container.mControlTextView.setText(timeText);
            this.container.mControlRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTouchRelease() {
        // Only a seek gesture sends a command on release; brightness and volume were applied
        // during the scroll.
        if (this.gestureMode == 0) {
            try {
                JSONObject params = new JSONObject();
                params.put("time", this.updatedProgress);
                this.container.sendPlayerCommand("seekTo", params);
                this.container.resumePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // currentTime is set directly so the restarted timer continues from the target instead
            // of the old position.
            this.container.currentTime = this.updatedProgress;
            PlayerContainer.onSeekFinished(this.container);
            this.container.timeHandler.post(this.container.timeUpdateRunnable);
        }

        // Clearing the captured values makes the next gesture read fresh originals.
        this.originProgress = -1;
        this.originalVolume = -1;
        this.originalBrightness = -1;
        this.gestureMode = -1;
        this.container.mControlRelativeLayout.setVisibility(View.GONE);
    }
}
