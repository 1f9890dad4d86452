/*
 * Why a camera is inactive, kept as a closed set of known reasons plus Other, which keeps any
 * unrecognized raw text.
 */
package com.zentarix.sdk.network.data.v5

sealed class InactivityReason(val rawReason: String) {

    object DisabledByUser : InactivityReason("disabled")
    object Billing : InactivityReason(BILLING)
    object Camera : InactivityReason(CAMERA)
    class Other(rawReason: String) : InactivityReason(rawReason)

    companion object {
        private const val BILLING = "billing"
        private const val CAMERA = "camera"

        /**
         * Only "billing" and "camera" map to their singletons; any other text, "disabled"
         * included, becomes a new Other holding that text unchanged.
         */
        fun fromString(rawReason: String): InactivityReason =
            when (rawReason) {
                BILLING -> Billing
                CAMERA -> Camera
                else -> Other(rawReason)
            }
    }
}
