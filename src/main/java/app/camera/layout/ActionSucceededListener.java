/*
 * Callback interface whose one method receives the CameraLayoutAction that succeeded.
 */
package app.camera.layout;

/**
 * Told when a layout action (rename, delete) has succeeded on the server, so that the layout list
 * can be reloaded at once.
 */
public interface ActionSucceededListener {
    void onActionSucceeded(CameraLayoutAction action);
}
