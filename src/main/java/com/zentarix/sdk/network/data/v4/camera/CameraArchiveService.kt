/*
 * Nullable active flag from JSON; isActive treats null and false alike, so an absent flag means
 * inactive.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * The cloud archive service of a camera; days is how long records are kept.
 */
data class CameraArchiveService(
    @SerializedName("active")
    private val active: Boolean?,
    @SerializedName("days")
    val days: Int?
) {
    fun isActive(): Boolean = active == true
}
