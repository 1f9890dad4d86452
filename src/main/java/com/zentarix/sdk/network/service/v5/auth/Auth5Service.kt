/*
 * Issues OAuth token requests through its own Retrofit instance, built on the given baseUrl with a
 * fresh OkHttpClient. The three public methods differ only in grant type and extra fields. Each
 * calls tokenRequest, which merges those fields over the common client fields and posts the form
 * through Auth5ServiceBase.requestToken. The SDK supplies the client secret; the constructor
 * supplies the client id, the version and the device identity.
 */
package com.zentarix.sdk.network.service.v5.auth

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Gets access tokens: by login and password, by the code of the web login, and by a refresh token.
 * Works without a token, on the API v4 host.
 */
class Auth5Service internal constructor(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val authClientId: String,
    private val clientVersion: String,
    private val clientInfo: ClientInfo,
    baseUrl: String,
    private val log: Logger
) {

    /**
     * Built apart from the SDK's service builder, so the client has only the log interceptor. The
     * shared call adapter and converter give the same NetworkCall and body parsing as the other
     * services.
     */
    private val base: Auth5ServiceBase = Retrofit.Builder()
        .client(OkHttpClient().newBuilder().apply {
            addInterceptor(zentarixNetworkSdk.logInterceptor)
            // TIMEOUT_INFO is read as an amount followed by its unit, the same pair for connecting
            // and for reading.
            connectTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first, ZentarixNetworkSdk.TIMEOUT_INFO.second)
            readTimeout(ZentarixNetworkSdk.TIMEOUT_INFO.first, ZentarixNetworkSdk.TIMEOUT_INFO.second)
        }.build())
        .baseUrl(baseUrl)
        .addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
        .addConverterFactory(zentarixNetworkSdk.converterFactory)
        .build()
        .create(Auth5ServiceBase::class.java)

    /**
     * In Map plus pairs, a pair whose key is already present replaces that value. For example,
     * refreshAccessToken("r") yields the eight base fields, with grant_type=refresh_token, plus
     * refresh_token=r; only the grant is logged.
     */
    private fun tokenRequest(grantType: String, vararg fields: Pair<String, String>): NetworkCall<AccessToken> {
        log.log("Auth5Service: token request, grant $grantType")
        return base.requestToken(
            mapOf(
                "grant_type" to grantType,
                "client_id" to authClientId,
                "client_secret" to zentarixNetworkSdk.authClientSecret,
                "client_type" to clientInfo.type,
                "client_version" to clientVersion,
                "device_id" to clientInfo.id,
                "device_name" to clientInfo.name,
            ) + fields
        )
    }

    fun requestAccessToken(login: String, password: String): NetworkCall<AccessToken> =
        tokenRequest("password", "username" to login, "password" to password)

    fun requestAccessTokenByCode(code: String, redirectUri: String): NetworkCall<AccessToken> =
        tokenRequest("authorization_code", "code" to code, "redirect_uri" to redirectUri)

    fun refreshAccessToken(refreshToken: String): NetworkCall<AccessToken> =
        tokenRequest("refresh_token", "refresh_token" to refreshToken)
}
