/*
 * Wraps a list of per-camera tariff suitability entries in one object.
 */
package com.zentarix.sdk.network.data.v5

class TariffsCamerasList(
    val list: List<TariffsCamerasItem>
)
