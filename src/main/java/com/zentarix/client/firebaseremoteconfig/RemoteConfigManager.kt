/*
 * Fetches and activates a Firebase Remote Config boolean flag on a coroutine scope and publishes
 * the outcome through an observable async state. A fetch starts on construction and on each later
 * call, unless one is already loading. The first-time setup applies a minimum fetch interval and a
 * false default for the flag key, which is read from string resources. Success clears the error
 * and publishes true, while any exception goes through one error path that publishes false along
 * with the error. Play services tasks are bridged into coroutines by suspending until they
 * complete.
 */
package com.zentarix.client.firebaseremoteconfig

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.StringResources
import app.livedata.isLoading
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class RemoteConfigManager : KoinComponent {

    private val mutableFetchState = MutableAsyncLiveData<Boolean>()
    val fetchState = mutableFetchState as AsyncLiveData<Boolean>

    private val stringResources: StringResources by inject()
    private val logger: Logger by inject()
    private val scope: CoroutineScope = get<DispatcherProvider>().mainCoroutineScope()

    /**
     * Resumes with the task's result or rethrows its exception; a failed task with no exception
     * still resumes, as a RuntimeException.
     */
    private suspend fun <T> awaitTask(task: Task<T>) = suspendCoroutine<T> { continuation ->
        task.addOnCompleteListener {
            if (it.isSuccessful) {
                continuation.resume(it.result)
            } else {
                continuation.resumeWithException(it.exception ?: RuntimeException("task $task completed with unknown exception"))
            }
        }
    }

    private fun handleError(ex: Exception) {
        logger.error(ex)
        @Suppress("DEBUG_OUTPUT")
        ex.printStackTrace()

        with(mutableFetchState) {
            writableValue.value = false
            // Network errors keep their own type, and any other exception is wrapped in
            // ExceptionError.
            writableError.value = ex as? NetworkError ?: ExceptionError(ex)
            writableInProgress.value = false
        }
    }

    // Settings and defaults are applied only while no fetch has happened yet.
    private suspend fun setupRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        if (firebaseRemoteConfig.info.lastFetchStatus == 0) {
            awaitTask(
                firebaseRemoteConfig.setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build()
                )
            )

            val remoteConfigKey = stringResources.getString(RemoteConfigDefaults.defaultsResId)
            awaitTask(
                firebaseRemoteConfig.setDefaultsAsync(
                    mapOf(remoteConfigKey to false)
                )
            )
        }
    }

    init {
        // The fetch is launched, so construction returns before it finishes.
        fetchAndActivateRemoteConfig()
    }

    fun fetchAndActivateRemoteConfig() {
        scope.launch {
            if (mutableFetchState.isLoading) {
                logger.debug("fetchAndActivateRemoteConfig skip, still in progress")
                return@launch
            }
            // The flag is set before the first suspension, so a call made meanwhile takes the skip
            // branch above.
            mutableFetchState.mutableInProgress.value = true

            try {
                setupRemoteConfig()
                awaitTask(FirebaseRemoteConfig.getInstance().fetchAndActivate())

                val remoteConfigKey = stringResources.getString(RemoteConfigDefaults.defaultsResId)
                val value = FirebaseRemoteConfig.getInstance().run {
                    // The subject is the constant Boolean::class, so the first branch always runs
                    // and the cast to Boolean holds.
                    when (Boolean::class) {
                        Boolean::class -> getBoolean(remoteConfigKey)
                        String::class -> getString(remoteConfigKey)
                        Long::class -> getLong(remoteConfigKey)
                        Double::class -> getDouble(remoteConfigKey)
                        else -> throw IllegalArgumentException("unsupported remote value type ${Boolean::class.javaObjectType}")
                    }
                } as Boolean
                logger.debug("default fore key $value")

                mutableFetchState.mutableError.value = null
                // True is published whatever the flag holds; the flag value itself is only logged.
                mutableFetchState.mutableValue.value = true
                mutableFetchState.mutableInProgress.value = false
            } catch (e: Exception) {
                // Catches failures from setup, fetch or reading, and resets in-progress so that
                // later calls are not skipped.
                handleError(e)
            }
        }
    }
}
