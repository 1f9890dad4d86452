/*
 * Update for "ir_led" that sends the chosen mode's wire string under "state".
 */
package com.zentarix.sdk.network.data.v5

class IrLedUpdateRequest(irLed: IrLed): PluginUpdateRequest(
	"ir_led",
	mapOf("state" to irLed.value)
)
