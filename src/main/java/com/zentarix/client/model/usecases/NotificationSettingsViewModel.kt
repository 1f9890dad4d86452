/*
 * Exposes one camera's notification settings as UI state, starting at Loading. On construction it
 * subscribes to the repository's settings map, takes this camera's entry, skips missing entries
 * and publishes each one as Updated. Refreshes are requested separately and retried on network
 * errors. Their return value is ignored, so the state changes only through the subscription.
 * Factory builds the ViewModel from the given dependencies.
 */
package com.zentarix.client.model.usecases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zentarix.client.model.data.NotificationSettingsRepository
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger

class NotificationSettingsViewModel(
    private val cameraId: String,
    private val repository: NotificationSettingsRepository,
    private val logger: Logger,
) : ViewModel() {

    sealed interface NotificationUiState {
        object Loading : NotificationUiState
        data class Updated(val settings: NotificationSettings) : NotificationUiState
        data class Error(val message: String) : NotificationUiState
    }

    private val _notificationUiState: MutableStateFlow<NotificationUiState> =
        MutableStateFlow(NotificationUiState.Loading)
    val notificationUiState: StateFlow<NotificationUiState> = _notificationUiState.asStateFlow()

    init {
        // The map is keyed by camera id, so a map without this camera gives null, and
        // filterNotNull leaves the current state unchanged.
        repository.getNotificationSettings()
            .map { it[cameraId] }
            .filterNotNull()
            .onEach {
                _notificationUiState.emit(NotificationUiState.Updated(it))
            }
            .launchIn(viewModelScope)
    }

    fun requestNotificationUiStateUpdate() {
        // The state stays Loading until the subscription emits a new Updated value, including
        // while retries are still running.
        _notificationUiState.value = NotificationUiState.Loading
        requestUpdate()
    }

    /**
     * Each call launches its own loop, so two calls retry independently. A NetworkError waits 1000
     * ms and tries again without limit, while any other exception ends the coroutine.
     */
    fun requestUpdate() {
        viewModelScope.launch {
            // We don't catch a CancellationException in this cycle,
            // so the retries stop once viewModelScope is cancelled
            while (isActive) {
                try {
                    repository.updateAndGetNotificationSettings(cameraId)
                    break
                } catch (e: NetworkError) {
                    logger.error("Failed to update notification settings for camera $cameraId, reason: ${e.message}")
                    delay(1000)
                }
            }
        }
    }

    class Factory(
        private val cameraId: String,
        private val repository: NotificationSettingsRepository,
        private val logger: Logger,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NotificationSettingsViewModel(cameraId, repository, logger) as T
        }
    }
}
