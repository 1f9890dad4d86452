/*
 * Plain constants without SerializedName or values; translation from roster keys happens outside
 * this enum.
 */
package com.zentarix.sdk.network.data.v4.camera

/**
 * A plugin of a server; ServerInfo maps the plugin keys of the roster to these.
 */
enum class CameraPlugin {
    LED_SWITCH,
    MUTE_SERVER,
    PUSH_TO_TALK,
    IR_LED,
    FIRMWARE,
    SOUND_DETECTOR,
    WIFI_SETUP,
    LULLABY,
    MIC_SENSITIVITY,
    MOTION_DETECTOR,
    MUTE_SOUND,
    SENSORS,
    ONLINE_STATUS
}
