/*
 * Immutable value holding a camera's display name, online state and rotation angle.
 */
package app.core;

public class CameraItem {
    public final boolean online;
    public final String name;
    public final int rotation;

    public CameraItem(String name, boolean online, int rotation) {
        this.name = name;
        this.rotation = rotation;
        this.online = online;
    }

    @Override
    public String toString() {
        // Appends a filled dot for an online camera and a hollow one otherwise.
        return this.name + " " + (this.online ? "•" : "◦");
    }
}
