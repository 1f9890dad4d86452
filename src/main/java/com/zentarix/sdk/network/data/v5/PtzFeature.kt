/*
 * Lists PTZ features and converts their raw string names into constants.
 */
package com.zentarix.sdk.network.data.v5

enum class PtzFeature {
    PTZ,
    PAN,
    RELATIVE_ZOOM,
    TILT,
    CENTER;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, such as "PTZ", throws
         * IllegalArgumentException.
         */
        fun fromRaw(raw: String): PtzFeature = when (raw) {
            "ptz" -> PTZ
            "ptz_pan" -> PAN
            "pan_center" -> CENTER
            "ptz_rzoom" -> RELATIVE_ZOOM
            "ptz_tilt" -> TILT
            else -> throw IllegalArgumentException("Unsupported ptz feature")
        }
    }
}
