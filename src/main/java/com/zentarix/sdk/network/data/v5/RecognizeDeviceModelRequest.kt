package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * A request to recognize a device model by its label text
 * @param [text] the label text of the device
 */
data class RecognizeDeviceModelRequest(
    @SerializedName("label_text")
    val text: String,
)
