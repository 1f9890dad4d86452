package com.zentarix.sdk.network.data.v5

/**
 * Disables "motion_detector" plugin of given device.
 */
object MotionDetectorPluginDisableRequest : PluginDisableRequest("motion_detector")
