/*
 * Network kinds; Gson maps the JSON strings eth, wifi, mobile and unknown to these constants.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class NetworkType {
    @SerializedName("eth") ETHERNET,
    @SerializedName("wifi") WIFI,
    @SerializedName("mobile") MOBILE,
    @SerializedName("unknown") UNKNOWN,
}
