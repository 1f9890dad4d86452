/*
 * Builds the two variants of the layout menu controller and hands each out through a narrower
 * interface.
 */
package app.camera.layout;

import app.core.CameraLayoutRepository;
import app.core.LayoutSettings;

import android.view.LayoutInflater;

import com.zentarix.client.ui.BaseActivity;

public class CameraLayoutMenuFactory {

    /**
     * Passes true and the given id, so analytics use the single-layout label and the target is set
     * at once; callers get the CameraLayoutMenu view.
     */
    public static CameraLayoutMenu createSingleLayoutMenu(BaseActivity activity, LayoutInflater inflater, String layout,
                                                          OnSuccessListener listener,ActionSucceededListener onActionSucceededListener,
                                                          LayoutSettings layoutSettings, CameraLayoutRepository cameraLayoutProvider) {
        return new CameraLayoutMenuController(activity, inflater, layoutSettings, cameraLayoutProvider,true, layout, listener,
                onActionSucceededListener);
    }

    /**
     * Passes false and null: the target layout is set by each showContextMenu call, and only the
     * context-menu interface is returned.
     */
    public static CameraLayoutContextMenuListener createLayoutMenu(BaseActivity activity, LayoutInflater inflater,
                                                                   OnSuccessListener listener, ActionSucceededListener onActionSucceededListener,
                                                                   LayoutSettings layoutSettings, CameraLayoutRepository cameraLayoutProvider) {
        return new CameraLayoutMenuController(activity, inflater,
                layoutSettings, cameraLayoutProvider, false, null, listener, onActionSucceededListener);
    }
}
