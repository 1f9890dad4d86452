/*
 * Loads the customer's cloud list from the network SDK and publishes it as live data with loading
 * and error state. requestCloudInfoUpdate marks the data as loading before it launches the fetch,
 * so a call made while a fetch is still running is dropped.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.isLoading
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CloudInfo
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import com.zentarix.client.model.data.CloudInfoRepository

class CloudInfoRepositoryImpl(
    private val logger: Logger,
    dispatchersProvider: DispatcherProvider
) : CloudInfoRepository, KoinComponent {

    private val mainScope = dispatchersProvider.mainCoroutineScope()

    private val cloudInfoMutableLiveData = MutableAsyncLiveData<List<CloudInfo>>()

    override val cloudInfoLiveData: AsyncLiveData<List<CloudInfo>>
        get() = cloudInfoMutableLiveData

    override fun requestCloudInfoUpdate() {
        if (cloudInfoMutableLiveData.isLoading) {
            logger.debug("requestCloudInfoUpdate ignore, request in progress")
            return
        }

        // This is set synchronously, before launching, so the isLoading guard sees it at once.
        cloudInfoMutableLiveData.mutableInProgress.value = true
        mainScope.launch {
            try {
                cloudInfoMutableLiveData.mutableValue.value =
                    getNetworkSdk().customerClouds.executeAsync()
                cloudInfoMutableLiveData.mutableError.value = null
            } catch (e: Exception) {
                // Exceptions that are not a NetworkError are wrapped in ExceptionError. The
                // earlier list value is kept on failure.
                cloudInfoMutableLiveData.mutableError.value = e as? NetworkError
                    ?: ExceptionError(e)
                logger.exception(e)
                e.printStackTrace()
            }
            // This runs after both success and failure, so loading always ends once the fetch
            // returns or throws.
            cloudInfoMutableLiveData.mutableInProgress.value = false
        }
    }
}
