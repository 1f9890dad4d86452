package com.zentarix.sdk.network.data.v5

import l6.c_2

/**
 * Neither field is nullable, so both must be supplied on construction.
 */
data class TariffQueueDetection(
    @c_2("head_detector") val headDetector: String,
    @c_2("off") val off: Boolean,
)
