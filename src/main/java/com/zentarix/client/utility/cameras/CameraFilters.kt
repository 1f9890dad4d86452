package com.zentarix.client.utility.cameras

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import com.extcam.cameraviewer.R
import com.zentarix.client.utility.kt.hasAllPermissions
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.client.ui.DndController

/** Choices and rules that filter cameras and do-not-disturb periods in the lists. */
object CameraFilters {
    /** Do-not-disturb periods in hours, in the order of [getPeriodNames]; 0 means until it is turned off. */
    @JvmField
    val hours = longArrayOf(1, 2, 4, 8, 24, 0)

    /** One label per entry of [hours]. */
    @JvmStatic
    fun getPeriodNames(context: Context): Array<String> {
        val format = MeasureFormat.getInstance(context.resources.configuration.locales[0], MeasureFormat.FormatWidth.WIDE)
        return Array(hours.size) { i ->
            if (hours[i] > 0) format.format(Measure(hours[i], MeasureUnit.HOUR)) else context.getString(R.string.DND_period_unlimited)
        }
    }

    /** A camera is listed when the user is not known yet, owns the server, or may watch it live. */
    @JvmStatic
    fun isVisibleFor(server: Server, camera: Camera, user: User?): Boolean =
        user == null || server.isOwner || camera.hasAllPermissions(CameraPermissionTypes.LIVE)

    /**
     * The bell marks a camera whose alerts reach the user: a channel is on in its notification
     * settings, and neither the camera's settings, its server nor the user's account are muted.
     */
    @JvmStatic
    fun shouldShowBell(server: Server, camera: Camera, settings: NotificationSettings?, user: User?): Boolean =
        settings != null && settings.anyNotificationChannelTurnedOn &&
            !settings.isAlertsMuted && !settings.isAlertsTemporaryMuted &&
            !server.isAlertsMuted && !server.isAlertsTemporaryMuted &&
            !DndController.isDndOrMuted(user)
}
