/*
 * Single shared PluginDisableRequest instance whose plugin is fixed to sound_detector.
 */
package com.zentarix.sdk.network.data.v5

object SoundDetectorPluginDisableRequest : PluginDisableRequest(
    plugin = "sound_detector"
)
