package com.zentarix.sdk.network.data.v5

/**
 * Стоимость тарифа
 * */
data class TariffCost(val period: String, val currency: String, val amount: Long)
