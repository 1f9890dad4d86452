/*
 * Exposes sign-up form rows as async live data, plus a call to refresh them.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v5.SignUpFormRow

interface SignUpFormDataRepository {
    val signUpFormLiveData: AsyncLiveData<List<SignUpFormRow>>
    fun requestUpdate()
}
