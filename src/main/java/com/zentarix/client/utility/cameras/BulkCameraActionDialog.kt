/*
 * Shows a bulk action menu for a set of selected cameras and hands the chosen action to a
 * listener. At construction the cameras are split into those whose power and those whose
 * notifications the user may manage. Building the dialog sorts these into four maps, one per
 * action, and a menu item appears only for a non-empty map. A click passes the action id, its
 * camera map and the cameras touched by neither that action nor its opposite to the listener; with
 * no cameras, a plain message dialog is shown instead.
 */
package com.zentarix.client.utility.cameras

import android.os.Bundle
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zentarix.sdk.network.data.v5.Camera
import com.extcam.cameraviewer.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.isPaid
import com.zentarix.sdk.network.data.v5.hasPermission
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.data.v5.user.getNotificationState
import logging.Logger
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import org.koin.android.ext.android.inject
import com.zentarix.sdk.network.data.v5.user.User

// Quick action ids, used as keys of the action items and passed to the listener
private const val CAMERA_QUICK_ACTION_TURN_ON = 0
private const val CAMERA_QUICK_ACTION_TURN_OFF = 1
private const val CAMERA_QUICK_ACTION_NOTIFICATIONS_OFF = 2
private const val CAMERA_QUICK_ACTION_NOTIFICATIONS_ON = 3

/**
 * All four constructor values are held for the fragment's lifetime; cameras is keyed by camera id,
 * and the same keys are used in the four action maps below.
 */
