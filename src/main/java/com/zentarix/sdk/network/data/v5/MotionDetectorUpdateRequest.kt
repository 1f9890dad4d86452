package com.zentarix.sdk.network.data.v5

import com.zentarix.sdk.network.utils.asFieldToValueMapWithRegardToSerializedName

/**
 * Update "motion_detector" settings of given device.
 * @param [motionDetector] desired settings
 */
class MotionDetectorUpdateRequest(motionDetector: MotionDetector) : PluginUpdateRequest("motion_detector", motionDetector.asFieldToValueMapWithRegardToSerializedName())
