/*
 * Fixed singleton request for the "led_switch" plugin using method GET.
 */
package com.zentarix.sdk.network.data.v5

object LedPluginRequest : PluginRequestModel(
	plugin = "led_switch",
	method = "GET"
)
