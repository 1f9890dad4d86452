package com.zentarix.sdk.network.data.v5

import b6.c_2

import com.zentarix.sdk.network.data.v4.AttachmentMethodType

/**
 * vendorName and modelAlias are non-null; the vendor and model ids, logo and LED color may be
 * absent.
 */
data class ModelInfo(

    @c_2("vendor_id")
    val vendorId: String?,

    @c_2("vendor_name")
    val vendorName: String,

    @c_2("model_id")
    val modelId: String?,

	@c_2("model_alias")
    val modelAlias: String,

	@c_2("methods")
    val attachmentMethodTypes: List<AttachmentMethodType>,

    @c_2("logo_url")
    val logoUrl: String?,

	@c_2("scanning_led_color")
	val scanningLedColor: String?

)
