/*
 * Drives a sign-in screen that either logs in with a login and password or re-checks the password
 * of the cached account, then runs a second-factor step where a code is sent to the user and typed
 * back. Field values and screen state live in SavedStateHandle-backed LiveData, so they survive
 * process recreation. submitLogin picks AuthRepository or PasswordVerifier by launch mode. Results
 * come back through the shared auth error stream this class observes: a SecondAuthFactorRequired
 * error switches to code entry and requests a code, and a TooManyLoginAttemptsError starts a
 * countdown. Progress, failures and retries are shown as modal messages whose actions call back
 * into this class.
 */
package com.zentarix.client.ui.signin

import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import settings.AuthRepository
import settings.PasswordVerifier
import com.zentarix.client.model.data.AuthRepository as AuthStateProvider
import com.extcam.cameraviewer.R
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.signin.LoginActivity.LaunchMode
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import app.interop.combineLatest
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.livedata.StringResources
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The class is itself the Observer of the auth error LiveData. It registers with observeForever,
 * which has no lifecycle owner, so onCleared must remove it.
 */
internal class LoginViewModel(
    private val handle: SavedStateHandle
) : ViewModel(), KoinComponent, Observer<NetworkError?> {

    companion object

    private val userDataCache by inject<UserDataCache>()
    private val stringResources by inject<StringResources>()
    private val authRepository by inject<AuthRepository>()
    private val passwordVerifier by inject<PasswordVerifier>()
    private val authStateProvider by inject<AuthStateProvider>()
    private val errorReporter by inject<Logger>()

    /**
     * Whoever starts the screen must put "launch_mode" into the saved state. Without it,
     * construction fails.
     */
    private val launchMode: LaunchMode = handle.get<LaunchMode>("launch_mode")
        ?: throw IllegalArgumentException("LaunchMode not provided")

    /**
     * Read once at construction. Later changes to the cache do not reach this property, though
     * verifyPassword reads the cache again.
     */
    private val cachedLogin = userDataCache.login
    private val _screenState = handle.getLiveData<LoginModelState>("screen_state", LoginModelState.LoginViaPasswordState)

    /**
     * SavedStateHandle uses the initial value only when nothing is saved under "login" yet, so a
     * restored edit wins over the masked cached login.
     */
    private val _login = if (cachedLogin != null) {
        handle.getLiveData<String>("login", maskLogin(cachedLogin))
    } else {
        handle.getLiveData<String>("login")
    }

    /**
     * No initial value, so the password stays null until onPasswordChanged runs.
     * logInUsingPassword and verifyPassword throw if it is still null.
     */
    private val _password = handle.getLiveData<String>("password")
    private val _resendEnabled = MutableLiveData(true)
    /**
     * The flag is true only when both fields are non-blank and resending is allowed. A running
     * countdown therefore also disables the login button.
     */
    val loginEnabled = combineLatest(_login, _password, _resendEnabled) { login, password, resendEnabled ->
        login.isNotBlank() && password.isNotBlank() && resendEnabled
    }
    private val _successEvent = MutableLiveData<Unit?>()
    private val _errorMessage = MutableLiveData<LoginMessageModel?>()
    /**
     * Saved so code entry can continue after restore. It stays null until onChanged stores a
     * challenge, and the code-step methods throw while it is null.
     */
    private val _twoFaData: MutableLiveData<TwoFaData> = handle.getLiveData("last_2fa_data")
    /**
     * Exposes the value field of the chosen method for display.
     */
    val twoFaMethod: LiveData<String> = _twoFaData.map { it.emailAuthMethod.value }
    private val _code = handle.getLiveData<String>("code", "")
    private val _modalMessage = MutableLiveData<TwoFaModalMessage?>()
    /**
     * Holds the running countdown so startCounter can cancel it before starting another.
     */
    private var counterJob: Job? = null
    private val _counter = MutableLiveData<String>("")

    init {
        // Runs after the properties above are initialized, since observeForever may call onChanged at once.
        authStateProvider.authStateLiveData.error.observeForever(this)
    }

    val code: LiveData<String> get() = _code
    val errorMessage: LiveData<LoginMessageModel?> get() = _errorMessage
    val login: LiveData<String> get() = _login
    val password: LiveData<String> get() = _password
    val successEvent: LiveData<Unit?> get() = _successEvent
    val counter: LiveData<String> get() = _counter
    val screenState: LiveData<LoginModelState> get() = _screenState
    val modalMessage: LiveData<TwoFaModalMessage?> get() = _modalMessage
    val resendEnabled: LiveData<Boolean> get() = _resendEnabled
    fun isLoginFlow() = launchMode != LaunchMode.CREDENTIALS_CONFIRMATION

    /**
     * The code is stored first, so the field always shows what was typed.
     */
    fun onCodeChanged(newCode: String) {
        _code.value = newCode

        // Only spaces are stripped before counting. For example, "12 34 56" counts as six and is
        // sent as typed, spaces included. Every change that lands on six characters sends again.
        if (newCode.replace(" ", "").length == 6) {
            sendCode(newCode)
        }
    }

    fun onLoginChanged(newLogin: String) {
        _login.value = newLogin
    }

    fun dismissErrorMessage() {
        _errorMessage.value = null
    }

    fun clearSuccessEvent() {
        _successEvent.value = null
    }

    fun onPasswordChanged(newPassword: String) {
        _password.value = newPassword
    }

    /**
     * Clears any typed code before a fresh attempt. The code-step error paths also call this to
     * restart the whole challenge from the password step.
     */
    fun submitLogin() {
        _code.value = ""
        when (launchMode) {
            LaunchMode.CREDENTIALS_CONFIRMATION -> verifyPassword()
            LaunchMode.LOGIN -> logInUsingPassword()
        }
    }

    /**
     * Each message gets a fresh random id, so a late UI callback for an older message cannot close
     * a newer one.
     */
    fun dismissModalIfMatches(messageId: String) {
        if (_modalMessage.value?.id == messageId) {
            dismissModal()
        }
    }

    private fun maskLogin(login: String): String = when (launchMode) {
        LaunchMode.CREDENTIALS_CONFIRMATION -> {
            // hide part of the name before "@", keep the domain
            val parts = login.split("@")
            val name = parts[0]
            val domain = parts.getOrNull(1)
            val nameLength = name.length
            val moveNameIndex = when (nameLength) {
                in 0..1 -> 0
                2 -> 1
                else -> 2
            }
            val moveDomainIndex = when (name.length) {
                in 0..4 -> name.length
                else -> name.lastIndex - 2
            }
            "${name.replaceRange(moveNameIndex until moveDomainIndex, "****")}${domain?.let { "@$it" } ?: ""}"
        }
        // In login mode the cached login is shown unchanged, unless it is empty or
        // PhoneNumberUtils accepts it as a phone number, in which case the field starts blank.
        LaunchMode.LOGIN -> when {
            login == "" -> ""
            PhoneNumberUtils.isGlobalPhoneNumber(login) -> ""
            else -> login
        }
    }

    /**
     * The outcome is not read here. A second-factor requirement or an attempt limit reaches this
     * class later through onChanged.
     */
    private fun logInUsingPassword() {
        val currentLogin = _login.value ?: throw IllegalStateException("login must not be null")
        val currentPassword = _password.value ?: throw IllegalStateException("password must not be null")
        authRepository.logInUsingPassword(currentLogin, currentPassword)
    }

    private fun dismissModal(){
        _modalMessage.value = null
    }

    /**
     * Shows a loading modal and asks the server to send a code to the stored method. On success,
     * the countdown runs until the server's resentUntilMillis and the modal closes.
     */
    private fun selectTwoFaMethod(){
        viewModelScope.launch {
            val twoFaData = _twoFaData.value ?: throw IllegalStateException("cannot select 2fa method")

            _modalMessage.value = TwoFaModalMessageBuilder().apply {
                body = stringResources.getString(R.string.vEvents_msgLoading)
                isInProgress = true
            }.build()

            try{
                val authCodeSentResponse = publicApi5Service.selectAuthMethod(
                    twoFaData.api5Host,
                    twoFaData.emailAuthMethod.id,
                    twoFaData.challengeToken
                ).executeAsync()

                startCounter(authCodeSentResponse!!.resentUntilMillis)
                dismissModal()
            } catch (e: TwoFaError.ChallengeExpiredError) {
                dismissModal()
                submitLogin()
            } catch (e: TwoFaError.TooFrequentCodeRequest) {
                _modalMessage.value = TwoFaModalMessageBuilder().apply {
                    body = stringResources.getString(R.string.two_fa_login_too_frequent_error_body)
                    cancelAction = TwoFaModalMessage.Action(
                        label = stringResources.getString(R.string.vError_btnOk)
                    )
                }.build()
                // A fixed one-minute wait is used here, and the screen goes back to password
                // entry.
                startCounter(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1))
                _screenState.value = LoginModelState.LoginViaPasswordState
            } catch (e: NetworkError) {
                errorReporter.logError(e)
                showRequestFailed { selectTwoFaMethod() }
            } catch (e: PublicApiUnavailableException) {
                errorReporter.logError(e)
                Firebase.crashlytics
                    .recordException(e)

                showRequestFailed { selectTwoFaMethod() }
            }
        }
    }

    /**
     * Submits the typed code. If the server returns an access token, it is handed to
     * authRepository together with the current login.
     */
    private fun sendCode(code: String){
        viewModelScope.launch {
            val twoFaData = _twoFaData.value ?: throw IllegalStateException("cannot submit code without available method")
            val currentLogin = _login.value ?: throw IllegalStateException("user login must not be null at this point")

            _modalMessage.value = TwoFaModalMessageBuilder()
                .apply {
                    body = stringResources.getString(R.string.vEvents_msgLoading)
                    isInProgress = true
                }.build()

            try {
                val accessToken = publicApi5Service.submitAuthCode(
                    twoFaData.api5Host,
                    twoFaData.emailAuthMethod.id,
                    twoFaData.challengeToken,
                    code
                ).executeAsync()

                authRepository.loginUsingAccessToken(
                    currentLogin,
                    accessToken
                )

                // Only confirmation mode signals success here. In login mode nothing further
                // happens in this class after the token login.
                if (launchMode == LaunchMode.CREDENTIALS_CONFIRMATION) {
                    _successEvent.value = Unit
                }
            } catch (e: TwoFaError.ChallengeExpiredError) {
                // Retry restarts the whole login to get a new challenge. Cancel returns to
                // password entry.
                _modalMessage.value =
                    TwoFaModalMessageBuilder().apply {
                        body = stringResources.getString(R.string.two_fa_expired)
                        retryAction = TwoFaModalMessage.Action(
                            label = stringResources.getString(R.string.two_fa_resend_code_after_expired)
                        ) {
                            submitLogin()
                        }
                        cancelAction = TwoFaModalMessage.Action(
                            label = stringResources.getString(R.string.cancel)
                        ) {
                            _screenState.value = LoginModelState.LoginViaPasswordState
                        }
                    }.build()
            } catch (e: TwoFaError.InvalidCode) {
                // The OK action uses the default no-op callback, so the screen stays on code
                // entry.
                _modalMessage.value =
                    TwoFaModalMessageBuilder().apply {
                        title = stringResources.getString(R.string.two_fa_wrong_code_title)
                        body = stringResources.getString(R.string.two_fa_wrong_code_body)
                        cancelAction = TwoFaModalMessage.Action(
                            label = stringResources.getString(R.string.vError_btnOk)
                        )
                    }.build()
            } catch (e: TwoFaError.NoAttemptsLeft) {
                // The body text is filled in with the method's value. OK returns to password
                // entry.
                _modalMessage.value =
                    TwoFaModalMessageBuilder().apply {
                        title = stringResources.getString(R.string.two_fa_login_blocked_title)
                        body = stringResources.getString(
                            R.string.two_fa_login_blocked_body,
                            twoFaData.emailAuthMethod.value
                        )
                        cancelAction = TwoFaModalMessage.Action(
                            label = stringResources.getString(R.string.vError_btnOk)
                        ) {
                            _screenState.value = LoginModelState.LoginViaPasswordState
                        }
                    }.build()
            } catch (e: NetworkError) {
                errorReporter.logError(e)
                showRequestFailed {
                    sendCode(code)
                }
            } catch (e: PublicApiUnavailableException) {
                errorReporter.logError(e)
                Firebase.crashlytics
                    .recordException(e)

                showRequestFailed {
                    sendCode(code)
                }
            }
        }
    }

    /**
     * The retry label comes from a shared string resource. Cancel always drops back to password
     * entry, whichever request failed.
     */
    private fun showRequestFailed(retryAction: () -> Unit) {
        _modalMessage.value =
            TwoFaModalMessageBuilder().apply {
                body = stringResources.getString(R.string.two_fa_request_failed_body)
                this.retryAction = TwoFaModalMessage.Action(
                    label = stringResources.getString(R.string.cameraLayoutsList_sync_retry),
                    callback = retryAction
                )
                cancelAction = TwoFaModalMessage.Action(
                    label = stringResources.getString(R.string.cancel)
                ) {
                    _screenState.value = LoginModelState.LoginViaPasswordState
                }

            }.build()
    }

    /**
     * Cancelling the previous job first keeps only one countdown updating the counter and the
     * resend flag.
     */
    private fun startCounter(untilMillis: Long) {
        counterJob?.cancel()
        counterJob = viewModelScope.launch {
            _resendEnabled.value = false
            // Remaining time is shown in whole seconds. For example, 90,400 ms left gives 90,
            // which DateUtils formats as "01:30". If untilMillis has already passed, the loop is
            // skipped and resending is enabled again at once.
            while (untilMillis >= System.currentTimeMillis()) {
                _counter.value = DateUtils.formatElapsedTime( (untilMillis - System.currentTimeMillis()) / 1000)
                delay(TimeUnit.SECONDS.toMillis(1))
            }
            _resendEnabled.value = true
        }
    }

    /**
     * Uses the cached login, because in this mode the login field holds the masked form. Any
     * exception only prints its stack trace, and no success event is set.
     */
    private fun verifyPassword() {
        val currentLogin = userDataCache.login
            ?: throw IllegalStateException("for $launchMode login must not be null")
        val currentPassword = _password.value ?: throw IllegalStateException("password must not be null")

        viewModelScope.launch {
            try {
                passwordVerifier.verifyUsingPassword(currentLogin, currentPassword)
                _successEvent.value = Unit
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same flow as selectTwoFaMethod, except that a too-frequent request leaves the screen on code
     * entry instead of returning to password entry.
     */
    fun resendCode() {
        viewModelScope.launch {
            val twoFaData = _twoFaData.value ?: throw IllegalStateException("cannot resend code without available method")
            _modalMessage.value = TwoFaModalMessageBuilder().apply {
                body = stringResources.getString(R.string.vEvents_msgLoading)
                isInProgress = true
            }.build()

            try{
                val authCodeSentResponse = publicApi5Service.resendAuthCode(
                    twoFaData.api5Host,
                    twoFaData.emailAuthMethod.id,
                    twoFaData.challengeToken
                ).executeAsync()

                startCounter(authCodeSentResponse!!.resentUntilMillis)
                dismissModal()
            } catch (e: TwoFaError.ChallengeExpiredError) {
                dismissModal()
                submitLogin()
            } catch (e: TwoFaError.TooFrequentCodeRequest) {
                _modalMessage.value = TwoFaModalMessageBuilder().apply {
                    body = stringResources.getString(R.string.two_fa_login_too_frequent_error_body)
                    cancelAction = TwoFaModalMessage.Action(
                        label = stringResources.getString(R.string.vError_btnOk)
                    )
                }.build()
                startCounter(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1))
            } catch (e: NetworkError) {
                errorReporter.logError(e)
                showRequestFailed { resendCode() }
            } catch (e: PublicApiUnavailableException) {
                errorReporter.logError(e)
                Firebase.crashlytics
                    .recordException(e)

                showRequestFailed { resendCode() }
            }
        }
    }

    /**
     * Only the first offered method is used. first() throws NoSuchElementException if the server
     * sends no methods.
     */
    private fun toTwoFaData(errorInformation: SecondAuthFactorRequired): TwoFaData {
        val preferredMethod = errorInformation.methods.first()

        return TwoFaData(
            challengeToken = errorInformation.challengeToken,
            api5Host = errorInformation.api5Host,
            emailAuthMethod = AuthMethod(id = preferredMethod.id, value = preferredMethod.value)
        )
    }

    override fun onCleared() {
        authStateProvider.authStateLiveData.error.removeObserver(this)
        super.onCleared()
    }

    /**
     * The challenge data is stored before selectTwoFaMethod runs, because that method reads
     * _twoFaData.value and throws if it is null. Error types not handled here are ignored.
     */
    override fun onChanged(errorInformation: NetworkError?) {
        if (errorInformation is SecondAuthFactorRequired) {
            val twoFaData = toTwoFaData(errorInformation = errorInformation)
            _twoFaData.value = twoFaData
            _screenState.value = LoginModelState.TwoFaConfirmationRequired
            // Clears the handled error in the shared auth state.
            authStateProvider.nullifyError()

            selectTwoFaMethod()
        } else if (errorInformation is TwoFaError.TooManyLoginAttemptsError) {
            // retryInMillis is relative, so it is turned into an absolute deadline for
            // startCounter.
            val deadlineMillis = System.currentTimeMillis() + errorInformation.retryInMillis
            startCounter(deadlineMillis)
            authStateProvider.nullifyError()
        }
    }

    /**
     * Parcelable so it can be kept in SavedStateHandle under "screen_state".
     */
    sealed class LoginModelState: Parcelable {
        @Parcelize
        object LoginViaPasswordState: LoginModelState()

        @Parcelize
        object TwoFaConfirmationRequired: LoginModelState()
    }

    data class LoginMessageModel(
        val title: String?,
        val body: String
    )

    /**
     * Parcelable so the challenge survives in saved state. It holds everything the code-step
     * requests send to the server.
     */
    @Parcelize
    internal data class TwoFaData(
        val challengeToken: String,
        val api5Host: String,
        val emailAuthMethod: AuthMethod
    ) : Parcelable

    @Parcelize
    internal data class AuthMethod(
        val id: String,
        val value: String
    ) : Parcelable

    /**
     * Thrown from inside the try blocks by the publicApi5Service getter, so each request path
     * catches it.
     */
    private class PublicApiUnavailableException: IllegalStateException("Public API v5 service is not available")

    /**
     * Looked up on every access rather than cached. It throws when the SDK returns no service.
     */
    private val publicApi5Service: PublicAccessApi5Service
        get() = getNetworkSdk().getPublicApi5Service() ?: throw PublicApiUnavailableException()

    data class TwoFaModalMessage(
        val title: String?,
        val body: String,
        val retryAction: Action?,
        val cancelAction: Action?,
        val isInProgress: Boolean
    ) {
        // The default callback does nothing, so such an action carries only a label.
        data class Action(
            val label: String,
            val callback: () -> Unit = {}
         )

        // Declared in the class body, so it is left out of equals and hashCode. Two messages with
        // equal content still get different ids.
        val id = UUID.randomUUID().toString()
    }

    /**
     * Starts from a blank, non-progress, action-less message. build copies whatever the apply
     * block set.
     */
    private class TwoFaModalMessageBuilder {
        var title: String? = null
        var body: String = ""
        var retryAction: TwoFaModalMessage.Action? = null
        var cancelAction: TwoFaModalMessage.Action? = null
        var isInProgress: Boolean = false

        fun build(): TwoFaModalMessage {
            return TwoFaModalMessage(
                title = title,
                body = body,
                retryAction = retryAction,
                cancelAction = cancelAction,
                isInProgress = isInProgress
            )
        }
    }
}
