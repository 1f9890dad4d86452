package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Base class for different types of request to interact with plugin stuff.
 * All classes which models actual requests to query/edit plugins of device has to extend this class.
 *
 * @param [plugin] name of plugin
 * @param [method] method name, needed in JSON body of request
 * @param [options] values which needed to construct JSON body of request
 */
open class PluginRequestModel(
    /**
    ID of the plugin
     */
    @SerializedName("plugin")
    val plugin: String,

    /**
    HTTP method, sent as "method" field
     */
    @SerializedName("method")
    val method: String,

    /**
    Values for query, sent as "options" field
     */
    @SerializedName("options")
    val options: Map<String, Any?>? = null,
)
