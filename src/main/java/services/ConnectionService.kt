/*
 * Wraps the two phases of a wired attachment for coroutine callers. attach makes the cloud call
 * that returns a token, and awaitCamera turns CameraAttachment's listener callbacks into one
 * suspended result. awaitCamera needs the token that attach returned. It resumes once, on the
 * first Complete, Timeout or Error, and releases the attachment at that point or when the caller
 * is cancelled. camerasProvider is handed to each CameraAttachment.
 */
package services

import app.camera.attach.AttachmentListener
import app.camera.attach.CameraAttachment
import camera.CameraId
import com.zentarix.client.di.networkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.methods.wired.WiredParams
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.v4.AttachmentMethodType
import com.zentarix.sdk.network.data.v4.AttachmentToken
import com.zentarix.sdk.network.service.v4.Api4Service
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Attaches a device to the account as the wizard's wired steps need: the cloud is told the
 * device's serial number or MAC (an attachment token), then the token and the cameras roster are
 * watched until the device's camera shows up, as the legacy wizard's steps do.
 */
class ConnectionService(private val camerasProvider: CamerasProvider) {

    /** The attached camera: its id (CameraId's string form) and name. */
    data class AttachedCamera(val cameraId: String, val name: String)

    /** Asks the cloud for an attachment token of the device, named after its model. */
    suspend fun attach(model: CameraModelInfo?, params: WiredParams): AttachmentToken {
        val deviceIdType = when (params.connectionType) {
            WiredCameraConnectionType.SerialNumber -> Api4Service.DEVICE_ID_TYPE_SERIAL_NUMBER
            WiredCameraConnectionType.MacAddress -> Api4Service.DEVICE_ID_TYPE_MAC_ADDRESS
        }
        /**
         * checkNotNull turns a null reply into an IllegalStateException, so callers get either a
         * token or an exception. A missing model sends an empty name.
         */
        return checkNotNull(
            networkSdk.api4Service
                .createServer(model?.displayName ?: "", deviceIdType, params.deviceId, 600, AppUtils.getUtcOffsetString())
                .executeAsync()
        )
    }

    /**
     * Waits until the token's camera is in the roster, reporting each stage; null when the token
     * times out or fails.
     */
    suspend fun awaitCamera(token: AttachmentToken, onStage: (CameraAttachment.AttachState) -> Unit): AttachedCamera? =
        suspendCancellableCoroutine { continuation ->
            var bound: AttachedCamera? = null
            // The listener reads this variable, so it is declared first. It is set only after the
            // CameraAttachment constructor returns.
            var attachment: CameraAttachment? = null
            val listener = object : AttachmentListener {
                override fun onStateChanged(state: CameraAttachment.AttachState) {
                    onStage(state)
                    // Stages that don't end tracking go to onStage and then return without
                    // resuming. Complete resumes with whatever onCameraBound recorded, or null if
                    // that call never came.
                    val result = when (state) {
                        CameraAttachment.AttachState.Complete -> bound
                        CameraAttachment.AttachState.Timeout, CameraAttachment.AttachState.Error -> null
                        else -> return
                    }
                    // Tracking ends with the first terminal stage, as the legacy wizard's does.
                    attachment?.release()
                    // The isActive check turns a later terminal stage, or one after cancellation,
                    // into a no-op, because resuming a continuation twice throws
                    // IllegalStateException.
                    if (continuation.isActive) continuation.resume(result)
                }

                override fun onServerAttached(serverId: String) {}

                override fun onCameraBound(serverId: String, cameraId: Int, cameraVersion: String) {
                    bound = AttachedCamera(CameraId.build(serverId, cameraId), cameraVersion)
                }
            }
            attachment = CameraAttachment(token.id, listener, camerasProvider, AttachmentMethodType.SERIAL_NUMBER, null, null)
            // Cancelling the awaiting coroutine also releases the attachment. This and a terminal
            // stage are the only paths to release.
            continuation.invokeOnCancellation { attachment?.release() }
        }
}
