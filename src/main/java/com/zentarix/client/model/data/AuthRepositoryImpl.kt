/*
 * Tracks whether the user is signed in as a Boolean live value, together with in-progress and
 * error state. In init it subscribes to access-token call status events from the network SDK and
 * then runs one checkAccessToken pass. Both the event listener and checkAccessToken write the same
 * live data, always from coroutines on mainScope. On a successful event the returned token is also
 * merged into the stored credentials. checkAccessToken does nothing while the state is already
 * marked in progress, so it never overlaps an active check or a PREPARED call.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.CredentialsEditor
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.model.NullNetworkError
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.fetchCallState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.zentarix.client.model.data.AuthRepository

class AuthRepositoryImpl(
    dispatchersProvider: DispatcherProvider,
    internal val credentialsPersister: CredentialsEditor
) : AuthRepository, KoinComponent {

    private val logger: Logger by inject()

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later launches from
     * the listener and from checkAccessToken still run.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.mainDispatcher)

    private val _mutableAuthStateLiveData: MutableAsyncLiveData<Boolean> = MutableAsyncLiveData()
    override val authStateLiveData: AsyncLiveData<Boolean> = _mutableAuthStateLiveData

    /**
     * When set, status events from the network SDK are ignored.
     */
    private var shouldSkipAuthEvent = false

    init {
        // The listener itself may be called on any thread, so it only logs and checks the flag
        // before moving all state writes onto mainScope.
        getNetworkSdk().subscribe(object : CallStatusListener<AccessToken> {
            override fun onChanged(
                call: NetworkCall<AccessToken>?,
                status: CallStatusListener.CallStatus,
                value: AccessToken?,
                networkError: NetworkError?
            ) {
                // The token is logged only as "<hidden>" or null, so its contents never reach the
                // log.
                logger.debug("onChanged, status = $status, value =${value?.let { "<hidden>" }} error =$networkError shouldSkipAuthEvent = $shouldSkipAuthEvent")

                if (shouldSkipAuthEvent) {
                    return
                }

                mainScope.launch {
                    when (status) {
                        CallStatusListener.CallStatus.PREPARED -> {
                            logger.debug("changing state to PREPARED")
                            _mutableAuthStateLiveData.mutableInProgress.value = true
                            _mutableAuthStateLiveData.mutableError.value = null
                        }
                        CallStatusListener.CallStatus.SUCCEEDED -> {
                            logger.debug("changing state to SUCCEEDED")
                            // A SUCCEEDED event counts as signed in only if the SDK actually holds
                            // a token afterwards; otherwise the value becomes false with no error.
                            if (getNetworkSdk().hasAccessToken()) {
                                // The new token is copied into the existing credentials so their
                                // other fields are kept; when nothing is stored yet, it starts
                                // from AppUserCredentials(null).
                                credentialsPersister.setCredentials(
                                    (credentialsPersister.getCredentials() ?: AppUserCredentials(null))
                                        .copy(accessToken = value)
                                )
                                _mutableAuthStateLiveData.mutableInProgress.value = false
                                _mutableAuthStateLiveData.mutableError.value = null
                                _mutableAuthStateLiveData.mutableValue.value = true
                            } else {
                                logger.debug("but token is null")
                                _mutableAuthStateLiveData.mutableInProgress.value = false
                                _mutableAuthStateLiveData.mutableError.value = null
                                _mutableAuthStateLiveData.mutableValue.value = false
                            }
                        }
                        CallStatusListener.CallStatus.FAILED -> {
                            logger.debug("changing state to FAILED")
                            _mutableAuthStateLiveData.mutableInProgress.value = false
                            _mutableAuthStateLiveData.mutableError.value =
                                networkError ?: NullNetworkError
                            // After a failure the value follows whether the SDK still has a token,
                            // so a failed call with an older token still left reads as signed in,
                            // with the error set.
                            _mutableAuthStateLiveData.mutableValue.value =
                                getNetworkSdk().hasAccessToken()
                        }
                        else -> {}
                    }
                }
            }
        })

        checkAccessToken()
    }

    override fun checkAccessToken() {
        // This check reads the flag before launching, so a second call made while a check or a
        // PREPARED call is running returns at once.
        if (_mutableAuthStateLiveData.mutableInProgress.value == true) {
            logger.debug("token is still updating")
            return
        }

        mainScope.launch {
            val networkSdk = getNetworkSdk()

            val token = networkSdk.accessToken
            logger.debug("init, token = ${token?.let { "<hidden>" }}")
            // With no stored token, the state is set to signed out without a network call, and
            // in-progress and error are left as they are.
            if (token == null) {
                // nothing to update
                _mutableAuthStateLiveData.mutableValue.value = false
                return@launch
            }

            logger.debug("starting")

            _mutableAuthStateLiveData.mutableInProgress.value = true

            // If api5Service is null, accessTokenInfo is null and the failure branch reports
            // NullNetworkError.
            val accessTokenInfo = networkSdk.api5Service
                ?.getAccessToken(token.id)
                ?.let { fetchCallState(it) }

            if (accessTokenInfo?.status == CallStatusListener.CallStatus.SUCCEEDED) {
                _mutableAuthStateLiveData.mutableError.value = null
                _mutableAuthStateLiveData.mutableValue.value = true
                _mutableAuthStateLiveData.mutableInProgress.value = false
            } else {
                logger.error("token update failed")

                accessTokenInfo?.e?.also {
                    it.printStackTrace()
                    logger.exception(it)
                }

                _mutableAuthStateLiveData.mutableError.value =
                    accessTokenInfo?.e ?: NullNetworkError
                // As in the FAILED event, the value falls back to whether the SDK still holds a
                // token.
                _mutableAuthStateLiveData.mutableValue.value = getNetworkSdk().hasAccessToken()
                _mutableAuthStateLiveData.mutableInProgress.value = false
            }
        }
    }

    /**
     * Clears only the error. The value and in-progress state stay as they are.
     */
    override fun nullifyError() {
        mainScope.launch {
            _mutableAuthStateLiveData.setError(null)
        }
    }
}
