/*
 * Shows and dismisses blocking progress and error dialogs in an activity, driven by the loading
 * and error LiveData of the auth repository and the after-login data repository. The init block
 * registers four observers: loading changes go to onAuthProgressChanged and error changes go to
 * onAuthErrorChanged. Both paths launch main-scope coroutines that re-read both sources, so either
 * source loading keeps the progress dialog up. onDestroy dismisses both dialogs and cancels the
 * scope.
 */
package com.zentarix.client.utility

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.networkcall.CallCanceledError
import com.zentarix.client.model.data.AfterLoginDataRepository
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.livedata.hasError
import app.livedata.isLoading
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.AuthRepository

class AuthPopupsUiComponent(
    appCompatActivity: AppCompatActivity,
    private val authInteractor: AuthRepository,
    private val afterLoginDataRepository: AfterLoginDataRepository,
    dispatchersProvider: DispatcherProvider,
    private val errorMessageResolver: NetworkErrorTextResolver,
    loadingDialogContent: String? = null,
    val errorsToIgnore: List<KClass<*>> = listOf(
        SecondAuthFactorRequired::class,
        TwoFaError.TooManyLoginAttemptsError::class
    )
) : DefaultLifecycleObserver, KoinComponent {

    private val logger by inject<Logger>()

    /**
     * When false, error changes never produce dialogs, while loading dialogs are unaffected.
     */
    var handleErrors: Boolean = true

    /**
     * Loading changes are handled only while this is true.
     */
    var active: Boolean = true
        private set

    private var progressDialog: MaterialDialog? = null
    private var errorDialog: MaterialDialog? = null
    private val scope = dispatchersProvider.mainCoroutineScope()
    /**
     * Holds the latest error-dialog coroutine so that a newer error change cancels one still
     * pending.
     */
    private var errorJob: Job? = null

    init {
        appCompatActivity.lifecycle.addObserver(this)
        authInteractor.authStateLiveData.inProgress
            .observe(appCompatActivity) {
                onAuthStateChanged(appCompatActivity, loadingDialogContent, it)
            }
        afterLoginDataRepository.afterLoginDataLiveData.inProgress
            .observe(appCompatActivity) {
                onAfterLoginDataChanged(appCompatActivity, loadingDialogContent, it)
            }
        authInteractor.authStateLiveData.error.observe(appCompatActivity) { authError ->
            onAuthErrorChanged(appCompatActivity, authError)
        }
        afterLoginDataRepository.afterLoginDataLiveData.error.observe(appCompatActivity) { dataError ->
            onAuthErrorChanged(appCompatActivity, dataError)
        }
    }

    private fun onAuthStateChanged(
        appCompatActivity: AppCompatActivity,
        loadingDialogContent: String?,
        loading: Boolean?
    ) {
        // The loading value passed in is unused, because onAuthProgressChanged re-reads both
        // sources itself.
        if (active) {
            onAuthProgressChanged(appCompatActivity, loadingDialogContent)
        }
    }

    private fun onAfterLoginDataChanged(
        appCompatActivity: AppCompatActivity,
        loadingDialogContent: String?,
        loading: Boolean?
    ) {
        if (active) {
            onAuthProgressChanged(appCompatActivity, loadingDialogContent)
        }
    }

    private fun onAuthErrorChanged(
        appCompatActivity: AppCompatActivity,
        authError: NetworkError?
    ) {
        // A null error passes this check, so a cleared error still launches onAuthError, which
        // shows nothing when neither source holds an error value.
        if (!handleErrors || authError != null && errorsToIgnore.contains(authError::class)) {
            return
        }
        onAuthError(appCompatActivity)
    }

    private fun onAuthError(
        appCompatActivity: AppCompatActivity
    ) {
        errorJob?.cancel()

        errorJob = scope.launch {
            if (authInteractor.authStateLiveData.hasError() || afterLoginDataRepository.afterLoginDataLiveData.hasError()) {
                // The auth repository's error wins when both sources hold one.
                val authError = authInteractor.authStateLiveData.error.value ?: afterLoginDataRepository.afterLoginDataLiveData.error.value ?: return@launch
                // An error dialog already on screen is kept, so repeated errors do not stack
                // dialogs.
                if (errorDialog != null && errorDialog!!.isShowing) return@launch

                val errTitle = appCompatActivity.getString(R.string.errTitleUnknownError)
                val errMsg = if (authError is AuthError) appCompatActivity.getString(R.string.errMsgAuth) else errorMessageResolver.getErrorMessage(authError)

                errorDialog?.dismiss()
                errorDialog = null

                // A cancellation clears any stale dialog but never opens a new one.
                if (authError is CallCanceledError) {
                    return@launch
                }

                // The dialog is not cancelable, so it closes only through OK, which for an
                // AuthError also marks the error as shown in the repository.
                errorDialog = MaterialDialog.Builder(appCompatActivity)
                    .title(errTitle)
                    .content(errMsg)
                    .cancelable(false)
                    .positiveText(R.string.vError_btnOk)
                    .onPositive { dialog, _ ->
                        if (authError is AuthError) {
                            authInteractor.setAuthErrorShown()
                        }
                        dialog.dismiss()
                    }
                    .build()
                errorDialog?.show()
            }
        }
    }

    private fun onAuthProgressChanged(
        appCompatActivity: AppCompatActivity,
        loadingDialogContent: String?
    ) {
        // Each loading change launches its own coroutine, and later changes do not cancel earlier
        // ones, so the last to run decides whether the dialog stays.
        scope.launch {
            // Brief delay before reading the current loading states
            delay(16)
            logger.log("onAuthProgressChanged")

            if (authInteractor.authStateLiveData.isLoading || afterLoginDataRepository.afterLoginDataLiveData.isLoading) {
                if (progressDialog != null && progressDialog!!.isShowing) return@launch
                // Cancel only asks the repository to cancel a pending login; closing the dialog is
                // left to a later loading change that reaches the else branch.
                progressDialog =
                    MaterialDialog.Builder(appCompatActivity)
                        .progress(true, 0)
                        .content(loadingDialogContent ?: appCompatActivity.getString(R.string.vEvents_msgLoading))
                        .negativeText(R.string.cancel)
                        .onNegative { _, _ ->
                            authInteractor.cancelPendingLogin()
                        }
                        .cancelable(false)
                        .build()
                progressDialog?.show()
            } else {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Dismisses both dialogs while the activity still exists and cancels the scope so that pending
     * coroutines do not run afterward.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        progressDialog?.dismiss()
        progressDialog = null
        errorDialog?.dismiss()
        errorDialog = null
        scope.cancel()
    }
}
