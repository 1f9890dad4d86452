/*
 * Open base holding the vendor fields that Gson reads, with the logo URL nullable.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

open class CameraVendorBase(
    val id: String,
    val name: String,
    @SerializedName("popular")
    val isPopular: Boolean,
    @SerializedName("logo_url")
    val logoUrl: String?
)
