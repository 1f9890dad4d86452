/*
 * Holds the password form as a single State flow and validates it on confirm. A non-blank password
 * is written to AccountRepository.deletionPassword, where the process step picks it up, and a
 * Success event tells the screen to navigate. Cancel and back both emit Cancelled. A separate
 * focus-clear flow lets the screen drop keyboard focus on every confirm attempt.
 */
package com.zentarix.client.ui.account.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.AccountRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The password step of the account deletion: the user confirms with the account's password, which
 * is handed to the process step; cancel and back leave the flow.
 */
class AccountDeletionViewModel(
    userDataCache: UserDataCache,
    private val accountRepository: AccountRepository,
) : ViewModel() {

    sealed class Event {
        object Success : Event()
        object Cancelled : Event()
    }

    /** showEmptyPasswordError is set by a confirm without a password and cleared by typing. */
    data class State(
        val login: String,
        val password: String = "",
        val showEmptyPasswordError: Boolean = false,
    )

    /**
     * A missing login is shown as an empty string.
     */
    private val mutableState = MutableStateFlow(State(userDataCache.login.orEmpty()))
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * The extra slot lets tryEmit from a plain click succeed without suspending while a collector
     * is still busy. With no collector the signal is dropped.
     */
    private val mutableFocusClearEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val focusClearEvents: Flow<Unit> = mutableFocusClearEvents

    fun passwordChanged(password: String) {
        // Any edit, even one that leaves the field blank, hides the empty-password error until the
        // next confirm.
        mutableState.value = mutableState.value.copy(password = password, showEmptyPasswordError = false)
    }

    fun doneKeyboardActionClicked() = confirmClicked()

    fun confirmClicked() {
        // Focus is cleared before validation, so the keyboard closes even when the error is shown.
        mutableFocusClearEvents.tryEmit(Unit)
        val password = mutableState.value.password
        // isBlank treats whitespace-only input as empty, e.g. three spaces show the error and
        // store nothing.
        if (password.isBlank()) {
            mutableState.value = mutableState.value.copy(showEmptyPasswordError = true)
            return
        }
        // The password is stored before the event is sent, so the process step finds it when it is
        // created.
        accountRepository.deletionPassword = password
        send(Event.Success)
    }

    fun cancelClicked() = send(Event.Cancelled)

    fun backPressed() = send(Event.Cancelled)

    private fun send(event: Event) {
        viewModelScope.launch { eventChannel.send(event) }
    }

    class Factory(
        private val userDataCache: UserDataCache,
        private val accountRepository: AccountRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AccountDeletionViewModel(userDataCache, accountRepository) as T
    }
}
