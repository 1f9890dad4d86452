package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Объект с информацией о скидке на тариф
 * */
data class TariffDiscountAmount(
    @SerializedName("abs")
    val abs: Int,
    @SerializedName("per")
    val per: Int,
)
