/*
 * Keeps the signed-in user's state in an observable holder and refreshes it from two network
 * sources. The init block runs on the main scope. It refreshes on each switch to foreground, then
 * loops forever, calling requestUserUpdate every 30 seconds. Each request checks the access token,
 * any load in flight and the app state. It then fetches the api4 user by callback and runs the
 * api5 repository update alongside it.
 */
package com.zentarix.client.model.data

import user.slice.UserSlice
import account.UserState
import com.zentarix.client.common.AppState2
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import com.zentarix.client.model.data.AppUserRepository

class AppUserRepositoryImpl(
    dispatchersProvider: DispatcherProvider,
    private val appLifeCycleRepository: AppStateProvider,
) : AppUserRepository, KoinComponent {

    /**
     * Built lazily, so the network SDK is not touched before first use. The lambda supplies the
     * api5 service and fails with IllegalArgumentException when it is null.
     */
    private val userRepository: UserRepository by lazy {
        UserRepository {
            requireNotNull(getNetworkSdk().api5Service)
        }
    }
    private val mainScope = dispatchersProvider.mainCoroutineScope()


    private val logger: Logger by inject()

    private val _appUserLiveData = MutableAsyncLiveData<UserState>()
    override val appUserLiveData: AsyncLiveData<UserState>
        get() = _appUserLiveData

    override fun requestUserUpdate() {
        logger.debug("requestUserUpdate")
        // Without a token the holder is reset to no value, no error and not loading, which
        // observers see as the logged-out state.
        if (!getNetworkSdk().hasAccessToken()) {
            logger.debug("no access token: ignore")
            _appUserLiveData.mutableInProgress.value = false
            _appUserLiveData.mutableError.value = null
            _appUserLiveData.mutableValue.value = null
            return
        }
        // Drops overlapping requests: the flag is set below and cleared only when the api4 call
        // reports completion.
        if (_appUserLiveData.inProgress.value == true) {
            logger.debug("user update still in progress")
            return
        }
        val state: UserState? = _appUserLiveData.mutableValue.value
        // Background refreshes are skipped only once a state exists, so the first load still runs
        // while the app is in the background.
        if (appLifeCycleRepository.appStateLiveData.value != AppState2.IN_FOREGROUND && state != null) {
            logger.debug("app is not in foreground")
            return
        }
        _appUserLiveData.mutableInProgress.value = true
        _appUserLiveData.mutableError.value = null

        //update user info
        val call = getNetworkSdk().api4Service.getUser()
        call.enqueue(
            object : CallStatusListener<User> {
                override fun onChanged(
                    call: NetworkCall<User>?,
                    status: CallStatusListener.CallStatus,
                    user: User?,
                    e: NetworkError?
                ) {
                    logger.debug("requestUserProperties $status ")
                    // The callback is posted to the main scope, so writes to the holder's value,
                    // progress and error happen there.
                    mainScope.launch {
                        if (status.isCompleted()) {
                            _appUserLiveData.mutableInProgress.value = false
                            if (status === CallStatusListener.CallStatus.SUCCEEDED) {
                                _appUserLiveData.mutableError.value = null
                                val userState1: UserState? = _appUserLiveData.mutableValue.value
                                // A successful call without a user body clears the error but
                                // leaves the previous value in place.
                                user ?: return@launch
                                get<UserDataCache>().setLogin(user.login)

                                // Replaces only the user in the existing state and keeps its other
                                // fields; on a first load a new state is created.
                                _appUserLiveData.mutableValue.value =
                                    userState1?.copy(user = user) ?: UserState(user)
                            } else {
                                _appUserLiveData.mutableError.value = e
                            }
                        }
                    }
                }
            }
        )
        // update api5 user
        mainScope.launch {
            // Runs apart from the api4 call. A failure here is only logged and never reaches the
            // holder's error.
            try {
                userRepository.update()
            } catch (e: Exception) {
                logger.error(e)
            }
        }
    }

    override val api5User: UserSlice?
        get() = userRepository.user
    override val api5UserFlow: Flow<UserSlice>
        get() = userRepository.userUpdates

    override fun updateUser(user: User) {
        mainScope.launch {
            val prevState: UserState? = _appUserLiveData.mutableValue.value
            _appUserLiveData.mutableValue.value = prevState?.copy(user = user) ?: UserState(user)
        }
    }

    companion object {

        private const val updateUserPropsPeriod: Long = 30_000L
    }

    init {
        mainScope.launch {
            // Each switch to foreground adds a refresh on top of the periodic one, and the
            // in-progress guard drops it while a load is running.
            appLifeCycleRepository.appStateLiveData.observeForever { state ->
                if (state == AppState2.IN_FOREGROUND) requestUserUpdate()
            }
            // Lasts as long as mainScope does: one request right away, then one every 30 seconds.
            while (true) {
                requestUserUpdate()
                delay(updateUserPropsPeriod)
            }
        }
    }
}
