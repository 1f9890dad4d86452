/*
 * Sends pan, tilt and zoom commands for one camera through the network SDK and keeps the player UI
 * in step with them. Each public move or zoom method funnels into sendPtzCommand with exactly one
 * of its two arguments set. That method tells the player which command is going out and asks it to
 * refresh its PTZ controls. It then enqueues the request, and once the request completes it shows
 * an error on failure, logs the outcome and resets the PTZ layout. The player is reached only
 * through a weak reference, so every UI step is skipped once the player is gone.
 */
package com.zentarix.client.ui.player

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.CameraContext
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import java.lang.ref.WeakReference
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PtzController(
    private val cameraContext: CameraContext,
    player: PlayerController
) : KoinComponent {
    private val notifier by inject<Logger>()
    /**
     * Holding the player weakly keeps a pending request from keeping it alive, which is why every
     * use goes through get().
     */
    private val controllerRef = WeakReference(player)
    fun moveLeft() {
        sendPtzCommand(relZoom = null, moveDirection = "left")
    }

    fun moveRight() {
        sendPtzCommand(relZoom = null, moveDirection = "right")
    }

    fun moveUp() {
        sendPtzCommand(relZoom = null, moveDirection = "up")
    }

    fun moveDown() {
        sendPtzCommand(relZoom = null, moveDirection = "down")
    }

    fun zoomIn() {
        // The request carries a relative step with no direction, so zoomIn sends 50 and zoomOut
        // sends -50.
        sendPtzCommand(relZoom = ZOOM_STEP, moveDirection = null)
    }

    fun zoomOut() {
        sendPtzCommand(relZoom = -ZOOM_STEP, moveDirection = null)
    }

    fun goHome() {
        sendPtzCommand(relZoom = null, moveDirection = "home")
    }

    private fun sendPtzCommand(relZoom: Int?, moveDirection: String?) {
        // Zoom commands are labelled with a "z" prefix followed by the relative zoom
        controllerRef.get()?.run {
            // Because the direction is null for zoom, zoomOut is labelled "z-50", while a move is
            // labelled with its direction alone.
            sendPtzCommand(moveDirection ?: "z$relZoom")
        }
        getNetworkSdk()
            .getApi4Service()
            .moveCamera(cameraContext.getCameraId(), relZoom, moveDirection)
            .also {
                controllerRef.get()?.apply {
                    refreshPtz()
                }
            }
            .enqueue(
                object : CallStatusListener<Void> { override fun onChanged(call: NetworkCall<Void>?, callStatus: CallStatusListener.CallStatus, value: Void?, error: NetworkError?) {
                    // Intermediate status changes are ignored, so only a completed call reaches
                    // the branches below.
                    if (!callStatus.isCompleted()) return
                    if (callStatus != CallStatusListener.CallStatus.SUCCEEDED) {
                        controllerRef.get()?.apply {
                            showPtzError()
                        }
                        notifier.log(
                            String.format(
                                "PTZ command failed"
                            )
                        )
                    } else {
                        notifier.log(
                            String.format(
                                "PTZ command finished successfully: move direction = %s, relative zoom = %d",
                                moveDirection, relZoom
                            )
                        )
                    }
                    // The layout reset runs after both success and failure.
                    controllerRef.get()?.apply {
                        resetPtzLayout()
                    }
                } }
            )
    }

    companion object {
        private const val ZOOM_STEP = 50
    }
}
