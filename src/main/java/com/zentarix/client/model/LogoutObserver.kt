/*
 * Watches network call status changes to gather diagnostics about token refreshes. Each PREPARED
 * call that is not an access-token request is remembered. When a refresh-token call completes
 * while the SDK holds an access token, a parameter map is built from the token's age bucket, its
 * refresh token, the host and path of the remembered call, any HTTP error code and, on success,
 * the delay since the previous refresh. The refresh time lives in UserDataCache, which this
 * observer updates after each completed refresh.
 */
package com.zentarix.client.model

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.utils.NetworkCallUtils
import com.zentarix.sdk.network.utils.path
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

/**
 * Наблюдатель за сетевыми вызовами: собирает параметры запросов обновления токена **/
class LogoutObserver : CallStatusListener<Any>, KoinComponent {
    /**
     * Most recent prepared call other than an access-token request; it is read when a refresh
     * completes, so it names the call prepared before that refresh.
     */
    private var lastPreparedCall: NetworkCall<Any>? = null

    private val logger = SdkLogger
    private val userDataCache: UserDataCache by inject()

    /** Функция форматирования числа дней, прошедших с момента [createTimeMillis]
     * @param createTimeMillis - момент времени в миллисекундах, от которого считаются прошедшие дни
     * @see com.zentarix.client.model.LogoutObserver.getLifeTime
     * @return строка с диапазоном дней **/
    private fun elapsedDaysFormatted(createTimeMillis: Long): String {
        // Integer division truncates, so 36 hours gives 1 and anything under 24 hours gives 0.
        val elapsed =
            ((System.currentTimeMillis() - createTimeMillis) / TimeUnit.DAYS.toMillis(1)).toInt() // elapsed days
        // Branches are tried in order, so shared bounds go to the lower range: 5 days yields "1 to
        // 5 days" and 15 yields "5 to 15 days".
        return when (elapsed) {
            0 -> "less then day"
            in 1..5 -> "1 to 5 days"
            in 5..15 -> "5 to 15 days"
            in 15..30 -> "15 to 30 days"
            in 30..60 -> "30 to 60 days"
            else -> "60+ days"
        }
    }

    private fun AccessToken.getLifeTime(): String {
        return elapsedDaysFormatted(this.createdAt.time)
    }

    override fun onChanged(call: NetworkCall<Any>?, status: CallStatusListener.CallStatus, result: Any?, error: NetworkError?) {
        val accessToken = getNetworkSdk().accessToken
        if (
            status.isCompleted()
            && call != null
            && NetworkCallUtils.isRefreshTokenRequest(call)
            && accessToken != null
        ) {

            val params: MutableMap<String, String?> = mutableMapOf(
                "token_lifetime" to accessToken.getLifeTime(),
                "refresh_token" to accessToken.refreshToken,
                "last_call_path" to lastPreparedCall?.request()?.url()?.encodedPath(),
                "last_call_host" to lastPreparedCall?.request()?.url()?.host(),
            )

            if (error != null) params += "error_code" to error.httpCode.toString()

            val currentTimeMillis = System.currentTimeMillis()
            val lastRefreshTime = userDataCache.lastTokenRefreshMillis

            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                // Whole seconds since the last completed refresh, e.g. 90,500 ms becomes "90".
                val elapsedSeconds = ((currentTimeMillis - lastRefreshTime) / 1000).toString()

                params += "sequent_call_delay_seconds" to elapsedSeconds
                params += "sequent_call_delay_days" to elapsedDaysFormatted(lastRefreshTime)
            }
            // Stored after success and failure alike, so the next delay is measured from the last
            // completed refresh of either kind.
            userDataCache.lastTokenRefreshMillis = currentTimeMillis
        }

        if (
            status == CallStatusListener.CallStatus.PREPARED
            && call != null
            && !NetworkCallUtils.isAccessTokenRequest(call)
        ) lastPreparedCall = call

    }
}
