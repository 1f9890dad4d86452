/*
 * Declares a call that opens a menu for one layout id, anchored to a view.
 */
package app.camera.layout;

import android.view.View;

public interface CameraLayoutContextMenuListener {

    void showContextMenu(String layoutId, View v);
}