class BulkCameraActionDialog(private val cameras: Map<String, Camera>,
                             private val user: User,
                             private val notificationSettings: Collection<NotificationSettings>,
                             private val cameraActionSelectedListener: CameraActionSelectedListener)
    : DialogFragment() {

    private val logger: Logger by inject()

    private lateinit var powerManageableCameras: List<Camera>
    private lateinit var notificationManageableCameras: List<Camera>

    /**
     * Filled by buildQuickActions and read by applyQuickAction; each maps camera id to camera for
     * the cameras that action would change.
     */
    private val turnOnCameras: MutableMap<String, Camera> = mutableMapOf()
    private val turnOffCameras: MutableMap<String, Camera> = mutableMapOf()
    private val notificationsOnCameras: MutableMap<String, Camera> = mutableMapOf()
    private val notificationsOffCameras: MutableMap<String, Camera> = mutableMapOf()

    init {
        initCameraLists()
    }

    private fun createActionsDialog(): AlertDialog {
        return with (MaterialAlertDialogBuilder(requireContext())) {
            // The plural is chosen by the number of selected cameras, which is also the format
            // argument.
            setTitle(resources.getQuantityString(R.plurals.Cameras_QuickActions_OnSelectedCameras_title_n,
                    cameras.size, cameras.size))
            val actionItems = buildActionItems()
            // SparseArray keeps keys ascending, so items appear as turn on, turn off,
            // notifications off, notifications on, skipping absent ones; index i and keyAt(i)
            // refer to the same entry.
            val actions = Array(actionItems.size()) { actionItems.valueAt(it) }
            setItems(actions) { _, i ->
                applyQuickAction(actionItems.keyAt(i))
            }
            create()
        }
    }

    private fun createEmptyDialog(): AlertDialog {
        return with (MaterialAlertDialogBuilder(requireContext())) {
            setMessage(R.string.vCameras_txtNoCameras)
            setPositiveButton(android.R.string.ok, null)
            create()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return when {
            cameras.isEmpty() -> createEmptyDialog()
            else -> createActionsDialog()
        }
    }

    private fun buildActionItems(): SparseArray<CharSequence> {
        return when {
            cameras.isEmpty() -> SparseArray<CharSequence>().apply {
                put(CAMERA_QUICK_ACTION_TURN_ON, getString(R.string.Cameras_CameraActionsDialog_turn_on))
                put(CAMERA_QUICK_ACTION_TURN_OFF, getString(R.string.Cameras_CameraActionsDialog_turn_off))
            }
            else -> buildQuickActions()
        }
    }

    private fun buildQuickActions(): SparseArray<CharSequence> {
        val actionItems = SparseArray<CharSequence>()
        // Notification items are offered only when the user's overall notification state is
        // TurnedOn; the maps are filled either way.
        val isNotificationsOn = user.getNotificationState() is NotificationState.TurnedOn

        // A camera whose mode is off can be turned on; one whose mode is on is offered for turn
        // off only while online, so an offline camera with mode on lands in neither map.
        powerManageableCameras.forEach {
            if (!it.isModeOn) {
                turnOnCameras[it.id] = it
            } else if (it.isOnline) {
                turnOffCameras[it.id] = it
            }
        }

        // Unmuted settings with any channel on offer turning notifications off; muted settings
        // whose channels are not all off offer turning them on. A setting whose camera id is not
        // among the selected cameras adds nothing.
        filterNotificationSettings().forEach {
            if (!it.isAlertsMuted &&
                    it.anyNotificationChannelTurnedOn) {

                cameras[it.cameraId]?.let { camera ->
                    notificationsOffCameras[camera.id] = camera
                }
            }

            if (it.isAlertsMuted &&
                    !it.areNotificationChannelsTurnedOff) {

                cameras[it.cameraId]?.let { camera ->
                    notificationsOnCameras[camera.id] = camera
                }
            }
        }

        // The plural form follows how many cameras the action affects.
        if (turnOnCameras.isNotEmpty()) {
            actionItems.put(CAMERA_QUICK_ACTION_TURN_ON,
                    resources.getQuantityString(R.plurals.Cameras_QuickActions_turn_on_title_n, turnOnCameras.size))
        }
        if (turnOffCameras.isNotEmpty()) {
            actionItems.put(CAMERA_QUICK_ACTION_TURN_OFF,
                    resources.getQuantityString(R.plurals.Cameras_QuickActions_turn_off_title_n, turnOffCameras.size))
        }

        if (isNotificationsOn) {
            if (notificationsOffCameras.isNotEmpty()) {
                actionItems.put(CAMERA_QUICK_ACTION_NOTIFICATIONS_OFF,
                        getString(R.string.Cameras_CameraActionsDialog_notifications_off))
            }
            if (notificationsOnCameras.isNotEmpty()) {
                actionItems.put(CAMERA_QUICK_ACTION_NOTIFICATIONS_ON,
                        getString(R.string.Cameras_CameraActionsDialog_notifications_on))
            }
        }

        return actionItems
    }

    private fun applyQuickAction(actionQuickActionId: Int) {
        var ids: Map<String, Camera> = mapOf()
        // If the id matches no branch, the listener still gets an empty ids map and every selected
        // camera as exceptIds.
        var exceptIds: Map<String, Camera> = cameras

        when (actionQuickActionId) {
            CAMERA_QUICK_ACTION_TURN_ON -> {
                ids = turnOnCameras
                // exceptIds holds selected cameras in neither this map nor the opposite one: of
                // five cameras, two with mode off, two on and online, and one the user may not
                // power-manage, turn on sends the two as ids and only the fifth as exceptIds.
                exceptIds = cameras.filter {
                    !ids.containsKey(it.key) && !turnOffCameras.containsKey(it.key)
                }
            }
            CAMERA_QUICK_ACTION_TURN_OFF -> {
                ids = turnOffCameras
                exceptIds = cameras.filter {
                    !ids.containsKey(it.key) && !turnOnCameras.containsKey(it.key)
                }
            }
            CAMERA_QUICK_ACTION_NOTIFICATIONS_OFF -> {
                ids = notificationsOffCameras
                exceptIds = cameras.filter {
                    !ids.containsKey(it.key) && !notificationsOnCameras.containsKey(it.key)
                }
            }
            CAMERA_QUICK_ACTION_NOTIFICATIONS_ON -> {
                ids = notificationsOnCameras
                exceptIds = cameras.filter {
                    !ids.containsKey(it.key) && !notificationsOffCameras.containsKey(it.key)
                }
            }
            else -> {
                logger.error("Wrong camera quick action")
            }
        }

        cameraActionSelectedListener.onCameraActionSelected(actionQuickActionId, ids, exceptIds)
    }

    private fun filterNotificationSettings(): List<NotificationSettings> {
        val filtered = mutableListOf<NotificationSettings>()

        notificationSettings.forEach {
            // Keeps each setting, duplicates included, whose camera id matches a
            // notification-manageable camera, in the order of notificationSettings.
            if (notificationManageableCameras.any { camera -> camera.id == it.cameraId }) {
                filtered.add(it)
            }
        }

        return filtered
    }

    private fun initCameraLists() {
        val powerCameras = mutableListOf<Camera>()
        val notificationCameras = mutableListOf<Camera>()

        // Notification control needs ownership or EVENTS permission, plus online and paid; power
        // control needs ownership or ADMIN permission and paid, but not online. A camera may
        // qualify for both, one or neither.
        cameras.values.forEach {
            if ((isOwnCamera(it) || it.hasPermission(CameraPermissionTypes.EVENTS))
                    && it.isOnline && it.isPaid) {
                notificationCameras.add(it)
            }
            if ((isOwnCamera(it) || it.hasPermission(CameraPermissionTypes.ADMIN))
                    && it.isPaid) {
                powerCameras.add(it)
            }
        }

        notificationManageableCameras = notificationCameras
        powerManageableCameras = powerCameras
    }

    /**
     * Ownership is decided solely by the camera's owner field equalling the user's id.
     */
    private fun isOwnCamera(camera: Camera): Boolean {
        return user.id == camera.owner
    }
}
