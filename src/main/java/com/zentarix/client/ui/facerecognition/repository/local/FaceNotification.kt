/*
 * Holds one face notification as plain values: event time and camera, optional event image,
 * optional person details with a required name, and gallery name and color.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date

data class FaceNotification(
    val id: String,
    val timestamp: Date,
    val cameraId: String,
    val cameraName: String,
    val eventImageUrl: String?,
    val personId: String?,
    val personName: String,
    val personImageUrl: String?,
    val personUrl: String?,
    val personDescription: String?,
    val galleryId: String?,
    val galleryName: String,
    val galleryColor: Int
)
