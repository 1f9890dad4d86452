/*
 * Maps feature names to boolean checks on a Camera: each extension property tests whether the
 * camera's features contain one fixed string constant. Because of the JvmName annotation, Java
 * callers reach these properties as static getters on CameraFeatures that take the camera as their
 * argument.
 */
@file:JvmName("CameraFeatures")

package com.zentarix.sdk.network.data.v5

/**
 * These string values are what gets looked up in Camera.features, so editing one changes which
 * cameras report that feature.
 */
const val CLOUD_CONFIG_FEATURE = "cloud_config"
const val FIRMWARE_PLUGIN_NAME = "firmware"
const val IR_LED_PLUGIN_NAME = "ir_led"
const val LED_SWITCH_PLUGIN_NAME = "led_switch"
const val MIC_SENSITIVITY_PLUGIN_NAME = "mic_sensitivity"
const val MOTION_DETECTOR_PLUGIN_NAME = "motion_detector"
const val MUTE_SERVER_PLUGIN_NAME = "mute_server"
const val MUTE_SOUND_PLUGIN_NAME = "mute_sound"
const val PUSH_TO_TALK_PLUGIN_NAME = "push_to_talk"
const val SOUND_DETECTOR_PLUGIN_NAME = "sound_detector"
const val WIFI_SETUP_PLUGIN_NAME = "wifi_setup"

/**
 * This property and every one below recompute on each read from the current features, caching
 * nothing.
 */
public val Camera.hasCloudConfigFeature: Boolean
    get() = features.contains(CLOUD_CONFIG_FEATURE)

/**
 * Checks only that the firmware plugin is present, not that an update is pending.
 */
public val Camera.hasFirmwareUpdateFeature: Boolean
    get() = features.contains(FIRMWARE_PLUGIN_NAME)

public val Camera.hasIrLedFeature: Boolean
    get() = features.contains(IR_LED_PLUGIN_NAME)

public val Camera.hasLedSwitchFeature: Boolean
    get() = features.contains(LED_SWITCH_PLUGIN_NAME)

public val Camera.hasMicrophoneSensitivityFeature: Boolean
    get() = features.contains(MIC_SENSITIVITY_PLUGIN_NAME)

public val Camera.hasMotionDetectorFeature: Boolean
    get() = features.contains(MOTION_DETECTOR_PLUGIN_NAME)

public val Camera.hasMuteServerFeature: Boolean
    get() = features.contains(MUTE_SERVER_PLUGIN_NAME)

public val Camera.hasMuteSoundFeature: Boolean
    get() = features.contains(MUTE_SOUND_PLUGIN_NAME)

public val Camera.hasPushToTalkFeature: Boolean
    get() = features.contains(PUSH_TO_TALK_PLUGIN_NAME)

public val Camera.hasSoundDetectorFeature: Boolean
    get() = features.contains(SOUND_DETECTOR_PLUGIN_NAME)

public val Camera.hasWifiSetupFeature: Boolean
    get() = features.contains(WIFI_SETUP_PLUGIN_NAME)
