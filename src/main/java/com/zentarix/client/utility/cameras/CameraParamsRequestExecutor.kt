/*
 * Turns a request to switch one camera's power or notifications into a network call, after the
 * same permission checks the dialogs use. The call then goes to the view together with the
 * caller's listener. The build methods return null when the camera may not be switched, or when
 * the SDK has no v5 service for notifications. The set methods then stop without calling
 * enqueueRequest. The two permission checks at the end of the file are shared with CameraFilters.
 */
package com.zentarix.client.utility.cameras

import camera.CameraId
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.postError
import java.util.concurrent.TimeUnit

/**
 * Builds the calls that switch one camera's power (action 0) or notifications (action 1) and hands
 * them to the view, whose enqueueRequest shows the progress and enqueues them. A timeout of 0
 * switches for good; a positive one turns the camera or its alerts off for that long. When no call
 * can be built (the camera may not be switched), the listener is told FAILED.
 */
open class CameraParamsRequestExecutor(private val view: CameraRequestExecutor) {

    /**
     * One prepared switching call; action is 0 for power and 1 for notifications.
     */
    class CameraParamRequest(
        val call: NetworkCall<*>,
        val action: Int,
        val enable: Boolean,
        val camera: Camera?,
        val server: Server?
    )

    /**
     * Chooses one of four calls: end a timed offline, set online mode, set a timed offline in
     * whole minutes, or set offline mode with no end.
     */
    fun buildRequestForSwitchingPower(enable: Boolean, camera: Camera, server: Server, timeoutMillis: Long): CameraParamRequest? {
        if (!canSwitchPower(server, camera)) return null
        val api4 = getNetworkSdk().api4Service
        val cameraId = CameraId.create(server.id, camera.id)
        val embedded = server.isEmbedded()
        val call = when {
            // Checked before the plain enable case, so a camera that is off for a while is brought
            // back by ending its timed offline, not through online mode.
            enable && camera.isTemporaryOffline -> api4.stopImitateCameraOfflineTemporary(cameraId, embedded)
            enable -> api4.imitateCameraOnlineMode(cameraId, embedded, true)
            // toMinutes drops any remainder: one hour from TURN_OFF_HOURS, 3600000 ms, gives 60
            // minutes, and 90000 ms gives 1.
            timeoutMillis > 0 -> api4.imitateCameraOfflineTemporary(cameraId, embedded, TimeUnit.MILLISECONDS.toMinutes(timeoutMillis))
            else -> api4.imitateCameraOnlineMode(cameraId, embedded, false)
        }
        /**
         * Action 0 marks a power call, as opposed to 1 for the notification call below.
         */
        return CameraParamRequest(call, 0, enable, camera, server)
    }

    /**
     * Sends the camera's current settings with only the mute time changed: 0 unmutes, -1 mutes with
     * no end, and a timeout mutes until that many milliseconds from now (in epoch seconds).
     */
    fun buildNotificationsRequest(
        enable: Boolean,
        camera: Camera,
        server: Server,
        settings: NotificationSettings,
        timeoutMillis: Long
    ): CameraParamRequest? {
        if (!canSwitchNotifications(camera)) return null
        // Null here, and therefore an error to the listener, when the SDK has no v5 service.
        val api5 = getNetworkSdk().api5Service ?: return null
        val muteUntil = when {
            enable -> 0
            // Integer division turns milliseconds into whole epoch seconds: for the current time T
            // in ms, one hour gives (T + 3600000) / 1000.
            timeoutMillis > 0 -> ((System.currentTimeMillis() + timeoutMillis) / 1000).toInt()
            else -> -1
        }
        // The request carries the settings object exactly as passed in, with only muteUntil
        // replaced, so the caller must pass the camera's current settings.
        val call = api5.setNotificationSettings(settings.copy(muteUntil = muteUntil))
        return CameraParamRequest(call, 1, enable, camera, server)
    }

    fun setPower(enabled: Boolean, server: Server, camera: Camera, timeoutMillis: Long, listener: CallStatusListener<*>) {
        // The elvis operator returns postError's result, so a camera that can't be switched ends
        // here and is never enqueued.
        val request = buildRequestForSwitchingPower(enabled, camera, server, timeoutMillis) ?: return listener.postError()
        view.enqueueRequest(request, listener)
    }

    fun setNotifications(
        enabled: Boolean,
        server: Server,
        camera: Camera,
        settings: NotificationSettings,
        timeoutMillis: Long,
        listener: CallStatusListener<*>
    ) {
        val request = buildNotificationsRequest(enabled, camera, server, settings, timeoutMillis) ?: return listener.postError()
        view.enqueueRequest(request, listener)
    }
}

/**
 * Power may be switched by the owner or an ADMIN grantee of a camera whose services are active.
 */
fun canSwitchPower(server: Server, camera: Camera): Boolean =
    (camera.isOwner || camera.cameraPermissions?.contains(CameraPermissionTypes.ADMIN) == true) &&
        camera.services?.status?.isActive() != false

/**
 * Notifications may be switched by the owner or an EVENTS grantee of an online camera.
 */
fun canSwitchNotifications(camera: Camera): Boolean =
    (camera.isOwner || camera.cameraPermissions?.contains(CameraPermissionTypes.EVENTS) == true) && camera.isOnline
