/*
 * Plain value pair of a tariff short id and a reason text.
 */
package com.zentarix.sdk.network.data.v5

data class CameraTariffObstacle(
    val tariffShortId: Int,
    val reason: String
)
