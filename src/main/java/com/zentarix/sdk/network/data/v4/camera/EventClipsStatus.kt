package com.zentarix.sdk.network.data.v4.camera

/**
 * States status of event clips
 */
data class EventClipsStatus(
    private val active: Boolean?
) {
    /**
     * Both a null flag and false count as inactive.
     */
    fun isActive(): Boolean {
        return active == true
    }
}
