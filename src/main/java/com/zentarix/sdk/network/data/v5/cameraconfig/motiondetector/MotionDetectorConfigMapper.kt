/*
 * Reads the motion detector's enable flag, sensitivity and zone grid from a camera config map,
 * once each, in init. Each property is null when its entry is missing, has no state, or fails
 * validation. Companion functions build the matching one-key update patches, whose keys equal the
 * keys read here.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.createPatch
import com.zentarix.sdk.network.data.v5.cameraconfig.numberToInt
import com.zentarix.sdk.network.data.v5.cameraconfig.parseSyncable

class MotionDetectorConfigMapper(configs: Map<String, CameraConfig>) {

    val motionDetectorZoneConfig: MotionDetectorZoneConfig?
    val motionDetectorMainConfig: MotionDetectorMainConfig?
    val motionDetectorSensitivityConfig: MotionDetectorSensitivityConfig?

    companion object {
        private const val UNCKECKED_CELL = '0'
        private const val CHECKED_CELL = '1'

        private const val MOTION_DETECTOR_INDEX = 0
        private const val MOTION_DETECTOR_MAIN_KEY = "motion_detector/enabled"
        private const val MOTION_DETECTOR_SENSITIVITY_KEY = "motion_detector/0/sensitivity"
        private const val MOTION_DETECTOR_ZONE_KEY = "motion_detector/0/zones"

        private fun zoneMapper(value: Boolean) = (if (value) CHECKED_CELL else UNCKECKED_CELL).toString()

        fun createMotionDetectorMainPatch(value: Boolean): Map<String, Any> {
            return createPatch("motion_detector/enabled", value)
        }

        fun createMotionDetectorSensitivityPatch(value: Int): Map<String, Any> {
            return createPatch("motion_detector/0/sensitivity", value)
        }

        // Unlike the other patches, this one carries the zone as the string from convertToString,
        // not a raw value.
        fun createMotionDetectorZonePatch(value: MotionDetectorZone): Map<String, String> {
            return mapOf("motion_detector/0/zones" to value.convertToString())
        }
    }

    init {
        // A value that is not a Boolean gives null, not a default.
        motionDetectorMainConfig = configs.parseSyncable(MOTION_DETECTOR_MAIN_KEY)?.let { (config, state) ->
            (config.value as? Boolean)?.let { isEnabled ->
                MotionDetectorMainConfig(isEnabled, state)
            }
        }
        // Range holds [minimum, maximum, step]
        motionDetectorSensitivityConfig = configs.parseSyncable(MOTION_DETECTOR_SENSITIVITY_KEY)?.let { (config, state) ->
            val value = numberToInt(config.value)
            // Non-Double elements are dropped, which can leave fewer than three elements and
            // reject the whole config.
            val range = config.range?.mapNotNull { numberToInt(it) }

            if (value != null
                && range != null
                && range.size == 3
            ) {
                val (min, max, step) = range
                // For range [1, 10, 1] and value 5, every check passes because 1 < 10, 5 is within
                // 1..10, and 1 < 9. A step of 9 or more would fail.
                if (min < max
                    && value >= min
                    && value <= max
                    && step < (max - min)
                ) {
                    return@let MotionDetectorSensitivityConfig(value, min, max, step, state)
                }
            }
            null
        }
        // Range holds [width, height] of the zone grid
        motionDetectorZoneConfig = configs.parseSyncable("motion_detector/${MOTION_DETECTOR_INDEX}/zones")?.let { (config, state) ->
            val range = config.range?.mapNotNull { numberToInt(it) }
            // idDetector holds the entry's value only if that value is a String.
            val idDetector = config.value as? String
            val type = config.type
            // The range must keep exactly two Double elements. For example, [8.0, 6.0] gives width
            // 8 and height 6, which are passed with idDetector to MotionDetectorZone.valueOf.
            if (range != null && range.size == 2 && type != null && idDetector != null) {
                val (width, height) = range
                return@let MotionDetectorZoneConfig(MotionDetectorZone.valueOf(width, height, idDetector), type, state)
            }
            null
        }
    }
}
