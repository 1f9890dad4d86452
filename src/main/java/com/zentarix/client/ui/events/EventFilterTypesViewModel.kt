/*
 * Exposes the list of event types for the filter screen as a read-only state flow. Loading starts
 * as soon as the ViewModel is created and listens to the repository for the device locale's
 * language. Each list the repository sends becomes Loaded, and an upstream error becomes Error.
 */
package com.zentarix.client.ui.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.ktx.Firebase
import com.zentarix.client.data.events.EventsRepository
import app.crashlytics.getCrashlytics
import app.eventtypes.EventType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class EventFilterTypesViewModel : ViewModel(), KoinComponent {

    private val eventsRepository by inject<EventsRepository>()
    private val locale by inject<Locale>()
    /**
     * Stays Loading until the repository sends its first list or fails.
     */
    private val stateFlow = MutableStateFlow<ViewState>(ViewState.Loading)

    init {
        // Runs in viewModelScope, so collection keeps going for the whole ViewModel lifetime and
        // is cancelled when the ViewModel is cleared.
        fetchEventTypes()
    }

    sealed class ViewState {
        data class Loaded(val types: List<EventType>) : ViewState()
        object Loading : ViewState()
        object Error : ViewState()
    }

    private fun fetchEventTypes() {
        viewModelScope.launch {
            eventsRepository.observeEventTypes(locale.language)
                .catch {
                    // catch only sees upstream exceptions, and it emits nothing, so the flow ends
                    // here and the state stays Error with no retry.
                    stateFlow.value = ViewState.Error
                }
                .collect { types ->
                    // An empty list is reported, but still shown as loaded
                    if (types.isEmpty()) {
                        Firebase.getCrashlytics().recordException(
                            IllegalStateException("The list of event types is empty")
                        )
                    }
                    // Every emission replaces the state, so a later list from the repository
                    // overwrites an earlier Loaded one.
                    stateFlow.value = ViewState.Loaded(types)
                }
        }
    }

    /**
     * Callers get a read-only view and cannot write to stateFlow.
     */
    val state: StateFlow<ViewState>
        get() = stateFlow.asStateFlow()
}
