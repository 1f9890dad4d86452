package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * An attachment method a camera model offers; scanningLedColor is the LED colour the camera shows
 * while it scans a QR code.
 */
data class AttachmentMethod(
    @SerializedName("id")
    val id: AttachmentMethodType,
    @SerializedName("scanning_led_color")
    val scanningLedColor: LedColor?,
    /** The place of this method among the model's methods; the wizard offers lower first. */
    @SerializedName("order")
    val order: Int = 0
)
