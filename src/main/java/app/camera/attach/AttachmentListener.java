package app.camera.attach;

/**
 * CameraAttachment passes the camera name as cameraVersion in onCameraBound.
 */
public interface AttachmentListener {
    void onStateChanged(CameraAttachment.AttachState state);
    void onServerAttached(final String serverId);

    /**
     * Called when the camera is bound to the account.
     */
    void onCameraBound(String serverId, int cameraId, String cameraVersion);
}
