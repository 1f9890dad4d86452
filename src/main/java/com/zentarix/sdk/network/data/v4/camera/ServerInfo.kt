/*
 * Holds a camera server's description as parsed by Gson and derives display and capability facts
 * from it. The raw plugin map and feature list stay private. Callers read them through features,
 * which turns a null list into an empty one, and pluginSet, which keeps only recognised plugin
 * keys. fullName, isDoorbell and isEmbedded are computed from the constructor values on each
 * access, so nothing is cached.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

data class ServerInfo(
    @SerializedName("build_type")
    val buildType: String?,
    private val plugins: Map<String, String>?,
    @SerializedName("bssid")
    val bssid: String?,
    @SerializedName("vendor")
    val deviceVendor: String?,
    @SerializedName("device_model")
    val deviceModel: String?,
    @SerializedName("functions")
    private val _features: List<CameraFeature>?,
    @SerializedName("wifi_info")
    val wifiInfo: WifiInfo?,
    @SerializedName("connection_type")
    val connectionType: ServerConnectionType?
) {

    companion object {
        const val PHILIPS_M120_BUILD_TYPE = "philips_m120_camera"
        const val DAHUA_DB11_BUILD_TYPE = "dahua_db11"
        const val GOSCAM_5100_BUILD_TYPE = "goscam_5100"
    }

    val features: List<CameraFeature>
        get() = _features ?: emptyList()

    val fullName: String
        get() = when {
            // A known model takes precedence over build type, and vendor and model are joined with
            // a single space; a missing vendor leaves the model alone.
            deviceModel != null -> listOfNotNull(deviceVendor, deviceModel).joinToString(" ")
            // This branch is reached only when deviceModel is null. A PHILIPS_M120_BUILD_TYPE
            // build that reports the lullaby plugin gets the first name, otherwise the second. Any
            // other build type is returned as is, and a null one gives an empty string.
            buildType == PHILIPS_M120_BUILD_TYPE -> if (hasPlugin(CameraPlugin.LULLABY)) {
                "Philips B120N"
            } else {
                "Philips M120"
            }
            else -> buildType ?: ""
        }

    /**
     * Unknown keys map to null and are dropped, so keys {"lullaby", "foo"} yield {LULLABY}, and a
     * null map yields an empty set. No key here produces ONLINE_STATUS.
     */
    val pluginSet: Set<CameraPlugin>
        get() = plugins?.keys?.mapNotNull { key ->
            when (key) {
                "led_switch" -> CameraPlugin.LED_SWITCH
                "mute_server" -> CameraPlugin.MUTE_SERVER
                "push_to_talk" -> CameraPlugin.PUSH_TO_TALK
                "ir_led" -> CameraPlugin.IR_LED
                "firmware" -> CameraPlugin.FIRMWARE
                "sound_detector" -> CameraPlugin.SOUND_DETECTOR
                "wifi_setup" -> CameraPlugin.WIFI_SETUP
                "lullaby" -> CameraPlugin.LULLABY
                "mic_sensitivity" -> CameraPlugin.MIC_SENSITIVITY
                "motion_detector" -> CameraPlugin.MOTION_DETECTOR
                "mute_sound" -> CameraPlugin.MUTE_SOUND
                "sensors" -> CameraPlugin.SENSORS
                else -> null
            }
        }?.toSet() ?: emptySet()

    fun hasFeature(feature: CameraFeature): Boolean = features.contains(feature)

    /**
     * pluginSet is rebuilt from the map on every call.
     */
    fun hasPlugin(plugin: CameraPlugin): Boolean {
        return plugin in pluginSet
    }

    val isDoorbell: Boolean
        get() = with (buildType ?: "") {
            // This is a prefix match, so a build type that merely starts with either constant also
            // counts; a null build type gives false.
            startsWith(DAHUA_DB11_BUILD_TYPE) || startsWith(GOSCAM_5100_BUILD_TYPE)
        }

    val isEmbedded: Boolean
        get() = buildType?.contains("camera") ?: false
}
