/*
 * Bootstraps a session from an access token id: it makes sure cloud info is loaded, clones the
 * token through the network SDK and, when the new token's owner tag differs from the current
 * token's, clears user data and waits for logout before assigning the new token. bootAsync runs
 * boot in GlobalScope and passes the resulting state's call, status, value and error to the
 * listener. boot reports failures as a returned NetworkCallState rather than by throwing.
 * Subclasses override boot and call it first.
 */
package bootstrap

import androidx.lifecycle.Observer

import com.zentarix.client.model.data.CloudInfoRepository

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.fetchCallState
import com.zentarix.client.utility.kt.launchWithHandler
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState

import app.livedata.awaitFirstResult
import app.livedata.hasData

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import settings.AuthRepository

/**
 * Clones the access token with the given id and, when its owner differs from the current one,
 * logs the old user out before switching to the new token.
 */
open class AccessTokenBootstrap constructor(
    val accessTokenId: String,
    protected val authInteractor: AuthRepository,
    protected val cloudInfoRepository: CloudInfoRepository
) : KoinComponent {

    val logger: Logger by inject()

    /**
     * Starts the bootstrap process for the specified access token. The listener
     * will be notified with the result upon completion.
     */
    fun bootAsync(listener: CallStatusListener<Any>): Job = GlobalScope.launchWithHandler {
        val networkCallState = boot()
        listener.onChanged(
            networkCallState.call,
            networkCallState.status,
            networkCallState.v,
            networkCallState.e
        )
    }

    open suspend fun boot(): NetworkCallState<Any> {
        logger.log("BTSTRP boot access token bootstrap for $accessTokenId")

        // Cloud info is requested only while its live data holds no value; if a value is already
        // there, the request and the wait are skipped.
        if (!cloudInfoRepository.cloudInfoLiveData.hasData()) {
            cloudInfoRepository.requestCloudInfoUpdate()
            try {
                cloudInfoRepository.cloudInfoLiveData.awaitFirstResult()
            } catch (e: Exception) {
                e.printStackTrace()
                // A NetworkError is returned as it is; any other exception is wrapped in
                // ExceptionError so callers always get a Failed state.
                return NetworkCallState.Failed<Any>(null, e as? NetworkError ?: ExceptionError(e))
            }
        }

        val networkSdk = getNetworkSdk()

        // If publicApi5Service is null, or the fetched state is not a NetworkCallState<Any>, the
        // result falls back to a Failed state with neither call nor error.
        val accessTokenState = networkSdk.publicApi5Service?.cloneAccessToken(
            accessTokenId,
            true
        )?.let { fetchCallState(it) } as? NetworkCallState<Any> ?: NetworkCallState.Failed<Any>(null, null)

        logger.log("BTSTRP access token state: ${accessTokenState.status}")
        if (accessTokenState !is NetworkCallState.Succeeded) {
            logger.log("BTSTRP access token bootstrap failed")
            return accessTokenState
        }
        // A successful clone is expected to carry an AccessTokenHolder; any other value type makes
        // this cast throw.
        val newToken = (accessTokenState.value as AccessTokenHolder).value
        val oldToken = networkSdk.accessToken
        // A missing old token with a non-null new owner tag counts as a change, so a first login
        // also goes through the logout path.
        if (oldToken?.ownerTag != newToken.ownerTag) {
            logger.log("BTSTRP access token of old user ${oldToken?.ownerTag} has changed with new user ${newToken.ownerTag}.")

            authInteractor.clearUserData()
            // Update access token only after logout completes
            suspendCoroutine<Unit> {
                // The coroutine resumes only when the logout live data emits false, so boot does
                // not return until that happens; the observer removes itself first so the token is
                // assigned once.
                authInteractor.logoutLiveData.value.observeForever(object : Observer<Boolean> {
                    override fun onChanged(t: Boolean) {
                        if (t == false) {
                            authInteractor.logoutLiveData.value.removeObserver(this)
                            networkSdk.assignAccessToken(newToken)
                            logger.log("BTSTRP logout done, access token updated, token: ${networkSdk.accessTokenId}")
                            it.resume(Unit)
                        }
                    }
                })
            }
        } else {
            logger.log("BTSTRP new access token is same, don't update old one.")
        }
        // The clone state is returned whether or not the token was replaced.
        return accessTokenState
    }
}
