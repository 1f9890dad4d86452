/*
 * Single shared PluginGetRequest instance whose plugin is fixed to sound_detector.
 */
package com.zentarix.sdk.network.data.v5

object SoundDetectorPluginRequest : PluginGetRequest(
    plugin = "sound_detector"
)
