package com.zentarix.sdk.network.data.v5

/**
 * Gets settings for "motion_detector" plugin of given device.
 */
object MotionDetectorPluginRequest : PluginRequestModel("motion_detector", "GET")
