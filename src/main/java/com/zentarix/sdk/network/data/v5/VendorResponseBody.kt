package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Список vendor'ов
 *
 * @param vendors дженерик список vendor'ов
 */
@JvmInline
value class VendorResponseBody<out T: Vendor>(
    @SerializedName("vendors") val vendors: List<T>
)
