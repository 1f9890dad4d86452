/*
 * Decides which actions a dialog may offer and how their labels read, from a camera's power state,
 * ownership, granted permissions and notification settings. Actions for one camera come back as a
 * list of ids in a fixed order. Actions for a selection come back as a SparseArray of labels keyed
 * by action. Both use canSwitchPower and canSwitchNotifications from
 * CameraParamsRequestExecutor.kt to decide who may switch what. Each hour table lines up index by
 * index with its name list, so the index of a picked label gives the hours. The last two checks
 * decide whether a camera is listed and whether it shows a bell.
 */
package com.zentarix.client.utility.cameras

import android.content.Context
import android.util.SparseArray
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import com.zentarix.client.utility.kt.hasAllPermissions
import com.extcam.cameraviewer.R
import com.zentarix.client.model.CameraMap
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import camera.CameraId
import settings.NotificationSettingsInteractor
import com.zentarix.client.ui.DndController

/**
 * Which camera actions apply to a camera or a selection, for CameraDialogs. Single-camera action
 * ids index getActionNames: 0 turn off, 1 turn on, 2 notifications off, 3 notifications on,
 * 4 settings, 5 events. Selection keys: 0 turn on, 1 turn off, 2 notifications off, 3 notifications on.
 */
object CameraFilters {

    /** Hours offered for switching off; 0 means until switched on again. */
    @JvmField
    val TURN_OFF_HOURS = intArrayOf(1, 2, 4, 8, 24, 0)

    /**
     * A camera counts as on only when neither isImitatingOffline nor isTemporaryOffline is set.
     * Either flag makes turning on the offered action.
     */
    private fun isPoweredOn(camera: Camera): Boolean = !camera.isImitatingOffline && !camera.isTemporaryOffline

    /**
     * canTurnOn and canTurnOff exclude each other: a camera is offered at most one of them, and
     * neither when its power can't be switched.
     */
    @JvmStatic
    fun canTurnOn(server: Server, camera: Camera): Boolean = canSwitchPower(server, camera) && !isPoweredOn(camera)

    @JvmStatic
    fun canTurnOff(server: Server, camera: Camera): Boolean = canSwitchPower(server, camera) && isPoweredOn(camera)

    /**
     * Item i is the label of single-camera action id i, so the ids from getCameraActions index
     * this list directly.
     */
    @JvmStatic
    fun getActionNames(context: Context): List<CharSequence> = listOf(
        context.getString(R.string.Cameras_CameraActionsDialog_turn_off),
        context.getString(R.string.Cameras_CameraActionsDialog_turn_on),
        context.getString(R.string.Cameras_CameraActionsDialog_notifications_off),
        context.getString(R.string.Cameras_CameraActionsDialog_notifications_on),
        context.getString(R.string.Cameras_CameraActionsDialog_settings),
        context.getString(R.string.Cameras_CameraActionsDialog_events)
    )

    /**
     * Notifications can be switched only with settings whose channels are not all off; settings
     * open for the owner or an admin, events for the owner or an EVENTS grantee.
     */
    @JvmStatic
    fun getCameraActions(server: Server, camera: Camera, settings: NotificationSettings?, user: User?): List<Int> {
        // Ids are added in ascending order, so the list is sorted. For example, an online, owned
        // camera that is on, has active services and has unmuted alerts gives 0, 2, 4, 5.
        val actions = ArrayList<Int>()
        if (canTurnOff(server, camera)) actions += 0
        if (canTurnOn(server, camera)) actions += 1
        // Without settings, notification actions are never offered, not even to the owner. With
        // every channel off, neither 2 nor 3 is offered.
        if (settings != null && canSwitchNotifications(camera) && !settings.areNotificationChannelsTurnedOff) {
            actions += if (settings.isAlertsMuted) 3 else 2
        }
        if (camera.isOwner || hasPermission(camera, CameraPermissionTypes.ADMIN)) actions += 4
        if (camera.isOwner || hasPermission(camera, CameraPermissionTypes.EVENTS)) actions += 5
        return actions
    }

    /**
     * An empty selection offers turning on and off; otherwise each action is offered when some
     * selected camera qualifies for it.
     */
    @JvmStatic
    fun getCamerasActions(
        context: Context,
        selectedCameras: CameraMap,
        user: User?,
        notificationSettingsInteractor: NotificationSettingsInteractor
    ): SparseArray<CharSequence> {
        // Keys are actions, not positions: an entry exists only for an offered action, so the keys
        // can have gaps, such as 1 and 3 with no 0 or 2.
        val actions = SparseArray<CharSequence>()
        val pairs = selectedCameras.values
        // Notification entries never appear for an empty selection, because the settings list
        // below is then empty.
        if (pairs.isEmpty() || pairs.any { canTurnOn(it.first, it.second) }) {
            actions.put(0, context.getString(R.string.Cameras_CameraActionsDialog_turn_on))
        }
        if (pairs.isEmpty() || pairs.any { canTurnOff(it.first, it.second) }) {
            actions.put(1, context.getString(R.string.Cameras_CameraActionsDialog_turn_off))
        }
        // Settings are looked up only for cameras whose notifications may be switched. Cameras
        // without settings are skipped, and settings with every channel off are dropped, as in
        // getCameraActions.
        val settings = pairs.filter { canSwitchNotifications(it.second) }.mapNotNull {
            notificationSettingsInteractor.getCameraNotificationSettingsOrNull(CameraId.create(it.first.id, it.second.id))
        }.filter { !it.areNotificationChannelsTurnedOff }
        // Both labels can appear at once: a selection with one muted and one unmuted camera gets
        // keys 2 and 3.
        if (settings.any { !it.isAlertsMuted }) {
            actions.put(2, context.getString(R.string.Cameras_CameraActionsDialog_notifications_off))
        }
        if (settings.any { it.isAlertsMuted }) {
            actions.put(3, context.getString(R.string.Cameras_CameraActionsDialog_notifications_on))
        }
        return actions
    }

    /**
     * Picks the selected cameras that canSwitchPower rejects, such as a camera shared without
     * ADMIN or one whose services are inactive.
     */
    @JvmStatic
    fun getPowerUnsupportedCameras(cameras: CameraMap): CameraMap =
        cameras.filterEntries { !canSwitchPower(it.value.first, it.value.second) }

    @JvmStatic
    fun getTurnOffIntervalNames(context: Context): List<CharSequence> = TURN_OFF_HOURS.map { hours ->
        if (hours > 0) {
            // The quantity chooses the locale's plural form and also fills in the number, so 4
            // gives the four-hour wording.
            context.resources.getQuantityString(R.plurals.Cameras_SetParamMode_turn_off_hours_n, hours, hours)
        } else {
            context.getString(R.string.Cameras_SetParamMode_turn_off_until_turned_on)
        }
    }

    /**
     * Null permissions count as none, so such a camera has only the rights that ownership gives.
     */
    private fun hasPermission(camera: Camera, permission: CameraPermissionTypes): Boolean =
        camera.cameraPermissions?.contains(permission) == true

    /** Do-not-disturb periods in hours, in the order of [getPeriodNames]; 0 means until it is turned off. */
    @JvmField
    val hours = longArrayOf(1, 2, 4, 8, 24, 0)

    /** One label per entry of [hours]. */
    @JvmStatic
    fun getPeriodNames(context: Context): Array<String> {
        // The configuration's first locale sets the language and number format. WIDE spells the
        // unit out, giving "2 hours" rather than "2 hr".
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
