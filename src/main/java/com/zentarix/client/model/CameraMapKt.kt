/*
 * Provides placeholder cameras and servers that are offline and have every feature off. It also
 * adds helpers that derive event clip state, display names and sharing rights from a camera, its
 * server and the user's billing version.
 */
@file:JvmName("CameraMapKt")

package com.zentarix.client.model

import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.AutoValue
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraSharingRights
import com.zentarix.sdk.network.data.v4.camera.Server

@Suppress("MagicNumber")
fun createFakeCamera(id: Int) = Camera(
    id = id,
    name = "",
    isOnline = false,
    eventHistoryRetention = 0,
    archiveHistoryRetention = 0,
    lifeHistoryRetention = 0,
    isRecordedOnEvents = false,
    isTariffsAllowed = false,
    tariff = null,
    services = null,
    ivaModes = emptyList(),
    ivaMask = null,
    isRestoring = false,
    streamingMode = AutoValue.OFF,
    autoReducing = AutoValue.OFF,
    voiceNotifications = false,
    cameraLightEnabled = false,
    eventLightEnabled = false,
    detectionMask = null,
    occupancyAllowed = false,
    occupancyDefaultMaxPhysicalPersons = null,
    model = null
)

@Suppress("MagicNumber")
fun createFakeServer(id: String) = Server(
    id = id,
    name = "",
    isOnline = false,
    restoring = false,
    parts = null,
    fitter = null,
    computer = false,
    streamingMode = AutoValue.OFF,
    autoReducing = AutoValue.OFF,
    disabled = false,
    mobileOnly = false,
    booting = false,
    rebootTimestamp = null,
    b2bWebcam = false,
    hostname = null,
    cameras = emptyList()
)

/**
 * For billing version 4 or lower, a null user counts as version 0. A known status then gives true;
 * otherwise the result is null for no user, else whether the clips feature is unavailable. Later
 * versions return the status's isActive result.
 */
fun Camera.getEventClipsState(user: User?): Boolean? {
    val eventStatus = services?.eventClipsStatus?.isActive()
    return when {
        // Up to billing version 4 any known clips status counts as enabled
        (user?.billingVersion ?: 0) <= 4 -> when {
            eventStatus != null -> true
            else -> user?.let { !it.isEventClipsFeatureAvailable }
        }
        else -> eventStatus
    }
}

fun Pair<Server, Camera>.getName(): String {
    val (server, camera) = this
    return when {
        // An embedded server with at most one camera shows just the camera name; otherwise the
        // result looks like "Door (Home)".
        server.isEmbedded() && server.cameras.size <= 1 -> camera.name
        else -> "${camera.name} (${server.name})"
    }
}

fun Camera.getSharingInfo(user: User?): CameraSharingRights =
    when {
        // A null user, or a version 5+ camera without rights, falls through to disabled with limit
        // 0.
        user == null -> null
        // Older versions enable sharing only for a paid camera of an active user, and the limit
        // adds any boost; limit 3 with boost 2 gives 5.
        user.billingVersion >= 5 -> services?.cameraSharingRights
        else -> CameraSharingRights(
            isEnable = isPaid && user.isActive,
            limit = user.limit + (services?.cameraSharingRightsBoost?.limitBoost ?: 0)
        )
    } ?: CameraSharingRights(isEnable = false, limit = 0)
