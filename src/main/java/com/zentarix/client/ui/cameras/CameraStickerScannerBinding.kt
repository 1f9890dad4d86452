/*
 * Records pending camera names in a map keyed by camera id, separately from the updater that
 * actually changes the displayed name. Callers set a name, read it back while the rename runs, and
 * clear it at the end.
 */
package com.zentarix.client.ui.cameras

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps track of camera renames running in the background: the name each camera is being renamed
 * to, shown in the camera list through [CamerasProvider] until the rename ends.
 */
class CameraStickerScannerBinding(private val camerasProvider: CamerasProvider) {

    /**
     * Concurrent because renames run off the main thread while the list reads names.
     */
    private val pendingNames = ConcurrentHashMap<String, String>()

    /** Starts a rename of [cameraId]; the returned updater changes the name the list shows. */
    fun beginRename(cameraId: String): CamerasProvider.CameraUpdater = camerasProvider.cameraUpdater(cameraId)

    fun setPendingName(cameraId: String, name: String) {
        pendingNames[cameraId] = name
    }

    /** The name [cameraId] is being renamed to, or null when no rename runs. */
    fun pendingName(cameraId: String): String? = pendingNames[cameraId]

    fun endRename(cameraId: String) {
        pendingNames.remove(cameraId)
    }
}
