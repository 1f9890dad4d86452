/*
 * Builder that collects player options in mutable fields and turns them into one Intent in start.
 * The with methods only record values and return the same instance for chaining, and nothing
 * happens until start is called. start then selects the camera in the shared camera context,
 * optionally attaches public camera info and a new name, and launches PlayerController. A public
 * URL takes precedence over the camera id and skips every camera context step.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import camera.CameraId;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;

import kotlin.Pair;

/**
 * Opens the player for one camera: the camera becomes the current camera context and the options
 * travel as the extras that PlayerController reads ("time", "range", "highlighted_range",
 * "kCanShowCamerasOnFinish", "publicCameraError"/"publicCameraUrl", "player-caller").
 */
public class PlayerLauncher {

    /**
     * Sent as the player-caller extra, and also used as the key when fetching the camera context
     * that receives cameraInfo.
     */
    private final String caller;
    private final CamerasProvider camerasProvider;
    private final CameraContextProvider cameraContextProvider;
    private String cameraId;
    private long time;
    private long range;
    private Pair<Long, Long> highlightedRange;
    private PublicCameraInfo cameraInfo;
    private String cameraName;
    private String publicUrl;
    /**
     * Defaults to true, so the cameras list is allowed on finish unless disableCamerasOnFinish is
     * called.
     */
    private boolean canShowCamerasOnFinish = true;
    private boolean noAnimation;

    public PlayerLauncher(String caller, CamerasProvider camerasProvider, CameraContextProvider cameraContextProvider) {
        this.caller = caller;
        this.camerasProvider = camerasProvider;
        this.cameraContextProvider = cameraContextProvider;
    }

    /** The full "serverId:number" camera id. */
    public PlayerLauncher withCameraId(String cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public PlayerLauncher withServer(String serverId, int cameraId) {
        // CameraId.key composes the full id from the server and the number, so this equals
        // withCameraId with that key.
        return withCameraId(CameraId.key(serverId, cameraId));
    }

    /** Opens the archive at time (ms); 0 stays live. */
    public PlayerLauncher withTime(long time) {
        return withTime(time, null);
    }

    /** range (ms) may be null for none. */
    public PlayerLauncher withTime(long time, Long range) {
        this.time = time;
        // A null range becomes 0, so withTime(t) sends range 0 alongside time t.
        this.range = range == null ? 0L : range;
        return this;
    }

    public PlayerLauncher withHighlightedRange(long time) {
        // A single moment is expressed as a range whose start and end are equal, e.g. 5000 gives
        // (5000, 5000).
        return withHighlightedRange(time, time);
    }

    public PlayerLauncher withHighlightedRange(long start, long end) {
        this.highlightedRange = new Pair<>(start, end);
        return this;
    }

    /** Public camera: the info the player shows instead of a roster camera. */
    public PlayerLauncher withCameraInfo(PublicCameraInfo info) {
        this.cameraInfo = info;
        return this;
    }

    /** New names after a rename; the camera's name is applied to the in-memory roster. */
    public PlayerLauncher withNames(String serverName, String cameraName) {
        this.cameraName = cameraName;
        return this;
    }

    /** A public camera link that failed: the player shows the error for it. */
    public PlayerLauncher withPublicUrl(String url) {
        this.publicUrl = url;
        return this;
    }

    public PlayerLauncher withNoAnimation() {
        this.noAnimation = true;
        return this;
    }

    /** Leaving the player doesn't open the cameras list. */
    public PlayerLauncher disableCamerasOnFinish() {
        this.canShowCamerasOnFinish = false;
        return this;
    }

    /** False when no camera is given (and no public link), so nothing is started. */
    public boolean start(Context context) {
        Intent intent = new Intent(context, PlayerController.class);
        intent.putExtra("player-caller", caller);
        // This branch never checks the camera id, so a failing public link starts the player even
        // when no camera was set.
        if (publicUrl != null) {
            intent.putExtra("publicCameraError", true);
            intent.putExtra("publicCameraUrl", publicUrl);
        } else {
            if (cameraId == null) {
                return false;
            }
            // The camera is made current before its context is fetched, so setCameraInfo below
            // lands on this camera's context.
            cameraContextProvider.setCameraById(cameraId);
            if (cameraInfo != null) {
                cameraContextProvider.getCameraContext(caller).setCameraInfo(cameraInfo);
            }
            if (cameraName != null) {
                camerasProvider.cameraUpdater(cameraId).setName(cameraName);
            }
        }
        // range travels only with a non-zero time, so withTime(0, 60000L) sends neither time nor
        // range.
        if (time != 0L) {
            intent.putExtra("time", time);
            intent.putExtra("range", range);
        }
        if (highlightedRange != null) {
            intent.putExtra("highlighted_range", highlightedRange);
        }
        intent.putExtra("kCanShowCamerasOnFinish", canShowCamerasOnFinish);
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
