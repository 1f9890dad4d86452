/*
 * Exposes post-login data as async live data; requestLoginDataUpdate asks for a reload.
 */
package com.zentarix.client.model.data

import app.archive.AfterLoginData
import app.livedata.AsyncLiveData

/** Data loaded once the user has signed in. */
interface AfterLoginDataRepository {
    val afterLoginDataLiveData: AsyncLiveData<AfterLoginData>

    fun requestLoginDataUpdate()
}
