/*
 * Runs camera power and notification changes for a subclass screen and manages the dialogs around
 * them. setPowerEnabled and setNotificationsEnabled each build a status listener and pass the
 * request to cameraParamsRequestExecutor. enqueueRequest then shows a cancellable progress dialog,
 * stores it under the call in progressDialogs, and enqueues the call. On failure the listener
 * dismisses that dialog and offers a retry dialog that sends the same request again. On success
 * onCameraParamsResult lets the subclass apply the new camera state, then dismisses the dialog and
 * shows a confirmation.
 */
package com.zentarix.client.ui

import android.app.Dialog
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.utility.cameras.CameraDialogs
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor
import com.zentarix.client.utility.cameras.CameraRequestExecutor
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.data.error.NetworkError
import camera.CameraId
import org.koin.android.ext.android.getKoin
import settings.NotificationSettingsInteractor
import java.lang.ref.WeakReference

/**
 * T lets a subclass keep its own executor type in cameraParamsRequestExecutor.
 */
abstract class CameraParamsActivity<T : CameraParamsRequestExecutor> :
    BaseToolbarActivity(), CameraRequestExecutor {

    /**
     * Called on the UI thread after a successful change. When run, the action dismisses the call's
     * progress dialog and shows the change notification; onCameraParamsResult always passes a
     * non-null action.
     */
    protected abstract fun applyCameraParams(camera: Camera, action: Runnable?)

    /**
     * lateinit: reading it before a subclass assigns it throws
     * UninitializedPropertyAccessException, so it must be set before setPowerEnabled or
     * setNotificationsEnabled runs.
     */
    protected lateinit var cameraParamsRequestExecutor: T

    /**
     * Holds the progress dialog of each in-flight call, added in enqueueRequest and removed by
     * dismissDialog. The references are weak, so a dialog can be collected, and then dismissal
     * does nothing.
     */
    private val progressDialogs = hashMapOf<NetworkCall<*>, WeakReference<Dialog>>()
    /**
     * Holds each result runnable from its creation in onCameraParamsResult until it starts, when
     * it removes itself under the set's lock.
     */
    private val pendingRunnables = hashSetOf<Runnable>()

    /**
     * Returns the same live set, not a copy, so subclasses see and change the real contents.
     */
    protected val pendingRunnablesSet: MutableSet<Runnable>
        get() = pendingRunnables

    /**
     * Removes the entry before dismissing, so each call's dialog is dismissed once. The entry must
     * still exist, because !! throws on a call that has already been removed.
     */
    private fun dismissDialog(call: NetworkCall<*>) {
        progressDialogs.remove(call)!!.get()?.dismiss()
    }

    private fun buildResultAction(
        call: NetworkCall<*>,
        actionId: Int,
        newParamValue: Boolean,
        action: Int
    ): Runnable {
        return Runnable { runResultAction(call, actionId, newParamValue, action) }
    }

    /**
     * Runs after the subclass has applied the result. If the activity is finishing, it skips both
     * the dismissal and the notification.
     */
    private fun runResultAction(
        call: NetworkCall<*>,
        actionId: Int,
        newParamValue: Boolean,
        action: Int
    ) {
        if (isFinishing) {
            return
        }

        dismissDialog(call)

        // actionId names the changed parameter (0 power, 1 notifications), newParamValue gives its
        // new state, and action is the type value from onCameraParamsResult.
        CameraDialogs.showParamChangedNotification(
            this, actionId, newParamValue, action
        )
    }

    private fun onCameraParamsResult(
        call: NetworkCall<*>, camera: Camera, server: Server,
        actionId: Int, newParamValue: Boolean, type: Int
    ) {
        // This is an object expression, not a lambda, so that this refers to the runnable itself,
        // which it must remove from pendingRunnables.
        val action: Runnable = object : Runnable {
            override fun run() {
                // The lock on pendingRunnables covers the removal, the finishing check and the
                // subclass callback, so code that synchronizes on the set sees these steps as one
                // unit.
                synchronized(pendingRunnables) {
                    pendingRunnables.remove(this)
                    if (isFinishing) {
                        return
                    }

                    applyCameraParams(
                        camera,
                        buildResultAction(call, actionId, newParamValue, type)
                    )

                    // a changed notification setting (action 1, type 1) needs the camera's data refreshed
                    if (actionId == 1 && type == 1) {
                        // Example: setNotificationsEnabled passes actionId 1 and type 1, so it
                        // reaches this update; setPowerEnabled passes 0 and 1, so it does not.
                        getKoin().get<NotificationSettingsInteractor>()
                            .requestUpdate(CameraId.create(server.id, camera.id))
                    }
                }
            }
        }

        // The runnable is added before it runs so the set holds it until run() removes it. run()
        // is called at once on the current thread, which is the UI thread in both listeners.
        pendingRunnables.add(action)

        action.run()
    }

    /**
     * Takes onSkip before onRetry, the reverse of showErrorDialog, which swaps them back when it
     * calls this method.
     */
    private fun showRetryDialog(
        dialogTitle: CharSequence,
        dialogMessage: CharSequence,
        onSkip: Runnable?,
        onRetry: Runnable?
    ) {
        val builder: MaterialDialog.Builder =
            MaterialDialog.Builder(this)
                .title(dialogTitle)
                .content(dialogMessage)
                .cancelable(true)
                .positiveText(R.string.vEvents_errBtnRetry).onPositive { _, _ ->
                    if (onRetry != null) {
                        onRetry.run()
                    }
                }
                .negativeText(R.string.Cameras_SetParamMode_failed_dialog_skip)

        // The skip button is always shown, but it only acts when onSkip is given. In that case,
        // dismissing the dialog by back press or outside touch also counts as a skip.
        if (onSkip != null) {
            builder.onNegative { _, _ ->
                onSkip.run()
            }
            builder.cancelListener {
                onSkip.run()
            }
        }

        builder.show()
    }

    /**
     * Cancelling the progress dialog cancels the network call it belongs to.
     */
    private fun createProgressDialog(
        @StringRes titleResId: Int,
        progressMessage: CharSequence,
        call: NetworkCall<*>
    ): Dialog =
        DialogHelper.buildCancellableDialog(this, titleResId, progressMessage, { call.cancel() }, true, false)

    /**
     * enable picks the turn-on or turn-off title. The message names the camera, or "<unknown>"
     * when the request carries no camera.
     */
    override fun enqueueRequest(
        requestParams: CameraParamsRequestExecutor.CameraParamRequest,
        callback: CallStatusListener<*>
    ) {
        var progressDialog: Dialog
        val call = requestParams.call
        val action = requestParams.action
        val camera = requestParams.camera
        val cameraName = if (camera == null) "<unknown>" else camera.name
        // An action other than 0 or 1 throws before any dialog is stored or the call is enqueued.
        when (action) {
            // camera power
            0 ->
                progressDialog = createProgressDialog(
                    if (requestParams.enable) {
                        R.string.Cameras_SetParamMode_Progress_title_cameras_turn_on
                    } else {
                        R.string.Cameras_SetParamMode_Progress_title_cameras_turn_off
                    },
                    getString(
                        R.string.Cameras_SetParamMode_Progress_message_single_camera,
                        cameraName
                    ),
                    call
                )
            // notifications
            1 ->
                progressDialog = createProgressDialog(
                    if (requestParams.enable) {
                        R.string.Cameras_SetParamMode_Progress_title_notifications_turn_on
                    } else {
                        R.string.Cameras_SetParamMode_Progress_title_notifications_turn_off
                    },
                    getString(
                        R.string.Cameras_SetParamMode_Progress_message_single_camera,
                        cameraName
                    ),
                    call
                )
            else -> throw RuntimeException("Unknown action")
        }
        // The dialog is stored before enqueue so that a status callback for this call finds it in
        // dismissDialog.
        progressDialogs[call] = WeakReference(progressDialog)
        // The call and the listener have unrelated star-projected types. Casting both to Any? lets
        // enqueue accept the listener, and because generics are erased the cast is not checked at
        // runtime.
        @Suppress("UNCHECKED_CAST")
        (call as NetworkCall<Any?>).enqueue(callback as CallStatusListener<Any?>)
        progressDialog.show()
    }

    protected fun showErrorDialog(
        retryTitle: CharSequence,
        message: CharSequence,
        onRetry: Runnable?,
        onSkip: Runnable?
    ) {
        // Posts to the UI thread so the dialog is built there, which makes this method callable
        // from any thread.
        runOnUiThread { showRetryDialog(retryTitle, message, onSkip, onRetry) }
    }

    override fun setPowerEnabled(
        enabled: Boolean,
        time: Long,
        server: Server,
        camera: Camera,
        onSkip: Runnable?
    ) {
        // Retry calls this method again with the same arguments, which builds a fresh listener and
        // a new request.
        val retryRunnable = Runnable { setPowerEnabled(enabled, time, server, camera, onSkip) }

        val callStatusListener =
            object : CallStatusListener<Void?> {
              override fun onChanged(call: NetworkCall<Void?>?, callStatus: CallStatus, value: Void?, error: NetworkError?) {
                // A null call is ignored, because both the result handling and dismissDialog look
                // up entries by the call.
                call ?: return
                // The status may arrive off the UI thread. All UI work is posted to the UI thread
                // and dropped if the activity is finishing.
                runOnUiThread {
                    if (isFinishing) {
                        return@runOnUiThread
                    }
                    // Any status other than SUCCEEDED or FAILED is ignored, and the progress
                    // dialog stays up.
                    if (callStatus === CallStatus.SUCCEEDED) {
                        onCameraParamsResult(
                            call, camera, server,
                            0, enabled,
                            1
                        )
                    } else if (callStatus === CallStatus.FAILED) {
                        dismissDialog(call)
                        val dialogTitle = if (enabled)
                            // Quantity 1 with format argument 1 selects the single-camera wording.
                            resources.getQuantityString(
                                R.plurals.Cameras_SetParamMode_failed_dialog_turn_on_title,
                                1, 1
                            )
                        else
                            getString(R.string.Cameras_SetParamMode_hidden_cameras_hint_body)
                        showErrorDialog(
                            dialogTitle,
                            getString(R.string.bullet) + " " + camera.name,
                            retryRunnable,
                            onSkip
                        )
                    }
                }
              }
            }

        cameraParamsRequestExecutor.setPower(enabled, server, camera, time, callStatusListener)
    }

    override fun setNotificationsEnabled(
        enabled: Boolean,
        time: Long,
        server: Server,
        camera: Camera,
        onSkip: Runnable?
    ) {
        val cameraId = CameraId.create(server.id, camera.id)

        val notificationSettings = getKoin().get<NotificationSettingsInteractor>()
            .getCameraNotificationSettingsOrNull(cameraId)
            ?: return // если настроек нет, то смысла нет включить или выключить их

        // When the camera's notification channels are off, the options screen for this camera
        // opens instead, and no request is sent.
        if (notificationSettings.areNotificationChannelsTurnedOff) {
            NotificationsOptionsController.start(this, cameraId)
            return
        }

        val retryRunnable = Runnable { setNotificationsEnabled(enabled, time, server, camera, onSkip) }

        val callStatusListener = object : CallStatusListener<Any?> {
          override fun onChanged(call: NetworkCall<Any?>?, callStatus: CallStatus, value: Any?, error: NetworkError?) {
            call ?: return
            runOnUiThread {
                if (isFinishing) {
                    return@runOnUiThread
                }

                // Passes actionId 1 and type 1, which also makes onCameraParamsResult request a
                // settings update for this camera.
                if (callStatus == CallStatus.SUCCEEDED) {
                    onCameraParamsResult(
                        call, camera, server,
                        1, enabled,
                        1
                    )
                } else if (callStatus == CallStatus.FAILED) {
                    dismissDialog(call)
                    val dialogTitle = resources.getQuantityString(
                        if (enabled) {
                            R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_on_title
                        } else {
                            R.plurals.Cameras_SetParamMode_failed_dialog_notifications_turn_off_title
                        },
                        1, 1
                    )
                    showErrorDialog(
                        dialogTitle,
                        getString(R.string.bullet) + " " + camera.name,
                        retryRunnable,
                        onSkip
                    )
                }
            }
          }
        }

        // The current settings are sent along with the new enabled state.
        cameraParamsRequestExecutor.setNotifications(
            enabled, server, camera, notificationSettings, time, callStatusListener
        )
    }
}
