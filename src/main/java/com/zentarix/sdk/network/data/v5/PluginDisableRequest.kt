package com.zentarix.sdk.network.data.v5

/**
 * Basic request to disable a plugin.
 *
 * @param [plugin] the plugin name
 */
open class PluginDisableRequest(
    plugin: String,
) : PluginRequestModel(plugin, "DELETE")
