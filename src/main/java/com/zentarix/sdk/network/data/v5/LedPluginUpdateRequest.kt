/*
 * Update for "led_switch" that puts the given Led's wire string under "state".
 */
package com.zentarix.sdk.network.data.v5

class LedPluginUpdateRequest(
	motionDetector: Led
) :
	PluginUpdateRequest(
		"led_switch", newValues = mapOf(
			"state" to motionDetector.value
		)
	)
