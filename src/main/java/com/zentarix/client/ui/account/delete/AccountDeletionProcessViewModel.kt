/*
 * Drives the final deletion step. The ViewModel starts deleting as soon as it is created, using
 * the password the password step stored in AccountRepository. It exposes progress as a UiState
 * flow and one-off navigation through a buffered channel. Retry reruns the same deletion, and
 * cancel stops the running job and goes home. Back and back-home choose between logout and home
 * depending on whether the account is already gone.
 */
package com.zentarix.client.ui.account.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zentarix.client.model.data.AccountRepository
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The last step of the account deletion: deletes the account with the confirmed password. A
 * deleted account leaves through the logout; a cancelled or failed one goes back home, or retries.
 */
internal class AccountDeletionProcessViewModel(
    private val accountRepository: AccountRepository,
    private val logger: Logger,
) : ViewModel() {

    sealed class Event {
        object Logout : Event()
        object NavigateToHome : Event()
    }

    sealed class UiState {
        object InProgress : UiState()
        object Deleted : UiState()
        data class Failed(val isWrongPassword: Boolean) : UiState()
    }

    /**
     * Starts as InProgress because init launches the deletion right away.
     */
    private val mutableUiState = MutableStateFlow<UiState>(UiState.InProgress)
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    /**
     * Buffered, so send rarely suspends. receiveAsFlow hands each event to one collector once, so
     * a navigation is not delivered twice.
     */
    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * Kept so that a retry or a cancel can stop a deletion that is still running.
     */
    private var deletionJob: Job? = null

    /**
     * The password must already be in AccountRepository when this ViewModel is created, since the
     * deletion starts here.
     */
    init {
        delete()
    }

    fun retryClicked() = delete()

    /** Home is the start screen once the account is gone, since its session has ended. */
    fun backToHomeClicked() =
        send(if (mutableUiState.value == UiState.Deleted) Event.Logout else Event.NavigateToHome)

    fun cancelClicked() {
        deletionJob?.cancel()
        send(Event.NavigateToHome)
    }

    /** Back does nothing while the deletion runs. */
    fun backPressed() {
        if (mutableUiState.value != UiState.InProgress) backToHomeClicked()
    }

    private fun delete() {
        val password = accountRepository.deletionPassword
        // Without a stored password no request is made and the wrong-password failure is shown.
        // Retrying repeats this until a password exists.
        if (password == null) {
            mutableUiState.value = UiState.Failed(isWrongPassword = true)
            return
        }
        // Cancelling the previous job first keeps two deletions from racing to set the state.
        deletionJob?.cancel()
        deletionJob = viewModelScope.launch {
            // Reset on every run, so a retry from Failed shows progress again.
            mutableUiState.value = UiState.InProgress
            mutableUiState.value = try {
                accountRepository.deleteAccount(password)
                logger.log("account deleted")
                UiState.Deleted
            } catch (e: NetworkError) {
                logger.error(e)
                UiState.Failed(isWrongPassword = e is AuthError)
            }
        }
    }

    private fun send(event: Event) {
        viewModelScope.launch { eventChannel.send(event) }
    }

    class Factory(
        private val accountRepository: AccountRepository,
        private val logger: Logger,
    ) : ViewModelProvider.Factory {
        /**
         * The factory ignores modelClass and always builds this ViewModel, so it must only be used
         * for it.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AccountDeletionProcessViewModel(accountRepository, logger) as T
    }
}
