/*
 * Turns a Firebase push message into a stored face notification. The message's data map is rebuilt
 * into a FaceNotificationEvent, whose person and gallery fields arrive as nested JSON strings and
 * are parsed separately.
 */
@file:JvmName("FaceNotificationEventKt")

package com.zentarix.client.ui.facerecognition.notification.data

import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import textformat.toDisplayText
import java.util.Date
import java.util.UUID

internal fun RemoteMessage.extractFaceNotification(): FaceNotification {

    val fancyDict: Map<String, String> = data
    // The map is serialized back to JSON and parsed, and the !! throws if that parse yields null.
    val notification = FaceNotificationEvent.ofFancyDict(fancyDict)

    // Each is null when its raw string is absent.
    val person: FaceNotificationPerson? = notification.fetchPerson()
    val gallery: FaceNotificationGallery? = notification.fetchGallery()

    // Missing values fall back to a random UUID id and the current time.
    return FaceNotification(
        id = messageId ?: UUID.randomUUID().toString(),
        timestamp = notification.time ?: Date(),
        cameraId = notification.cameraId ?: "where-is-my-camera",
        cameraName = notification.cameraName.toDisplayText(),
        eventImageUrl = notification.eventImageUrl,
        personId = person?.id,
        personName = person?.name.toDisplayText(),
        personImageUrl = person?.imageUrl,
        personUrl = person?.url,
        personDescription = person?.description,
        galleryId = gallery?.id,
        galleryName = gallery?.name.toDisplayText(),
        // gray (0xFF808080) when the gallery has no color
        galleryColor = gallery?.fetchColor() ?: -8355712
    )
}
