package com.zentarix.sdk.network.data.v5

/**
 * Basic request to get settings of a plugin.
 *
 * @param [plugin] the plugin name
 */
open class PluginGetRequest(plugin: String) : PluginRequestModel(plugin, "GET") {
}
