/*
 * A one-method callback that gives a screen the chosen bulk action and the two camera groups it
 * splits the selection into.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.sdk.network.data.v5.Camera

/**
 * Told which bulk action was picked in BulkCameraActionDialog: the cameras it applies to and the
 * selected cameras it can't apply to, both keyed by camera id.
 */
interface CameraActionSelectedListener {
    fun onCameraActionSelected(actionId: Int, cameras: Map<String, Camera>, exceptCameras: Map<String, Camera>)
}
