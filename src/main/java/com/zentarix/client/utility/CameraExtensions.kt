/*
 * Checks whether a camera's cloud config has been loaded and whether it holds both motion detector
 * parts; cameras without the cloud config feature always count as loaded.
 */
package com.zentarix.client.utility

import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.hasCloudConfigFeature

fun Camera.hasLoadedConfig(): Boolean {
    return if (!hasCloudConfigFeature) true
    else !rawConfigMap.isNullOrEmpty()
}

fun Camera.hasMotionDetectorConfig(): Boolean {
    // Calling this before the raw config map is filled throws instead of answering false.
    if (!hasLoadedConfig()) throw IllegalStateException(
        "`config` field is null of a camera with cloud config, this should not happen. " +
                "May be camera is not fully fetched ?"
    )

    return if (!hasCloudConfigFeature) false
    else {
        val config = motionDetectorConfig
        config.motionDetectorMainConfig != null && config.motionDetectorZoneConfig != null
    }
}
