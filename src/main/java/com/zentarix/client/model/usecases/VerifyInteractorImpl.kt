/*
 * Logs a user in through the AuthRepository taken from Koin, by password or by phone number and
 * one-time code, then suspends on awaitData of the repository's auth state before returning true.
 * The one-time-code path first calls the SDK's verify service and turns its response into an
 * access token for the repository; a null response throws at the non-null assertion.
 */
package com.zentarix.client.model.usecases

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.livedata.awaitData
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.AuthRepository
import settings.PasswordVerifier

class VerifyInteractorImpl : PasswordVerifier, KoinComponent {
    private val authInteractor: AuthRepository = get()


    suspend fun verifyUsingOtp(phoneNumber: String, otp: String): Boolean {
        // The SDK is fetched from Koin on each call rather than held in a field.
        val sdk: ZentarixNetworkSdk = get()
        val response = sdk.getIdamService()
            .verify(phoneNumber, otp)
            .executeAsync()!!

        authInteractor.loginUsingAccessToken(phoneNumber,response.asAccessToken())
        authInteractor.authStateLiveData.awaitData()
        return true
    }

    override suspend fun verifyUsingPassword(login: String, password: String): Boolean {
        authInteractor.logInUsingPassword(login,password)
        authInteractor.authStateLiveData.awaitData()
        return true
    }


}
