/*
 * Describes how one event type is shown in a feed: its type key plus settings read from
 * feed_settings, a color string and name and template maps.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class EventTypeModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("feed_settings")
    val settings: EventTypeSettings,
) {
    class EventTypeSettings(
        @SerializedName("color")
        val colorRgb: String,

        @SerializedName("name")
        val name: Map<String, String>,

        @SerializedName("template")
        val template: Map<String, String>,
    ) {
        companion object {
            /**
             * The literal token that callers can look for inside the template strings.
             */
            const val SUBSTITUTE_PLACEHOLDER = "{value}"
        }
    }
}
