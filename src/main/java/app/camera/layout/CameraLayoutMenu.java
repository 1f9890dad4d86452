/*
 * Entry points for a layout's display settings, edit screen and rename prompt, plus a trigger
 * callback.
 */
package app.camera.layout;

import com.zentarix.client.ui.SimpleCallback;

public interface CameraLayoutMenu extends SimpleCallback {

    void showSettingsMenu();

    void showEditLayout();

    void showRenameDialog();

}
