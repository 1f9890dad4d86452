/*
 * Drives sign-in, sign-out and logged-in upkeep from the auth repository's state LiveData. Each
 * login entry point starts a token request or sets a token, then adds a one-shot observer that
 * runs follow-up work when the auth state becomes true. Observers added in init react to each
 * state value. On true they fetch event types, request any missing after-login and user data, and
 * run a camera refresh loop. An auth error while logged in clears user data. Logout runs on the
 * main scope: it drops FCM, optionally revokes the token, wipes caches and reports progress
 * through its own LiveData.
 */
package com.zentarix.client.model.usecases

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.WorkManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.data.events.EventTypesWorker
import com.zentarix.client.data.events.EventsRepository
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.services.firebase.fcm.FcmSubscription
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ListSorter
import com.zentarix.client.common.UsageTimeTracker
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.v5.Api5Service
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.hasData
import errors.handleError
import app.device.AppStateHolder
import app.fcm.FcmEventsTracker
import app.folders.FolderListProvider
import app.notification.NotificationCounter
import com.zentarix.client.model.data.AfterLoginDataRepository
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.model.data.AuthRepository
import settings.ExportedRecordsRepository
import settings.AuthRepository as AuthInteractor
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Implements settings.AuthRepository, imported here as AuthInteractor, and pulls the logger and
 * the exported-archive repository from Koin at runtime.
 */
