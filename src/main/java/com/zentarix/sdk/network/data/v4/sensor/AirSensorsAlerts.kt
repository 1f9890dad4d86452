package com.zentarix.sdk.network.data.v4.sensor

import b6.c_2

/**
 * Either bound may be null, while isEnabled is always present.
 */
data class AirSensorsAlerts(
    @c_2("enabled") val isEnabled: Boolean,
    val lower: Int?,
    val upper: Int?,
)
