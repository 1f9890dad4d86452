package com.zentarix.client.model.usecases

import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.legacy.CameraEvent

/**
 * Preview maps to imageUrl, clip to url, and id to apiId.
 */
internal fun CameraEventEntity.toCameraEvent(): CameraEvent =
    CameraEvent(type, timestamp).apply {
        imageUrl = previewUrl
        cameraIdentity = cameraId
        url = clipUrl
        apiId = id
    }
