/*
 * Holds the vendor picker's state for Compose: the search query, a loading flag and the vendor
 * list, and turns taps into one-shot events. The list starts as whatever the repository holds when
 * the model is built. It is replaced when the repository's callback reports a loaded list, and
 * either callback ends loading. The visible list is filtered again on every read, so an empty
 * query shows every vendor, and a query of " el " is trimmed to "el" and matches a name such as
 * "Helix".
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.vendors.VendorsRepository
import com.zentarix.client.ui.wizard.camerachoose.WizardCallbacks
import com.zentarix.sdk.network.data.v4.CameraVendor
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The camera vendors to pick from, filtered by the search query; the repository is asked to load
 * them when the screen opens.
 */
class VendorsViewModel : ViewModel(), KoinComponent {

    private val repository: VendorsRepository by inject()

    /**
     * With one slot and DROP_OLDEST, tryEmit never fails. An event the collector has not taken yet
     * is replaced by the newer one. With no collector at all, the event is lost, since a
     * SharedFlow without replay keeps nothing for later subscribers.
     */
    private val _events = MutableSharedFlow<VendorsEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<VendorsEvent> = _events

    /**
     * Kept untrimmed so the text field shows exactly what was typed; only the filter trims it.
     */
    var query by mutableStateOf("")
        private set

    var isLoading by mutableStateOf(true)
        private set

    /**
     * Snapshot state, so replacing it from the callback recomposes whatever reads vendors.
     */
    private var allVendors by mutableStateOf(repository.vendors)

    /** Vendors whose name contains the query, ignoring case. */
    val vendors: List<CameraVendor>
        get() = allVendors.filter { it.name.contains(query.trim(), ignoreCase = true) }

    init {
        // onCancel reports a loaded list, onDone a download that is still running or has failed.
        repository.onCameraRemoved(object : WizardCallbacks {
            override fun onCancel() {
                // The list is read from the repository again rather than passed in, so the
                // repository must hold it by the time onCancel runs.
                allVendors = repository.vendors
                isLoading = false
            }

            override fun onDone() {
                isLoading = false
            }
        })
    }

    fun onQueryChanged(value: String) {
        query = value
    }

    fun onVendorClicked(vendor: CameraVendor) {
        // The id and name are passed through as they are; the second field is always null from
        // this screen.
        _events.tryEmit(VendorsEvent.VendorSelected(vendor.id, null, vendor.name))
    }

    fun onScanClicked() {
        _events.tryEmit(VendorsEvent.Next)
    }

    fun onManualInputClicked() {
        _events.tryEmit(VendorsEvent.Close)
    }
}
