/*
 * Request body with a show_models flag defaulting to false and an optional vendor_id.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class GenericVendorRequestBody(
    @SerializedName("show_models") val withModels: Boolean = false,
    @SerializedName("vendor_id") val vendorId: String? = null,
)
