/*
 * Waits, from the moment it is created, for the attached camera, and reports the outcome as one
 * event. The coroutine started in init takes the token out of the attachment, has
 * ConnectionService wait for the camera while each AttachState is passed into statusFlow, and then
 * sends Connect with the camera's id and name. It sends Result with the model's display name when
 * there was no token or no camera. retry only asks to go back to manual input and does not restart
 * the wait.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.camera.attach.CameraAttachment.AttachState
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v4.AttachmentToken
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import locator.ServiceLocator
import services.ConnectionService

/**
 * Waits for the camera the turn-off step asked the cloud for ([attachment]) to show up in the
 * account: then it is connected; a device the cloud refused, or one that never shows up, is not.
 */
class WiredCameraConnectingViewModel(
    attachment: Result<AttachmentToken>?,
    private val deviceInfo: CameraModelInfo?,
) : ViewModel() {

    sealed interface Event {
        object ManualInput : Event
        /** The camera is connected: its id ([first]) and name ([second]). */
        data class Connect(val first: String, val second: String) : Event
        /** The camera is not connected; [value] is the model's name. */
        data class Result(val value: String?) : Event
    }

    /**
     * Starts at Unknown and changes only while awaitCamera reports stages; with no token it stays
     * Unknown.
     */
    private val status = MutableStateFlow(AttachState.Unknown)
    val statusFlow: StateFlow<AttachState> = status

    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            // A null attachment and a failed one both give a null token. The wait is then skipped
            // and the event is Result, carrying the model's name or null.
            val token = attachment?.getOrNull()
            val camera = token?.let { ServiceLocator.get(ConnectionService::class.java).awaitCamera(it) { stage -> status.value = stage } }
            eventChannel.send(if (camera == null) Event.Result(deviceInfo?.displayName) else Event.Connect(camera.cameraId, camera.name))
        }
    }

    /** Starts over from entering the device's id. */
    fun retry() {
        eventChannel.trySend(Event.ManualInput)
    }

    class Factory(
        private val attachment: Result<AttachmentToken>?,
        private val deviceInfo: CameraModelInfo?,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            WiredCameraConnectingViewModel(attachment, deviceInfo) as T
    }
}
