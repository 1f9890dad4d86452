/*
 * Contract for observing whether the app may start and for asking failed startup loads to retry.
 */
package com.zentarix.client.model.usecases

import app.livedata.AsyncLiveData

interface AppStartInteractor {
    fun isAppReady(): AsyncLiveData<Boolean>

    fun requestRetry()
}
