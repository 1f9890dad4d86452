/*
 * Receives the launch intent and sends the user on: a renewal page, camera settings screens, a
 * public camera player opened from a link, or a camera player opened from a notification. onCreate
 * picks one branch from the intent's extras, action and data. Link handling goes from routeUri to
 * handlePublicCameraUri to fetchPublicCameraInfo, whose result reaches a PublicCameraCallback that
 * launches the player. Notification handling goes from loadCamera to onRosterUpdated, which either
 * opens MainActivity and the player, or shows a retry dialog that calls loadCamera again. Most
 * branches call finish once they have started the next screen.
 */
package com.zentarix.client.features.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.PlayerLauncher;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import camera.CameraId;
import camerasettings.CameraSettingsScreen;
import locator.ServiceLocator;
import logging.Logger;
import app.subscription.SubscriptionRenewKt;

import java.util.List;

import kotlin.text.StringsKt;

public class RouteController extends BaseActivity {
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final CamerasProvider camerasProvider = ServiceLocator.get(CamerasProvider.class);

    /** The current camera's context, which the player opens with. */
    private CameraContextProvider getSharedSettings() {
        return ServiceLocator.get(CameraContextProvider.class);
    }

    /**
     * Subscribes to the server roster. Each status change is forwarded to onRosterUpdated together
     * with the ids captured here, so a retry only has to call this again.
     */
    private void loadCamera(int cameraId, String serverId) {
        camerasProvider.subscribeServers((call, status, roster, err) -> onRosterUpdated(serverId, cameraId, call, status, roster, err));
    }

    /**
     * Empty override: calling this on the routing activity does nothing.
     */
    @Override
    public void syncUsageTime() {
    }

    /**
     * Builds the intent that onCreate's notification branch reads through the keys "cid", "sid"
     * and "startedFromNotification". For the two recording types it also adds "expiration_url_id",
     * which onCreate checks first, so such intents open the renewal page instead of a camera. For
     * example, type 16 stores "camera-tariff-expiration-complete" and type 15 stores
     * "camera-tariff-expiration-coming".
     */
    public static Intent createEventIntent(Context context, CameraEvent cameraEvent) {
        Intent intent = new Intent(context, RouteController.class)
                .putExtra("cid", cameraEvent.getCameraId())
                .putExtra("sid", cameraEvent.getServerId())
                .putExtra("startedFromNotification", true);
        int type = cameraEvent.getType();
        if (type == CameraEvent.RECORDINGS_NOT_PLAYING || type == CameraEvent.RECORDINGS_PLAYING) {
            intent.putExtra("expiration_url_id", type == CameraEvent.RECORDINGS_PLAYING ? "camera-tariff-expiration-complete" : "camera-tariff-expiration-coming");
        }
        return intent;
    }

    /**
     * Retries with the same ids. The dialog is built with cancelable(false), so this button and
     * cancel are its only ways out.
     */
    private void onRetryClicked(int cameraId, String serverId, MaterialDialog dialog, DialogAction action) {
        loadCamera(cameraId, serverId);
    }

    private void onCancelClicked(MaterialDialog dialog, DialogAction action) {
        finish();
    }

