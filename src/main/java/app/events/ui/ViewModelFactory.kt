/*
 * Builds an EventsFilterViewModel for optional server and camera ids, ignoring which class is
 * requested and casting the result.
 */
package app.events.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zentarix.client.ui.events.EventsFilterViewModel

internal class ViewModelFactory(
    private val serverId: String? = null,
    private val cameraId: Int? = null,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EventsFilterViewModel(serverId, cameraId) as T
    }

}
