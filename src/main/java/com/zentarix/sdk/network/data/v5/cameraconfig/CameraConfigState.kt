/*
 * The sync state of one camera config value, read from the API's lowercase names. FAILED_TO_SYNC
 * means the camera refused the value.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

import com.google.gson.annotations.SerializedName

/**
 * Where a config value of the camera stands: applied, on its way to the camera, or refused by it.
 */
enum class CameraConfigState {
    @SerializedName("synced")
    SYNCED,

    @SerializedName("syncing")
    SYNCING,

    @SerializedName("failed_to_sync")
    FAILED_TO_SYNC
}
