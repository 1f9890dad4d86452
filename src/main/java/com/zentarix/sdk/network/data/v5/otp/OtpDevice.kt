/*
 * Models the device payload sent at sign-up: a device name plus an info block grouping platform
 * version, build properties, hardware identifiers and coordinates, all as strings.
 */
package com.zentarix.sdk.network.data.v5.otp

data class OtpDevice(
    val consumptionDeviceName: String,
    val info: OtpDeviceInfo
) {
    data class OtpDeviceInfo(
        val platform: Platform,
        val build: Build,
        val imei: String,
        val imsi: String,
        val androidId: String,
        val mac: String,
        val bluetoothAddress: String,
        val latitude: String,
        val longitude: String

    ) {
        /**
         * A body property, so equals, hashCode, copy and toString ignore it, and every instance
         * carries the same fixed value.
         */
        val type: String = "android"
    }

    data class Platform(
        val version: String
    ) {
        /**
         * Same fixed body property as type above.
         */
        val name: String = "android"
    }

    data class Build(
        val board: String,
        val cpuAbi: String,
        val device: String,
        val host: String,
        val manufacturer: String,
        val model: String,
        val product: String,
        val type: String,
        val user: String,
        val fingerprint: String,
        val bootloader: String,
        val serial: String
    )

    companion object {
        const val UNKNOWN_VALUE = "unknown"
    }
}
