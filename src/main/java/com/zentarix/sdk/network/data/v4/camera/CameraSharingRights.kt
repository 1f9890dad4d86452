/*
 * Sharing permission and user limit from JSON; isActive simply reports the enabled flag, so both
 * read the same.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * Whether a camera may be shared, and with how many users.
 */
data class CameraSharingRights(
    @SerializedName("enabled")
    val isEnable: Boolean,
    @SerializedName("limit")
    val limit: Int
) {
    fun isActive(): Boolean = isEnable
}
