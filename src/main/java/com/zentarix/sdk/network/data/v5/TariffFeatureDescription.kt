/*
 * Tariff feature text with an optional hint that may be null.
 */
package com.zentarix.sdk.network.data.v5

data class TariffFeatureDescription(val text: String, val hint: String?)
