/*
 * Each constant's value is its wire name, read by Gson through SerializedName and returned by
 * toString, so string-built requests send the same text.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * How the add-camera wizard attaches a camera: by a QR code the camera scans, or by its MAC address
 * or serial number typed or scanned from the sticker.
 */
enum class AttachmentMethodType(val value: String) {
    @SerializedName("qr_code")
    QR_CODE("qr_code"),

    @SerializedName("mac")
    MAC_ADDRESS("mac"),

    @SerializedName("serial_number")
    SERIAL_NUMBER("serial_number");

    override fun toString(): String = value
}
