/*
 * Gson-serialized request body for one camera's notification settings, optionally for one user,
 * with a field projection.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

import com.google.gson.annotations.SerializedName

data class FindOneNotificationSettingsRequestBody(
    @SerializedName("camera_id") val cameraId: String,
    @SerializedName("user") val user: String? = null,
    @SerializedName("projection") val projection: Map<String, Any>
)
