/*
 * Drives the attachment of one camera in two stages. First an AttachmentTokenTracker polls the
 * attachment token; when it reports the server attached, startRoster replaces it with a
 * CamerasInRosterTracker that waits for the camera to appear in that server's roster. Tracker
 * callbacks become AttachState changes and AttachmentListener calls, and timeouts, errors and
 * completion are logged as critical events tagged with the connection method. release() stops
 * whichever tracker is running.
 */
package app.camera.attach;

import analytics.AppEvent;
import analytics.CriticalEventLogger;
import analytics.CriticalFuncEvent;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;

import kotlin.Lazy;
import locator.ServiceLocator;
import logging.Logger;

/**
 * Attaches camera to account
 */
public class CameraAttachment implements AttachmentTokenTracker.TokenListener, CamerasInRosterTracker.RosterListener {

    public enum AttachState {
        Unknown,
        TokenNotUsed,
        TokenAttached,
        Complete,
        Timeout,
        Error
    }

    private final Logger log = ServiceLocator.get(Logger.class);
    private final AttachmentListener listener;
    private final CamerasProvider camerasProvider;
    private AttachmentTokenTracker tokenTracker;
    private CamerasInRosterTracker roster;
    private CameraModel cameraModel;
    private CameraVendor cameraVendor;
    private AppEvent connectionMethod;
    private Lazy<CriticalEventLogger> eventBus = ServiceLocator.lazy(CriticalEventLogger.class);

    public CameraAttachment(final String attachmentToken,
            final AttachmentListener listener,
            final CamerasProvider camerasProvider,
            final AttachmentMethodType method,
            final CameraVendor cameraVendor,
            final CameraModel cameraModel
    ) {
        this.cameraModel = cameraModel;
        this.cameraVendor = cameraVendor;
        this.listener = listener;
        // Unknown is reported before the token tracker is built, since the tracker's constructor
        // already sends the first status request.
        listener.onStateChanged(AttachState.Unknown);
        tokenTracker = new AttachmentTokenTracker(attachmentToken, this);
        this.camerasProvider = camerasProvider;

        // QR_CODE maps to the QR event; every other method, null included, is logged as Ethernet.
        if (method == AttachmentMethodType.QR_CODE) {
            connectionMethod = AppEvent.CAMERA_CONNECTION_QR;
        } else {
            connectionMethod = AppEvent.CAMERA_CONNECTION_ETHERNET;
        }
    }

    /**
     * Example: a null vendor and a model named M3 give "<Unknown> M3".
     */
    private String describeCamera() {
        StringBuilder sb = new StringBuilder();
        sb.append(cameraVendor == null ? "<Unknown>" : cameraVendor.getName());
        sb.append(" ");
        sb.append(cameraModel != null ? cameraModel.getName() : "<Unknown>");
        return sb.toString();
    }

    /**
     * The token tracker is stopped first, so no more token callbacks arrive once roster polling
     * starts.
     */
    private void startRoster(final String serverId) {
        tokenTracker.stop();
        tokenTracker = null;
        roster = new CamerasInRosterTracker(serverId, this, camerasProvider);
    }

    // AttachmentTokenTracker.TokenListener implementation

    @Override public void onTimeout() {
        // Both trackers call this method, because their listener interfaces declare the same
        // onTimeout and onError. A roster timeout is therefore also logged here as a token timeout
        // and reported as AttachState.Timeout.
        log.info("Token timeout");
        eventBus.getValue().logEvent(new CriticalFuncEvent(connectionMethod, false, "Timeout", "Camera: " + describeCamera()));
        listener.onStateChanged(AttachState.Timeout);
    }

    @Override public void onError(NetworkError error) {
        log.info(error);
        // The network message is appended in parentheses only when an error object is present.
        eventBus.getValue().logEvent(new CriticalFuncEvent(connectionMethod, false, "Error", "Camera: " + describeCamera() + (error == null ? "" : "(" + error.getMessage() + ")")));
        listener.onStateChanged(AttachState.Error);
    }

    @Override public void onAttached(final String serverId) {
        log.info("AttachmentTokenStatusTracker.onAttached, server id: " + serverId);
        // The server id is handed to the listener before the state change, and the roster stage
        // starts last.
        listener.onServerAttached(serverId);
        listener.onStateChanged(AttachState.TokenAttached);
        startRoster(serverId);
    }

    @Override
    public void onTokenNotUsed() {
        listener.onStateChanged(AttachState.TokenNotUsed);
    }

    // CamerasInRosterTracker.RosterListener implementation
    @Override
    public void onStatus(CamerasInRosterTracker.ServerStatus serverStatus) {
        // Logging the status calls ServerStatus.toString, which writes the server details to the
        // log itself and returns only the default object string.
        log.info(
                "CamerasInRosterTracker.ObjectStatus: " +
                        (serverStatus == null ? null : serverStatus.toString())
        );
    }

    @Override
    public void onComplete(String serverId, int cameraId, String cameraName, String wifiSsid) {
        log.info("CamerasInRosterTracker.onComplete, camera name: " + cameraName);
        eventBus.getValue().logEvent(new CriticalFuncEvent(connectionMethod, true, null));
        // The roster camera name is passed as the third argument.
        listener.onCameraBound(serverId, cameraId, cameraName);
        listener.onStateChanged(AttachState.Complete);
    }

    public void release() {
        // Each field is nulled after stopping, so release() can be called more than once.
        if (tokenTracker != null) {
            tokenTracker.stop();
            tokenTracker = null;
        }
        if (roster != null) {
            roster.stop();
            roster = null;
        }
    }
}
