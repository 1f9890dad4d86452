/*
 * Vendor subtype mapped from id and vendor_name, with nullable camera and DVR group lists read
 * from cameras and dvrs.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

class GenericVendor(
    @SerializedName("id") override val id: String,
    @SerializedName("vendor_name")  override val name: String,
    @SerializedName("cameras") val cameraGroups: List<GenericCameraGroup>? = null,
    @SerializedName("dvrs") val dvrGroups: List<GenericDvrGroup>? = null
) : Vendor()
