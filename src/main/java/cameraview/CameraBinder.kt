/*
 * Fits the shared camera card holder to group list rows. The constructor passes the providers on
 * to CameraCardHolder and keeps only the preview manager. bind hands that manager, with the server
 * and camera, to bindCamera. A holder is built once per row view, and bind runs again each time
 * the row shows a camera.
 */
package cameraview

import android.view.View
import app.preview.PreviewManager
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.ui.cameras.CameraCardHolder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import settings.NotificationSettingsInteractor

/**
 * Binds one camera row of the group list (title, status, live label, bell and preview) through
 * the camera card logic shared with the camera list; the row is created once and rebound.
 */
class CameraBinder(
    root: View,
    camerasProvider: CamerasProvider,
    serverRosterHolder: ServerListCacheUpdater,
    private val previewLoader: PreviewManager,
    appUserRepository: AppUserRepository,
    notificationSettingsInteractor: NotificationSettingsInteractor,
) : CameraCardHolder(root, camerasProvider, serverRosterHolder, appUserRepository, notificationSettingsInteractor) {

    /** Bells are shown, as in the camera list; nothing is highlighted. */
    fun bind(server: Server, camera: Camera) {
        // bindCamera takes the camera before the server, the reverse of bind's own order.
        bindCamera(camera, server, true, previewLoader, null)
    }
}
