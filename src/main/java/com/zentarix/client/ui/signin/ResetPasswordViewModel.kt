/*
 * Holds the reset-password state and runs the request. The screen passes keystrokes to
 * emailChanged and taps to requestNewPasswordClicked. That method checks the address locally, sets
 * Loading, then maps the network result to Sent or to an Error with its text, and
 * errorDialogConfirmButtonClicked returns to Input. Leaving the screen is not kept as state: it is
 * a one-off Finish event sent through a buffered channel.
 */
package com.zentarix.client.ui.signin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.kt.fetchCallState
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.networkcall.NetworkCallState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Requests a new password for an e-mail address (Api4 restorePassword).
 */
class ResetPasswordViewModel(application: Application) : AndroidViewModel(application) {

    sealed class ResetPasswordEvent {
        object Finish : ResetPasswordEvent()
    }

    /**
     * Starts with an empty address in the Input phase. Only this class writes the flow, and the
     * screen reads it through state.
     */
    private val mutableState = MutableStateFlow(ResetPasswordState("", ResetPasswordPhase.Input))
    val state: StateFlow<ResetPasswordState> = mutableState

    /**
     * The buffer keeps a Finish that is sent before the screen starts collecting. receiveAsFlow
     * hands each event to a single collector, once.
     */
    private val eventChannel = Channel<ResetPasswordEvent>(Channel.BUFFERED)
    val events: Flow<ResetPasswordEvent> = eventChannel.receiveAsFlow()

    fun emailChanged(email: String) {
        mutableState.update { it.copy(email = email) }
    }

    fun requestNewPasswordClicked() {
        val current = mutableState.value
        // A second tap during a request is ignored, so only one restorePassword call runs at a
        // time.
        if (current.phase == ResetPasswordPhase.Loading) return
        val email = current.email
        val context = getApplication<Application>()
        // The request is sent only for an address that passes the client-side check.
        if (!AppUtils.matchesEmailAddress(email)) {
            // An empty address gets its own message. Any other text that fails the check, e.g.
            // "abc", gets the invalid-address message.
            val message = if (email.isEmpty()) R.string.errMsgEmptyEmail else R.string.errMsgInvalidEmail
            setPhase(ResetPasswordPhase.Error(context.getString(message)))
            return
        }
        setPhase(ResetPasswordPhase.Loading)
        viewModelScope.launch {
            // The coroutine is launched in viewModelScope, so it is cancelled together with the
            // view model.
            val result = fetchCallState(getNetworkSdk().api4Service.restorePassword(email))
            setPhase(
                when (result) {
                    is NetworkCallState.Succeeded -> ResetPasswordPhase.Sent
                    // NotFoundError means the address has no account.
                    is NetworkCallState.Failed -> ResetPasswordPhase.Error(
                        if (result.error is NotFoundError) {
                            // The not-registered message has the typed address filled into it.
                            PlaceholderStrings.getFormattedString(context, R.string.errMsgNotRegistered, email)
                        } else {
                            context.getString(R.string.errMsgResettingPassword)
                        }
                    )
                    else -> ResetPasswordPhase.Input
                }
            )
        }
    }

    fun backToLoginClicked() {
        // trySend on a buffered channel doesn't suspend. The event waits in the buffer until the
        // screen collects it.
        eventChannel.trySend(ResetPasswordEvent.Finish)
    }

    fun errorDialogConfirmButtonClicked() {
        // Closing the error returns to Input and keeps the typed address, ready to be edited and
        // sent again.
        setPhase(ResetPasswordPhase.Input)
    }

    /**
     * Replaces only the phase and keeps the address. update retries on a conflicting write, so a
     * keystroke made at the same time isn't lost.
     */
    private fun setPhase(phase: ResetPasswordPhase) {
        mutableState.update { it.copy(phase = phase) }
    }
}
