package live.free.tv.player;

import org.json.JSONObject;

/**
 * After a drag ends, jumps back to the simulated live position if one exists.
 */
public final class PlayerContainer$12 implements PlayerView.DragListener {
    final PlayerContainer container;

    public PlayerContainer$12(PlayerContainer container) {
        this.container = container;
    }

    @Override
    public final void onDragEnd() {
        int startTime = this.container.getFakeLiveEpisodeStartTime();
        // A negative start time means no simulated live position, so no seek is sent.
        if (startTime >= 0) {
            try {
                JSONObject params = new JSONObject();
                params.put("time", startTime);
                this.container.sendPlayerCommand("seekTo", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
