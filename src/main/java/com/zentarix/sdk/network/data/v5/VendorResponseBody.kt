package com.zentarix.sdk.network.data.v5

import l6.c_2

/**
 * Список vendor'ов
 *
 * @param vendors дженерик список vendor'ов
 */
@JvmInline
value class VendorResponseBody<out T: Vendor>(
    @c_2("vendors") val vendors: List<T>
)
