/*
 * Combines the loading, error and data states of partner info, auth state, after-login data and
 * the remote config fetch into one readiness signal. At construction it registers
 * forever-observers on those sources inside the scope from mainCoroutineScope, and every callback
 * schedules a debounced recompute. The recompute writes progress, error or a true value into a
 * private mutable live data. Consumers read a derived view of that live data through isAppReady.
 * requestRetry re-triggers only the sources whose current state shows missing data or a failure.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.utility.kt.observeAllSources
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.hasData
import app.livedata.hasError
import app.livedata.isLoading
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.model.data.AfterLoginDataRepository
import com.zentarix.client.model.data.PartnerInfoRepository
import settings.AuthRepository

class AppStartInteractorImpl(
    private val authInteractor: AuthRepository,
    private val partnerInfoRepository: PartnerInfoRepository,
    private val afterLoginDataRepository: AfterLoginDataRepository,
    private val remoteConfigManager: RemoteConfigManager,
    dispatchersProvider: DispatcherProvider
) : AppStartInteractor, KoinComponent {
    /**
     * Holds the pending recompute so that a newer source change can cancel it before it runs; only
     * updateLiveData touches it.
     */
    private var lastJob: Job? = null
    private val _isAppReady: MutableAsyncLiveData<Boolean> = MutableAsyncLiveData()
    private val mainScope: CoroutineScope = dispatchersProvider.mainCoroutineScope()
    private val logger: Logger by inject()

    /**
     * Fallback error, published when a failure is signalled only by the remote config fetch and
     * neither repository error is set.
     */
    private val unknownError: NetworkError = object : NetworkError() {
        override val codeName: String = "UNKNOWN"

        override val httpCode: Int = 400

        override val message: String = "Something wrong happened"

        override val originMessage: String = "null"

    }

    /**
     * The observer references are not kept, so they cannot be removed here; each callback only
     * schedules a recompute.
     */
    init {
        mainScope.launch {
            partnerInfoRepository.partnerInfoLiveData.value.observeForever { updateLiveData() }
            partnerInfoRepository.partnerInfoLiveData.error.observeForever { updateLiveData() }
            partnerInfoRepository.partnerInfoLiveData.inProgress.observeForever { updateLiveData() }
            authInteractor.authStateLiveData.inProgress.observeForever { updateLiveData() }
            afterLoginDataRepository.afterLoginDataLiveData.inProgress.observeForever { updateLiveData() }
            remoteConfigManager.fetchState.inProgress.observeForever { updateLiveData() }
        }
    }

    /**
     * isAppReady hands out this same derived instance on every call.
     */
    private val appReadyLiveData: AsyncLiveData<Boolean> = _isAppReady.observeAllSources()

    private fun updateLiveData() {
        // Cancelling the previous job collapses a burst into one evaluation: if three sources
        // change within 13 ms, only the last launched job reads the states and writes a result.
        lastJob?.cancel()
        lastJob =
            mainScope.launch {
                // Debounce bursts of source updates
                delay(13)
                val isPartnerInfoLoading =
                    partnerInfoRepository.partnerInfoLiveData.inProgress.value == true
                val isAuthLoading =
                    authInteractor.authStateLiveData.inProgress.value == true
                val isAfterLoginLoading =
                    afterLoginDataRepository.afterLoginDataLiveData.inProgress.value == true
                var error = partnerInfoRepository.partnerInfoLiveData.error.value
                var afterLoginError = afterLoginDataRepository.afterLoginDataLiveData.error.value
                val isPartnerInfoReady = partnerInfoRepository.partnerInfoLiveData.hasData()
                val isRemoteConfigLoading = remoteConfigManager.fetchState.isLoading
                val isRemoteConfigError = remoteConfigManager.fetchState.hasError()
                val isRemoteConfigReady = remoteConfigManager.fetchState.hasData()
                logger.log(
                    "partnerInfoRepository state: ${partnerInfoRepository.partnerInfoLiveData}\n" +
                            "authInteractor state: ${authInteractor.authStateLiveData}\n" +
                            "afterLoginDataRepository state: ${afterLoginDataRepository.afterLoginDataLiveData}\n" +
                            "remoteConfigManager state: ${remoteConfigManager.fetchState}"
                )

                // Any loading source wins: progress is shown and an earlier error is cleared,
                // while the last value is left as it was.
                if (isPartnerInfoLoading || isAuthLoading || isAfterLoginLoading || isRemoteConfigLoading) {
                    _isAppReady.writableInProgress.value = true
                    _isAppReady.writableError.value = null
                } else if (!isPartnerInfoReady || !isRemoteConfigReady || isAuthLoading || isAfterLoginLoading || afterLoginError != null) {
                    if (error != null || afterLoginError != null || isRemoteConfigError) {
                        _isAppReady.writableInProgress.value = false
                        // Precedence is partner info error, then after-login error, then the
                        // fallback; for example, a failure of only the remote config fetch yields
                        // unknownError.
                        _isAppReady.writableError.value = error ?: afterLoginError ?: unknownError
                    }
                } else {
                    // Reached only when partner info and remote config have data, nothing is
                    // loading and there is no after-login error.
                    logger.log("app is ready to start")
                    _isAppReady.writableInProgress.value = false
                    _isAppReady.writableError.value = null
                    _isAppReady.writableValue.value = true
                }
            }
    }

    override fun isAppReady(): AsyncLiveData<Boolean> = appReadyLiveData

    /**
     * Each source is retried only if its state shows missing data or a failure, so sources that
     * already succeeded are not fetched again.
     */
    override fun requestRetry() {
        if (!partnerInfoRepository.partnerInfoLiveData.hasData()) {
            partnerInfoRepository.requestPartnerInfoUpdate()
        }
        if (!afterLoginDataRepository.afterLoginDataLiveData.hasData()) {
            afterLoginDataRepository.requestLoginDataUpdate()
        }
        // Auth is refreshed on error or when its value is explicitly false; a null value does not
        // trigger a refresh.
        if (authInteractor.authStateLiveData.hasError() || authInteractor.authStateLiveData.value.value == false) {
            authInteractor.requestAuthStateUpdate()
        }
        if (remoteConfigManager.fetchState.hasError())
            remoteConfigManager.fetchAndActivateRemoteConfig()
    }

}
