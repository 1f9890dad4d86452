/*
 * Singleton read request for the plugin named "ir_led", built on PluginGetRequest.
 */
package com.zentarix.sdk.network.data.v5

object IrLedPluginRequest : PluginGetRequest("ir_led")