@Suppress("UnnecessaryVariable", "USELESS_ELVIS_RIGHT_NULL")
internal class AuthInteractorImpl(
	dispatchersProvider: DispatcherProvider,
    private val authRepository: AuthRepository,
    private val eventsRepository: EventsRepository,
    private val afterLoginDataRepository: AfterLoginDataRepository,
    private val context: Context,
    private val fcmEventsTracker: FcmEventsTracker,
    private val userDataCache: UserDataCache,
    private val notificationsController: NotificationCounter,
	val camerasProvider: CamerasProvider,
	private val serverIRosterHolder: ListSorter<Server>,
    private val folderListProvider: FolderListProvider,
	private val appUserRepository: AppUserRepository,
    private val usageTimeHolder: UsageTimeTracker,
    private val isAdditionalPermissionsRequestedHolder: AppStateHolder<Boolean>
) : AuthInteractor, KoinComponent {
	private val logger: Logger by inject()
	/**
	 * Both scopes use a SupervisorJob, so a failing child coroutine does not cancel its siblings.
	 */
	private val mainScope = CoroutineScope(SupervisorJob() + dispatchersProvider.mainDispatcher)
	private val workerScope = CoroutineScope(SupervisorJob() + dispatchersProvider.ioDispatcher)

	// settings.AuthRepository is a Java interface, so its getters are overridden as functions.
	override fun getAuthStateLiveData(): AsyncLiveData<Boolean> = authRepository.authStateLiveData

	/**
	 * Logout progress: inProgress is true while cleanup runs, and value goes from false to true
	 * when it finishes.
	 */
	private val _logoutLiveData = MutableAsyncLiveData<Boolean>()
	override fun getLogoutLiveData(): AsyncLiveData<Boolean> = _logoutLiveData

	/**
	 * The current one-shot login observer is kept so a later login can remove it before adding its
	 * own.
	 */
	private var loginObserver: Observer<Boolean>? = null
	/**
	 * Only password and demo logins store their call here, for cancelPendingLogin; token logins
	 * leave it unchanged.
	 */
	private var lastRequestTokenCall: NetworkCall<AccessToken>? = null
	private var refreshJob: Job? = null

	init {
		// Only an AuthError that is not a credentials error, while the state is true, clears data,
		// and it does so through logout without revoking the token.
		authRepository.authStateLiveData.error.observeForever {
			if (
				it is AuthError &&
				authRepository.authStateLiveData.value.value == true &&
				!it.isCredentialsError()
			) {
				// clear user data as on logout, without revoking the token
				clearUserData()
			}
		}
		authRepository.authStateLiveData.value.observeForever {
			// Every new state value first stops the old loop, so at most one refresh loop exists
			// and a false or null value simply ends it.
			refreshJob?.cancel()
			if (it == true) {
				fetchEventTypes()
				if (!afterLoginDataRepository.afterLoginDataLiveData.hasData()) {
					afterLoginDataRepository.requestLoginDataUpdate()
				}
				if (!appUserRepository.appUserLiveData.hasData()) {
					appUserRepository.requestUserUpdate()
				}

                with(ProcessLifecycleOwner.get()) {
					refreshJob = lifecycleScope.launch {
						// The loop is tied to the process lifecycle: it suspends when the app
						// drops below STARTED and restarts from scratch when it returns.
						repeatOnLifecycle(Lifecycle.State.STARTED) {
							while (isActive) {
								// Refreshes every 10 s; a thrown refresh shortens only the next
								// wait to 1 s, e.g. fail, wait 1000 ms, succeed, wait 10000 ms.
								var interval = 10_000L
								try {
									camerasProvider.refreshRepository()
								} catch (e: Exception) {
									interval = 1_000L
								}
								delay(interval)
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Without a token it only records a non-fatal to Crashlytics and skips the update.
	 */
	private fun fetchEventTypes() {
		val networkSdk = getNetworkSdk()
		if (!networkSdk.hasAccessToken()) {
			Firebase.crashlytics.recordException(IllegalStateException("Update event types: No token after login"))
			return
		}

		// Cancels queued EventTypesWorker jobs, tagged by class name, before updating directly, so
		// the two do not overlap.
		WorkManager.getInstance(context.applicationContext)
			.cancelAllWorkByTag(EventTypesWorker::class.java.name)

		workerScope.launch {
			// Up to three attempts (i = 0, 1, 2), each failure logged and followed by a 2 s delay;
			// the first success returns from the coroutine.
			for (i in 0..2) {
				try {
					eventsRepository.updateEventTypes()
					return@launch
				} catch (e: Exception) {
					handleError(e)
					Firebase.crashlytics.log("Event types update attempt #$i")
					Firebase.crashlytics.recordException(e)
					delay(2_000)
				}
			}
		}
	}

	override fun setAuthErrorShown() {
		authRepository.nullifyError()
	}

	override fun clearUserData() {
		logout(revokeToken = false)
	}

	/**
	 * Replaces any earlier pending observer with one that waits for the auth state to become true.
	 */
	private fun performActionIfLoginSuccess(action: () -> Unit) {
		// subscribe on user changes - check access token after login request
		authRepository.authStateLiveData.value.removeObserver(loginObserver ?: Observer { })
		// Removes itself on the first true value so the action runs once; false values leave it
		// registered.
		loginObserver = Observer {
			if (it == true) {
				authRepository.authStateLiveData.value.removeObserver(loginObserver ?: Observer { })
				action()
			}
		}
		authRepository.authStateLiveData.value.observeForever(loginObserver!!)
	}

	private fun performAfterLoginActions(login: String) {
		// Previous user data is wiped only when the login differs from the cached one; repeating
		// the same login keeps cameras, servers and folders.
		if (userDataCache.login != login) {
			// clear all previous user data (if it exists) in the case of user switching
			camerasProvider.clear()
			serverIRosterHolder.sort(null)
			folderListProvider.clearFolders()
			userDataCache.setLogin(login)
			userDataCache.setCredentials(AppUserCredentials(getNetworkSdk().getAccessToken()))
			usageTimeHolder.updateUsageTime()
		}
		// Set on every successful login, including one that does not switch users.
		userDataCache.wasLoginEverPerformed = true
	}

	override fun logInUsingPassword(login: String, password: String) {
		val sdk = getNetworkSdk()
		logger.debug("logInUsingPassword")
		// A second call while a request is in progress is ignored rather than queued.
		if (authRepository.authStateLiveData.inProgress.value == true) {
			logger.debug("login ignored: in progress")
			return
		}
		lastRequestTokenCall = sdk.requestAccessToken(login, password)
		// subscribe on user changes - check access token after login request
		performActionIfLoginSuccess { performAfterLoginActions(login) }
	}

	/**
	 * No in-progress guard here; the token is installed directly and the auth state is expected to
	 * change from it.
	 */
	override fun loginUsingAccessToken(login: String, accessToken: AccessToken) {
		getNetworkSdk().setAccessToken(accessToken)
		// subscribe on user changes - check access token after login request
		performActionIfLoginSuccess { performAfterLoginActions(login) }
	}

	/**
	 * Uses empty credentials and stores an empty login, but skips performAfterLoginActions, so
	 * earlier cameras and folders are not cleared and wasLoginEverPerformed is not set.
	 */
	fun loginUsingDemoUser() {
		val sdk = getNetworkSdk()
		logger.debug("loginUsingDemoUser")
		if (authRepository.authStateLiveData.inProgress.value == true) {
			logger.debug("login ignored: in progress")
			return
		}
		lastRequestTokenCall = sdk.requestAccessToken("", "")
		// subscribe on user changes - check access token after login request
		performActionIfLoginSuccess {
			val login = ""
			userDataCache.setLogin(login)
			userDataCache.setCredentials(AppUserCredentials(getNetworkSdk().getAccessToken()))
			appUserRepository.requestUserUpdate()
		}
	}

	/**
	 * Only the network call is cancelled; any pending login observer stays registered.
	 */
	override fun cancelPendingLogin() {
		lastRequestTokenCall?.cancel()
		lastRequestTokenCall = null
	}

	/**
	 * The public logout revokes the token, while clearUserData calls the same path without
	 * revoking it.
	 */
	override fun logout() {
		logout(true)
	}

	override fun requestAuthStateUpdate() {
		logger.debug("requestAuthStateUpdate")
		authRepository.checkAccessToken()
	}

	private fun logout(revokeToken: Boolean) {
		logger.debug("logout, revokeToken = $revokeToken")

		// A null inProgress counts as idle; a repeated call during cleanup returns at once.
		val isInProgress = _logoutLiveData.mutableInProgress.value ?: false
		if (isInProgress) {
			logger.debug("logout is currently in progress")
			return
		}

		// inProgress is set synchronously, before the coroutine starts, so a second call made
		// right away is already rejected.
		_logoutLiveData.mutableInProgress.value = true
		_logoutLiveData.mutableError.value = null
		_logoutLiveData.mutableValue.value = false

		mainScope.launch {
			val networkSdk = getNetworkSdk()

			notificationsController.clearNotifications()

			FcmSubscriptionWorker.cancelAndTrack(
                context = context,
                caller = "logout",
                fcmEventsTracker = fcmEventsTracker,
            )

			logger.info("FCM Notifications: unsubscribe process started.")

			val lastRegisteredFcmToken = userDataCache.lastRegisteredFcmToken
			// The FCM unsubscribe runs only if a token was registered earlier.
			if (lastRegisteredFcmToken != null) {
				logger.info("FCM Notifications: unsubscribe - starting...")
				FcmSubscription.unsubscribe(
                    context = context,
                    firebaseToken = lastRegisteredFcmToken,
                    userDataCache = userDataCache,
                )
				logger.info("FCM Notifications: unsubscribe - done")
				logger.info("FCM Notifications: logout; unsubscribe FCM token")
			}

			if (revokeToken) {
				// Revoke failures are caught so local cleanup still runs; a non-NetworkError
				// exception is stored as null.
				try {
					val service: Api5Service? = networkSdk.getApi5Service()
					service?.revokeAccessToken()?.executeAsync()
				} catch (networkError: Exception) {
					networkError.printStackTrace()
					_logoutLiveData.mutableError.value = networkError as? NetworkError
				}
			}

			// The SDK is cleared only after the revoke attempt, which still needs the access
			// token.
			networkSdk.clear()

			camerasProvider.clear()
			serverIRosterHolder.sort(null)
			userDataCache.clearAll()
			folderListProvider.clearFolders()
			logger.info("Clean up password cache after logout.")
			isAdditionalPermissionsRequestedHolder.set(false)
			get<com.zentarix.client.model.data.ExportedArchiveRepository>().clearExportedRecords()

			// User and after-login data are requested again after every cache has been wiped.
			appUserRepository.requestUserUpdate()
			afterLoginDataRepository.requestLoginDataUpdate()

			// Ends with error null and value true, signalling that cleanup has completed.
			_logoutLiveData.mutableInProgress.value = false
			_logoutLiveData.mutableError.value = null
			_logoutLiveData.mutableValue.value = true
		}
	}
}
