/*
 * Publishes the authorisation state as async live data, which checkAccessToken updates.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData

/**
 * The stored access token's state: whether the user is authorised. Not settings.AuthRepository,
 * the sign-in interactor built on top of this one.
 */
interface AuthRepository {
    val authStateLiveData: AsyncLiveData<Boolean>

    /** Checks the stored access token with the cloud and publishes the result. */
    fun checkAccessToken()

    fun nullifyError()
}
