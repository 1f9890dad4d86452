package com.zentarix.sdk.network.data.v5

/**
 * Basic request to change values of a plugin settings.
 *
 * All classes which models actual requests to edit plugins of device has to extend this class.
 *
 * @param [plugin] the plugin name
 * @param [newValues] to be sent to server in "options" param of JSON body
 */
open class PluginUpdateRequest(
    plugin: String,
    newValues: Map<String, Any?>,
) : PluginRequestModel(plugin, "POST", newValues)
