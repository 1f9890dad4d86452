/*
 * Singleton read request for the "mic_sensitivity" plugin, built on PluginGetRequest.
 */
package com.zentarix.sdk.network.data.v5

object MicrophoneSensitivityPluginRequest: PluginGetRequest("mic_sensitivity")
