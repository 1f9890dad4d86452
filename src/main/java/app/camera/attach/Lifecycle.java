/*
 * Declares start, stop and release callbacks for a component's lifecycle.
 */
package app.camera.attach;

public interface Lifecycle {
    void onStart();
    void onStop();
    void onRelease();
}
