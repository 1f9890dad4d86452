/*
 * Pairs a partner type string with its TariffDiscountAmount values.
 */
package com.zentarix.sdk.network.data.v5

data class TariffDiscountInfo(val partnerType: String, val amount: TariffDiscountAmount)
