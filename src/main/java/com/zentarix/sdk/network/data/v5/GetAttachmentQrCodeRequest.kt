/*
 * Request body that sends non-null wifi_ssid and wifi_password strings.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class GetAttachmentQrCodeRequest(
    @SerializedName("wifi_ssid") val wifiSsid: String,
    @SerializedName("wifi_password") val wifiPassword: String,
)
