/*
 * Backs the face event list screen. For the ViewModel's lifetime it observes recent notifications
 * from the injected database's DAO and turns each emission into a Loaded or Empty state. It
 * exposes that state as a read-only StateFlow, which starts as Loading.
 */
package ui.facenotify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotificationDatabase
import com.zentarix.client.ui.facerecognition.repository.local.observeRecent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FaceEventListViewModel : ViewModel(), KoinComponent {

    private val database by inject<FaceNotificationDatabase>()

    private val repository = database.notificationDao()

    sealed class ViewState {

        object Loading : ViewState()

        data class Loaded(
            val data: List<FaceNotification>
        ) : ViewState()

        object Empty : ViewState()
    }

    suspend fun findNotification(id: String): FaceNotification? {
        return repository.getNotificationById(id)
    }

    private val stateFlow = MutableStateFlow<ViewState>(
        ViewState.Loading
    )

    fun getState(): StateFlow<ViewState> = stateFlow.asStateFlow()

    /**
     * This block must stay after stateFlow's declaration, because initializers run in order and an
     * early emission would otherwise reach an uninitialized field.
     */
    init {
        repository.observeRecent()
            .onEach {
                emitNewState(it)
            }
            .launchIn(viewModelScope)
    }

    private fun emitNewState(data: List<FaceNotification>) {
        // An empty list maps to Empty rather than Loaded, so Loading shows only until the first
        // emission.
        stateFlow.value = if (data.isEmpty())
            ViewState.Empty
        else
            ViewState.Loaded(data)
    }
}
