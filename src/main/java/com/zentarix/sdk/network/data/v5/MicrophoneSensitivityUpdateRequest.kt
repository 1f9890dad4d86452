/*
 * Update for "mic_sensitivity" that sends the given integer sensitivity under the key "sens".
 */
package com.zentarix.sdk.network.data.v5

class MicrophoneSensitivityUpdateRequest(sensitivity: Int): PluginUpdateRequest(
	"mic_sensitivity",
	mapOf("sens" to sensitivity)
)
