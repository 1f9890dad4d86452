package com.zentarix.sdk.network.data.v5

/**
 * Describes PTT mode
 */
enum class PushToTalkMode(
    val modeName: String,
) {
    /**
     * Plain message mode
     */
    MESSAGE("message"),

    /**
     * Realtime call mode
     */
    REALTIME("realtime"),
}
