/*
 * Publishes the cloud list as async live data; requestCloudInfoUpdate asks for a reload.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v5.CloudInfo

/** The clouds the app can use. */
interface CloudInfoRepository {
    val cloudInfoLiveData: AsyncLiveData<List<CloudInfo>>

    fun requestCloudInfoUpdate()
}
