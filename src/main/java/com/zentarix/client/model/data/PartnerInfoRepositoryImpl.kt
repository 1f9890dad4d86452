/*
 * Keeps partner info in an async live data holder that exposes value, error and in-progress state,
 * and refreshes it from the network. The constructor subscribes to the app state on the main scope
 * and requests a refresh each time that state reports CREATED. Each refresh enqueues a network
 * call. Its listener switches to the main scope before touching the holder, so all three fields
 * are written from there.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import com.zentarix.client.common.AppState2
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.client.model.data.PartnerInfoRepository
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PartnerInfoRepositoryImpl(
    dispatchersProvider: DispatcherProvider,
    appLifeCycleRepository: AppStateProvider,
) : PartnerInfoRepository, KoinComponent {
    private val logger by inject<Logger>()
    private val mainScope = dispatchersProvider.mainCoroutineScope()

    /**
     * Reported when a call finishes without success and the listener passes no error of its own.
     */
    private val partnerInfoError = AuthError(400, "BAD_REQUEST", "partner info error")
    private val _partnerInfoLiveData = MutableAsyncLiveData<PartnerInfo>()

    init {
        mainScope.launch {
            appLifeCycleRepository.appStateLiveData.observeForever {
                if (it == AppState2.CREATED) {
                    requestPartnerInfoUpdate()
                }
            }
        }
    }

    override val partnerInfoLiveData: AsyncLiveData<PartnerInfo>
        get() = _partnerInfoLiveData

    override fun requestPartnerInfoUpdate() {
        logger.log("requestPartnerInfoUpdate")
        // Skips the request while an earlier one is marked in progress; that flag is set only once
        // the listener has reported a non-completed status.
        if (_partnerInfoLiveData.mutableInProgress.value == true) {
            return
        }
        getNetworkSdk().api4Service.getPartnerInfo("zentarix")
            .enqueue(object : CallStatusListener<PartnerInfo> {
                override fun onChanged(
                    call: NetworkCall<PartnerInfo>?,
                    status: CallStatusListener.CallStatus,
                    info: PartnerInfo?,
                    error: NetworkError?
                ) {
                    // Listener callbacks may arrive off the main thread, so writes to the holder
                    // are moved onto the main scope.
                    mainScope.launch {
                        if (status.isCompleted()) {
                            _partnerInfoLiveData.mutableInProgress.value = false
                            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                                // A success replaces the value and clears any error left from an
                                // earlier failure.
                                _partnerInfoLiveData.mutableValue.value = info
                                _partnerInfoLiveData.mutableError.value = null
                            } else {
                                // On failure the last good value is kept, so observers see the
                                // older data alongside the new error.
                                _partnerInfoLiveData.mutableError.value =
                                    error ?: partnerInfoError
                            }
                        } else {
                            // Any non-completed status marks the request as running and clears the
                            // previous error.
                            _partnerInfoLiveData.mutableInProgress.value = true
                            _partnerInfoLiveData.mutableError.value = null
                        }
                    }
                }
            })
    }

}
