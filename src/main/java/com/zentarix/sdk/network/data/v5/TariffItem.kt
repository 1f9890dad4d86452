/*
 * Holds one tariff as a plain data record; its payment options sit in periodList as
 * TariffPaymentInterval entries, and any nullable field may arrive null.
 */
package com.zentarix.sdk.network.data.v5

data class TariffItem(
    val id: String,
    val name: String,
    val group: String,
    val hidden: Boolean?,
    val services: TariffServices,
    val onlyForTradeSeries: List<String>,
    val order: Int,
    val deprecated: Boolean,
    val localizedName: String,
    val shortId: Int,
    val tags: List<String>?,
    val planType: String?,
    val cost: List<TariffCost>?,
    val currencies: List<String>,
    val featuresList: List<TariffFeatureDescription>,
    val trial: String?,
    val limit: Int?,
    val periodList: List<TariffPaymentInterval>,
)
