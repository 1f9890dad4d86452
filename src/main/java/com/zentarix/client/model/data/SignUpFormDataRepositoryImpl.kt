/*
 * Loads the sign-up form configuration for the partner id and the current locale's language. Rows,
 * error and loading state are published through one async live data holder. A refresh runs as a
 * coroutine on the main scope and suspends on the network call; each handled outcome ends with the
 * loading flag cleared.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.isLoading
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.PublicApi5NotInitializedError
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Locale

class SignUpFormDataRepositoryImpl(
    private val logger: Logger,
    dispatchersProvider: DispatcherProvider
) : SignUpFormDataRepository, KoinComponent {
    private val signUpFormMutableLiveData = MutableAsyncLiveData<List<SignUpFormRow>>()
    override val signUpFormLiveData: AsyncLiveData<List<SignUpFormRow>> = signUpFormMutableLiveData
    private val mainScope = dispatchersProvider.mainCoroutineScope()

    override fun requestUpdate() {
        // A refresh that is already running makes this call a no-op.
        if (signUpFormMutableLiveData.isLoading) {
            logger.log("requestCloudInfoUpdate ignore, request in progress")
            return
        }
        // Set before launching, so a second call made before the coroutine starts is already
        // ignored.
        signUpFormMutableLiveData.mutableInProgress.value = true
        mainScope.launch {
            try {
                // The !! on the service and the !! on the response both throw
                // NullPointerException, so a null response is also reported below as
                // PublicApi5NotInitializedError.
                signUpFormMutableLiveData.mutableValue.value =
                    getNetworkSdk().publicApi5Service!!.getSignUpFormConfig(
                        partnerId = "zentarix",
                        locale = get<Locale>().language,
                    ).executeAsync()!!
                signUpFormMutableLiveData.mutableError.value = null
            } catch (ex: NullPointerException) {
                // The public API service is missing until it has been initialized
                signUpFormMutableLiveData.mutableError.value = PublicApi5NotInitializedError()
                logger.logError(ex)
                ex.printStackTrace()
            } catch (ex: NetworkError) {
                signUpFormMutableLiveData.mutableError.value = ex
                logger.logError(ex)
                ex.printStackTrace()
            } catch (ex: Exception) {
                signUpFormMutableLiveData.mutableError.value = ExceptionError(ex)
                logger.logError(ex)
                ex.printStackTrace()
            }
            // Reached after success and after each caught exception, which clears the loading flag
            // on all of those paths.
            signUpFormMutableLiveData.mutableInProgress.value = false
        }
    }
}
