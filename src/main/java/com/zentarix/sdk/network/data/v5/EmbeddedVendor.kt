/*
 * Vendor subtype whose overridden id and name map from id and vendor_name, plus display order,
 * logo URL and embedded camera models.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class EmbeddedVendor(
    @SerializedName("id") override val id: String,
    @SerializedName("vendor_name") override val name: String,
    @SerializedName("display_order") val displayOrder: Int,
    @SerializedName("logo_url") val logoUrl: String,
    @SerializedName("models") val models: List<EmbeddedCameraModel>
) : Vendor()
