package com.zentarix.sdk.network.data.v5.cameraconfig.osd

import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.asCameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.createPatch
import com.zentarix.sdk.network.data.v5.cameraconfig.numberToInt
import com.zentarix.sdk.network.data.v5.cameraconfig.parseSyncable

/**
 * Maps raw configuration data described by [CameraConfig] to objects convenient for on-screen display (OSD)
 * configuration.
 *
 * @param configs configs to parse in API's native format.
 */
class OsdConfigMapper(
    configs: Map<String, CameraConfig>
) {

    /**
     * Each property is computed once, when the mapper is built, so later changes behind the map
     * are not seen; build a new mapper to reread.
     */
    val dateOsdMainConfig: CameraBooleanConfig? = configs
        .parseSyncable(DATE_DISPLAY_ENABLED)
        .asCameraBooleanConfig()

    val nameOsdMainConfig: CameraBooleanConfig? = configs
        .parseSyncable(NAME_DISPLAY_ENABLED)
        .asCameraBooleanConfig()

    val transparentOsdConfig: CameraBooleanConfig? = configs
        .parseSyncable(TRANSPARENT)
        .asCameraBooleanConfig()

    val flashingOsdConfig: CameraBooleanConfig? = configs
        .parseSyncable(FLASHING)
        .asCameraBooleanConfig()

    val dayOfWeekOsdConfig: CameraBooleanConfig? = configs
        .parseSyncable(DATE_DISPLAY_WEEK)
        .asCameraBooleanConfig()

    val dateDisplay24hOsdConfig: CameraBooleanConfig? = configs
        .parseSyncable(DATE_DISPLAY_FORMAT_24H)
        .asCameraBooleanConfig()

    /**
     * run makes the map the receiver, so parseSyncable here is called on configs.
     */
    val dateDisplayFormatOsdConfig: DateDisplayFormatOsdConfig? = configs.run {
        parseSyncable(DATE_FORMAT)?.let { (config, state) ->

            val currentValue = config.value as? String?
            val formatValues = config.range?.mapNotNull { it as? String } ?: emptyList()

            // A format config exists only with a string current value and at least one string
            // option; non-string options are filtered out first, so a range of only non-strings
            // also gives null.
            return@let if (currentValue == null || formatValues.isEmpty()) {
                null
            } else {
                DateDisplayFormatOsdConfig(config = currentValue, range = formatValues, syncState = state)
            }
        }
    }

    val dateDisplayPosition: DateDisplayPosition? = configs.run {
        parseSyncable(DATE_POSITION)
            ?.asPositionTriple()
            ?.let { (position, range, state) -> DateDisplayPosition(position, range, state) }
    }

    val nameDisplayText: NameDisplayText? = configs.run {
        parseSyncable(NAME_TEXT)?.let { (config, state) ->

            val currentValue = config.value as? String?
            val formatValues = config.range?.mapNotNull {
                // Non-numeric range entries are discarded, so their positions do not count toward
                // the two needed.
                it.numberToInt()
            } ?: emptyList()

            // The range holds the minimal and the maximal text length
            return@let when {
                currentValue == null -> null
                // The first range entry is taken as the minimum length and the second as the
                // maximum; with fewer than two numeric entries the whole text config is dropped
                // rather than left unbounded.
                formatValues.size < 2 -> null
                else -> NameDisplayText(
                    config = currentValue,
                    minLengthValue = formatValues[0],
                    maxLengthValue = formatValues[1],
                    syncState = state
                )
            }
        }
    }

    val nameDisplayPosition: NameDisplayPosition? = configs.run {
        parseSyncable(NAME_POSITION)
            ?.asPositionTriple()
            ?.let { (position, range, state) -> NameDisplayPosition(position, range, state) }
    }

    /**
     * Turns a parsed position entry into position, bounds and sync state, or null when the entry
     * is absent or the value or range yields fewer than two ints. Elements for which numberToInt
     * gives null are dropped before indexing, so later elements shift forward, and anything past
     * the second is ignored.
     */
    private fun Pair<CameraConfig, CameraConfigState>?.asPositionTriple(): Triple<OsdPosition, OsdPositionRange, CameraConfigState>? {
        // let runs even on a null value, and the safe cast then yields null, which falls back to
        // an empty list and so to a null result.
        val position = this?.first?.value.let { it as? List<*> }
            ?.mapNotNull { it.numberToInt() }
            ?: emptyList()

        val range = this?.first?.range
            ?.mapNotNull { it.numberToInt() }
            ?: emptyList()

        // Both position and range must hold the x and y coordinates
        if (this == null || position.size < 2 || range.size < 2) {
            return null
        }

        // The range pair is stored per axis as x and y, taken from the first two numeric range
        // entries in that order.
        return Triple(
            first = OsdPosition(x = position[0], y = position[1]),
            second = OsdPositionRange(x = range[0], y = range[1]),
            third = this.second
        )
    }

    companion object {

        /**
         * Configuration key of the date OSD.
         */
        private const val DATE_TIME_PATH = "osd/datetime"

        /**
         * Configuration key of the name OSD.
         */
        private const val NAME_PATH = "osd/name"

        /**
         * Configuration key of the **Transparent** option.
         */
        private const val TRANSPARENT = "osd/transparent"

        /**
         * Configuration key of the **Flashing** option.
         */
        private const val FLASHING = "osd/flashing"

        /**
         * Configuration key of the **Day of the week**.
         */
        private const val DATE_DISPLAY_WEEK = "osd/datetime/display_week"

        /**
         * Configuration key of the **24-hour time format**.
         */
        private const val DATE_DISPLAY_FORMAT_24H = "osd/datetime/24h"

        /**
         * Configuration key of the **Date display format**.
         */
        private const val DATE_FORMAT = "osd/datetime/format"

        /**
         * Configuration key of the **Position of the date display**.
         */
        private const val DATE_POSITION = "osd/datetime/pos"

        /**
         * Configuration key of the visibility switch of the Date display.
         */
        private const val DATE_DISPLAY_ENABLED = "osd/datetime/enabled"

        /**
         * Configuration key of the **Name text**.
         */
        private const val NAME_TEXT = "osd/name/text"

        /**
         * Configuration key of the **Position of the name display**.
         */
        private const val NAME_POSITION = "osd/name/pos"

        /**
         * Configuration key of the visibility switch of the Name display.
         */
        private const val NAME_DISPLAY_ENABLED = "osd/name/enabled"

        /**
         * Prefix of all OSD configuration.
         */
        private const val OSD_PREFIX = "osd"

        /**
         * Creates a patch for changing the date OSD main configuration (whether to display the date or not).
         *
         * @param newValue new value of `osd/datetime/enabled` configuration value
         */
        fun createDateOsdMainConfigPatch(newValue: Boolean): Map<String, Any?> {
            // Every patch uses the same key its matching property reads, so applying a patch and
            // remapping round-trips the value.
            return createPatch(DATE_DISPLAY_ENABLED, newValue)
        }

        /**
         * Creates a patch for changing the OSD main configuration of the NameDisplay (whether to display the text of the NameDisplay or not).
         *
         * @param newValue value of `osd/name/enabled` configuration value
         */
        fun createNameOsdMainConfigPatch(newValue: Boolean): Map<String, Any?> {
            return createPatch(NAME_DISPLAY_ENABLED, newValue)
        }

        /**
         * Creates a patch for changing the `osd/transparent` configuration value.
         *
         * @param newValue new value of `osd/transparent` configuration value
         */
        fun createTransparentOsdConfigPatch(newValue: Boolean): Map<String, Any?> {
            return createPatch(TRANSPARENT, newValue)
        }

        /**
         * Creates a patch for changing the `osd/flashing` configuration value.
         *
         * @param newValue new value of `osd/flashing` configuration value
         */
        fun createFlashingOsdConfigPatch(newValue: Boolean): Map<String, Any?> {
            return createPatch(FLASHING, newValue)
        }

        /**
         * Creates a patch for changing the `osd/datetime/display_week` configuration value.
         *
         * @param newValue new value of `osd/datetime/display_week` configuration value
         */
        fun createDayOfWeekOsdConfigPatch(newValue: Boolean): Map<String, Any?> {
            return createPatch(DATE_DISPLAY_WEEK, newValue)
        }

        /**
         * Creates a patch for changing the `osd/datetime/24h` configuration value.
         *
         * @param newValue new value of `osd/datetime/24h` configuration value
         */
        fun createDateDisplay24hOsdConfigPatch(newValue: Boolean): Map<String, Any?> {
            return createPatch(DATE_DISPLAY_FORMAT_24H, newValue)
        }

        /**
         * Creates a patch for changing the `osd/datetime/format` configuration value.
         *
         * @param newValue new value of `osd/datetime/format` configuration value
         */
        fun createDateDisplayFormatOsdConfigPatch(newValue: String): Map<String, Any?> {
            return createPatch(DATE_FORMAT, newValue)
        }

        /**
         * Creates a patch for changing the `osd/datetime/pos` configuration value.
         *
         * @param newValue new value of `osd/datetime/pos` configuration value
         */
        fun createDateDisplayPositionPatch(newValue: OsdPosition): Map<String, Any?> {
            // Written as a two-element list in x, y order, the same order asPositionTriple reads
            // back, so a patch and a later parse agree.
            return createPatch(DATE_POSITION, listOf<Any>(newValue.x, newValue.y))
        }

        /**
         * Creates a patch for changing the `osd/name/text` configuration value.
         *
         * @param newValue new value of `osd/name/text` configuration value
         */
        fun createNameDisplayTextPatch(newValue: String): Map<String, Any?> {
            return createPatch(NAME_TEXT, newValue)
        }

        /**
         * Creates a patch for changing the `osd/name/pos` configuration value.
         *
         * @param newValue new value of `osd/name/pos` configuration value
         */
        fun createNameDisplayPositionPatch(newValue: OsdPosition): Map<String, Any?> {
            // Same x, y list layout as the date position patch and the parser.
            return createPatch(NAME_POSITION, listOf<Any>(newValue.x, newValue.y))
        }

    }

}
