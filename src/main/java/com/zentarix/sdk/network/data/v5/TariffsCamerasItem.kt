/*
 * Pairs one camera on a server with the short ids of tariffs it suits, plus optional obstacles.
 */
package com.zentarix.sdk.network.data.v5

data class TariffsCamerasItem(
    val serverId: String,
    val cameraId: String,
    val suitableTariffsShortIds: List<Int>,
    val obstacles: List<CameraTariffObstacle>?,
)
