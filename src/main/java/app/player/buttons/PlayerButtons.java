/*
 * Maps a player button's feature to the drawable and string resource ids shown for it. icon and
 * label are the public entry points, and each delegates to one switch. Both switches cover the
 * same four features.
 */
package app.player.buttons;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.player.PlayerButtonAdapter;

import kotlin.NoWhenBranchMatchedException;

public final class PlayerButtons {

    /**
     * Возвращает ресурс иконки для указанной кнопки плеера.
     */
    public static int icon(PlayerButtonAdapter.ButtonState state) {
        return iconFor(state);
    }

    /**
     * Возвращает ресурс подписи для указанной кнопки плеера.
     */
    public static int label(PlayerButtonAdapter.ButtonState state) {
        return labelFor(state);
    }

    private static int iconFor(PlayerButtonAdapter.ButtonState state) {
        // A null feature makes the switch throw NullPointerException. Any feature other than
        // Snapshot, PTZ, PTT and Events falls to default and throws NoWhenBranchMatchedException,
        // and labelFor behaves the same way.
        switch (state.getFeature()) {
            case Snapshot:
                return R.drawable.ic_camera;
            case PTZ:
                return R.drawable.ic_ptz;
            case PTT:
                return R.drawable.ic_microphone;
            case Events:
                return R.drawable.ic_bell;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private static int labelFor(PlayerButtonAdapter.ButtonState state) {
        switch (state.getFeature()) {
            case Snapshot:
                return R.string.vPlayer_btnSnapshot;
            case PTZ:
                return R.string.vPlayer_btnPtz;
            case PTT:
                return R.string.vPlayer_btnPushToTalk;
            case Events:
                return R.string.vPlayer_btnEvents;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
