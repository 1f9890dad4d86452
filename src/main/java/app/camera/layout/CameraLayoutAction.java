/*
 * Names the layout operation reported after a successful rename or delete request.
 */
package app.camera.layout;

public enum CameraLayoutAction {
    RENAME, DELETE;
}
