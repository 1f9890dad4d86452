package com.zentarix.sdk.network.data.v4.sensor

/**
 * Air sensors.
 * All fields are nullable.
 */
data class AirSensors(
    val temperature: Float?,
    val humidity: Float?,
    val alerts: AirSensorsAlerts? = null,
)
