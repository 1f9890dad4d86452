package com.zentarix.sdk.network.data.v5.notificationsettings

import l6.c_2

/**
 * Only user may be omitted; callers must always supply projection.
 */
data class FindOneNotificationSettingsRequestBody(
    @c_2("camera_id") val cameraId: String,
    @c_2("user") val user: String? = null,
    @c_2("projection") val projection: Map<String, Any>
)
