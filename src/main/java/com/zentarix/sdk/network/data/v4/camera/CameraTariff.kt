/*
 * Pairs a tariff identifier with its integer cost as plain data.
 */
package com.zentarix.sdk.network.data.v4.camera

data class CameraTariff(
    val id: String,
    val cost: Int
)