    /**
     * Only the SUCCEEDED and FAILED statuses act; any other status from the subscription is
     * ignored. On success, MainActivity is started with CLEAR_TOP before the player, so the player
     * opens above the main screen. The activity then finishes whether or not the camera was found.
     */
    private void onRosterUpdated(final String serverId, final int cameraId, NetworkCall call, CallStatusListener.CallStatus status, List roster, NetworkError err) {
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The camera is looked up in the refreshed roster by the full id built from the server
            // and camera ids.
            if (camerasProvider.getApi4Camera(CameraId.fullId(serverId, cameraId)) != null) {
                new PlayerLauncher("RouteController, started from push", camerasProvider, ServiceLocator.get(CameraContextProvider.class))
                        .withServer(serverId, cameraId)
                        .start(this);
            } else {
                logger.warn("updated roster after push, but camera is not here");
            }
            finish();
        } else if (status == CallStatusListener.CallStatus.FAILED) {
            new MaterialDialog.Builder(this).
                    content(com.extcam.cameraviewer.R.string.errNetwUnavailable).
                    positiveText(com.extcam.cameraviewer.R.string.vEvents_errBtnRetry).
                    onPositive((dialog, action) -> onRetryClicked(cameraId, serverId, dialog, action)).
                    negativeText(com.extcam.cameraviewer.R.string.cancel).
                    onNegative((dialog, action) -> onCancelClicked(dialog, action)).
                    cancelable(false).
                    build().show();
        }
    }

    /**
     * Carries the result of fetchPublicCameraInfo: for a finished request, exactly one of these
     * methods is called.
     */
    interface PublicCameraCallback {
        void onPublicCameraReady(String serverId, int cameraId, PublicCameraInfo info);

        void onPublicCameraFailed();
    }

    /**
     * Expects camera_id as "<serverId>:<cameraId>". For example "abc:5" gives server "abc" and
     * camera 5. "abc", "abc:5:6" or "abc:x" leave idParsed false, and so does a server part
     * rejected by StringsKt.isBlank.
     */
    private void handlePublicCameraUri(final Uri uri) {
        logger.debug("App scheme uri: " + uri.toString());

        String cameraIdParam = uri.getQueryParameter("camera_id");
        String serverId = null;
        int cameraId = 0;
        boolean idParsed = false;
        if (cameraIdParam == null) {
            logger.debug("Required parameter: camera_id");
        } else {
            // split drops trailing empty strings, so "abc:5:" still yields two parts and parses as
            // server "abc", camera 5. ":5" yields an empty server and is rejected.
            String idsString[] = cameraIdParam.split(":");
            try {
                if (idsString.length == 2) {
                    serverId = idsString[0];
                    cameraId = Integer.parseInt(idsString[1]);
                    idParsed = serverId != null && !StringsKt.isBlank(serverId);
                }
            } catch (NumberFormatException ignored) {
            }
            // A missing camera_id skips this log but still leaves idParsed false, so it reaches
            // the failure path below.
            if (!idParsed) {
                logger.debug("Public camera, malformed uri: " + uri);
            }
        }

        // The anonymous callback captures uri, both for logging and for the error player, which
        // receives the raw link.
        final PublicCameraCallback callback = new PublicCameraCallback() {
            private void startPlayer(String serverId, int cameraId, PublicCameraInfo info) {
                logger.debug("RESTART PLAYER Uri Public camera, start play: " + info.getCameraName());
                // Finishes before launching, and overridePendingTransition(0, 0) suppresses the
                // close animation, so only the player appears.
                finish();
                overridePendingTransition(0, 0);
                new PlayerLauncher("RouteController - playCamera()", getCameraMapHolder(), getSharedSettings())
                        .withServer(serverId, cameraId)
                        .withCameraInfo(info)
                        .start(RouteController.this);
                logger.debug("RESTART PLAYER Uri handled: " + uri);
            }

            @Override
            public void onPublicCameraReady(String serverId, int cameraId, PublicCameraInfo info) {
                logger.debug("RESTART PLAYER play public video: " + uri);
                startPlayer(serverId, cameraId, info);
            }

            @Override
            public void onPublicCameraFailed() {
                logger.error("Public camera request failed, start player activity with error message");
                overridePendingTransition(0, 0);
                finish();
                new PlayerLauncher("RouteController - openPlayerWithError()", getCameraMapHolder(), getSharedSettings())
                        .withPublicUrl(uri.toString())
                        .start(RouteController.this);
                logger.debug("Uri handled: " + uri);
            }
        };

        // Only a parsed id triggers a network request; anything else fails right away without one.
        if (idParsed) {
            logger.debug("Public camera, request additional info for " + cameraIdParam);
            fetchPublicCameraInfo(serverId, cameraId, callback);
        } else {
            logger.debug("Public camera, malformed uri:  " + cameraIdParam);
            callback.onPublicCameraFailed();
        }
    }

    /**
     * Builds the short id string from CameraId.of and enqueues the public camera request. The
     * listener turns SUCCEEDED into onPublicCameraReady and FAILED into onPublicCameraFailed;
     * other statuses are ignored, so the callback fires only on a final outcome.
     */
    private void fetchPublicCameraInfo(final String serverId, final int cameraId, final PublicCameraCallback callback) {
        String shortCameraId = CameraId.of(serverId, cameraId).toString();
        NetworkSdkLookupKt.getNetworkSdk(this).getApi4Service().getPublicCameraInfo(shortCameraId)
                .enqueue(new CallStatusListener<PublicCameraInfo>() {
                    @Override
                    public void onChanged(NetworkCall<PublicCameraInfo> call, CallStatusListener.CallStatus status, PublicCameraInfo publicCameraInfo, NetworkError networkError) {
                        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                            logger.debug("Received info: name " + publicCameraInfo.getCameraName());
                            callback.onPublicCameraReady(serverId, cameraId, publicCameraInfo);
                        } else if (status == CallStatusListener.CallStatus.FAILED) {
                            logger.error("Public camera request failed: " + networkError);
                            callback.onPublicCameraFailed();
                        }
                    }
                });
    }

    private void routeUri(final Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            logger.error("Empty scheme: " + uri);
            return;
        }

        final boolean isZentarixScheme = scheme.equalsIgnoreCase("zentarix");

        if (isZentarixScheme) {
            if (uri.getHost().equals("play-public-video")) {
                handlePublicCameraUri(uri);
                return;
            } else {
                logger.error("Unexpected uri: " + uri);
            }
        } else {
            if (uri.getHost().equals("extcam.com") && uri.getPath().equals("/play-public-video/")) {
                handlePublicCameraUri(uri);
                return;
            } else {
                logger.error("Unexpected uri: " + uri);
            }
        }
    }

    /**
     * The checks run in a fixed order: renewal extra, settings action, data uri, notification
     * flag, and otherwise a silent finish. An intent matching several of them takes the first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        // This is tested first, so an event intent from createEventIntent that carries this extra
        // never reaches the notification branch.
        if (startIntent.hasExtra("expiration_url_id")) {
            SubscriptionRenewKt.openRenewalPage(this);
            finish();
            return;
        }

        if ("open_camera_settings_screen".equals(startIntent.getAction())) {
            CameraSettingsScreen settingsScreen = (CameraSettingsScreen) startIntent.getSerializableExtra("camera_settings_screen");
            String globalCameraId = startIntent.getStringExtra("camera_id");
            // Without a camera id there is nothing to configure, so the activity closes with no
            // animation.
            if (globalCameraId == null) {
                overridePendingTransition(0, 0);
                finish();
                return;
            } else {
                // Selects the camera in the shared context before any settings screen is started.
                getSharedSettings().setCameraById(globalCameraId);
                Intent mainMenu = new Intent(this, MainActivity.class);
                mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The activities are started in sequence, which stacks them as main, then
                // settings, then the optional video configuration. Back navigation then walks down
                // that stack.
                startActivity(mainMenu);
                startActivity(new Intent(this, CameraSettingsController.class));

                if (settingsScreen == CameraSettingsScreen.VIDEO) {
                    startActivity(new Intent(this, VideoConfigurationActivity.class));
                }

                finish();
                return;
            }
        }

        // If activity starts with url intent
        Uri uri;
        if ((uri = startIntent.getData()) != null) {
            logger.debug("Got uri: " + uri);
            // Shows the route layout while the link is resolved asynchronously.
            setContentView(com.extcam.cameraviewer.R.layout.route);
            routeUri(uri);
            // else was started either from notification or erroneous intent.
        } else if (startIntent.getBooleanExtra("startedFromNotification", false)) {
            logger.debug("started from notification");
            // The default -1 marks a missing "cid" extra, and the check below relies on it.
            int camId = startIntent.getIntExtra("cid", -1);
            String serverId = startIntent.getStringExtra("sid");
            logger.debug("camId = " + camId + " serverId = " + serverId);
            if (camId == -1 || serverId == null) {
                logger.debug("camId or serverId is null, aborting");
                Intent mainMenu = new Intent(this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing main screen forward
                // instead of stacking a new one.
                mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainMenu);
                finish();
                return;
            }
            setContentView(com.extcam.cameraviewer.R.layout.route);
            loadCamera(camId, serverId);
        } else {
            // No data and no notification flag: nothing to route, so the activity closes without
            // animation.
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
