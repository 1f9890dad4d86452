/*
 * Holds the app's current lifecycle state as LiveData. Writes are sent through the main coroutine
 * scope, and readers are notified only when the state actually changes.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.zentarix.client.common.AppState2 as AppState
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import kotlinx.coroutines.launch

class AppLifeCycleRepositoryImpl(dispatchersProvider: DispatcherProvider) : MutableAppLifeCycleRepository {
    private val _appStateLiveData: MutableLiveData<AppState> = MutableLiveData()
    override val appStateLiveData: LiveData<AppState>
    private val mainScope = dispatchersProvider.mainCoroutineScope()

    init {
        mainScope.launch {
            // Keeps the source LiveData permanently observed
            _appStateLiveData.observeForever { }
        }
        // Because of distinctUntilChanged, setting the same state twice in a row notifies
        // observers only once.
        appStateLiveData = _appStateLiveData.distinctUntilChanged()
    }

    override fun setAppState(state: AppState) {
        // Launched instead of assigned directly, since LiveData.setValue must run on the main
        // thread; this lets callers set the state from any thread.
        mainScope.launch {
            _appStateLiveData.value = state
        }
    }
}
