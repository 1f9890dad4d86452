/*
 * Gson model of a camera model entry, in which vendor and model ids, logo URL and LED color may be
 * null and the "methods" array maps to AttachmentMethodType values from the v4 package.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

import com.zentarix.sdk.network.data.v4.AttachmentMethodType

/**
 * Gson fills fields by reflection and ignores Kotlin nullability, so a response without
 * vendor_name or model_alias still leaves null in those non-null fields.
 */
data class ModelInfo(

    @SerializedName("vendor_id")
    val vendorId: String?,

    @SerializedName("vendor_name")
    val vendorName: String,

    @SerializedName("model_id")
    val modelId: String?,

	@SerializedName("model_alias")
    val modelAlias: String,

	@SerializedName("methods")
    val attachmentMethodTypes: List<AttachmentMethodType>,

    @SerializedName("logo_url")
    val logoUrl: String?,

	@SerializedName("scanning_led_color")
	val scanningLedColor: String?

)
