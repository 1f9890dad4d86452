/*
 * One payment period with a Long cost, optional discounts and a selectable flag.
 */
package com.zentarix.sdk.network.data.v5

data class TariffPaymentInterval(
    val name: String,
    val cost: Long,
    val discounts: List<TariffDiscountInfo>?,
    val selectable: Boolean,
)
