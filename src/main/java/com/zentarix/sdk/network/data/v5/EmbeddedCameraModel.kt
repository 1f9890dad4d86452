/*
 * Gson camera model with an id, alias names, v4 attachment methods from JSON key methods, and a
 * nullable scanning LED color string.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.AttachmentMethodType

class EmbeddedCameraModel(
    @SerializedName("id") val id: String,
    @SerializedName("aliases") val aliases: Set<String>,
    @SerializedName("methods") val attachmentMethods: List<AttachmentMethodType>,
    @SerializedName("scanning_led_color") val scanningLedColor: String? = null,
)
