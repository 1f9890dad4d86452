/*
 * Loads the post-login session data and publishes it through an async LiveData that carries a
 * value, an error and an in-progress flag together. requestLoginDataUpdate is the only entry
 * point. It resets all three fields when no access token is present, ignores the call while a load
 * is running, and otherwise starts one load on the main coroutine scope.
 */
package com.zentarix.client.model.data

import app.archive.AfterLoginData
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.SessionLoader
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.model.data.AfterLoginDataRepository

class AfterLoginDataRepositoryImpl(
    private val dispatcher: DispatcherProvider,
    private val afterLoginDataFetcher : SessionLoader
) : AfterLoginDataRepository, KoinComponent {

    /**
     * Kept so that a later call made without a token can cancel the running load.
     */
    private var lastJob: Job? = null
    private val log: Logger by inject()
    private val _afterLoginDataLiveData = MutableAsyncLiveData<AfterLoginData>()
    private val mainScope = dispatcher.mainCoroutineScope()

    override val afterLoginDataLiveData: AsyncLiveData<AfterLoginData>
    get() = _afterLoginDataLiveData
    override fun requestLoginDataUpdate() {
        log.log("requestLoginDataUpdate")

        // Without a token, earlier data is not kept: the job is cancelled and value, error and
        // progress are reset instead of left as they were.
        if (!getNetworkSdk().hasAccessToken()) {
            log.log("no token, clearing user data")
            lastJob?.cancel()
            _afterLoginDataLiveData.mutableInProgress.value = false
            _afterLoginDataLiveData.mutableError.value = null
            _afterLoginDataLiveData.mutableValue.value = null
            return
        }

        if (_afterLoginDataLiveData.mutableInProgress.value == true) {
            log.log("updating currently in progress, ignore")
            return
        }
        lastJob = mainScope.launch {
            log.log("FACE_MASTER prepared")
            // Set here and cleared in finally; the check above reads this flag to skip overlapping
            // requests.
            _afterLoginDataLiveData.mutableInProgress.value = true
            _afterLoginDataLiveData.mutableError.value = null
            try {
                val data = afterLoginDataFetcher.loadSession()
                _afterLoginDataLiveData.mutableValue.value = data
                _afterLoginDataLiveData.mutableError.value = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A NetworkError is published as it is; any other exception is wrapped in
                // ExceptionError, so every failure reaches observers through the error field.
                _afterLoginDataLiveData.mutableError.value = e as? NetworkError ?: ExceptionError(e)
            } finally {
                // Runs on success, failure and cancellation alike, so the progress flag is not
                // left true and later requests are not ignored indefinitely.
                _afterLoginDataLiveData.mutableInProgress.value = false
            }
        }
    }

}
