/*
 * Wraps PublicAccessApi5ServiceBase, built once on baseUrl through the SDK's service builder
 * without authorization, and fills the fixed request fields from constructor values. The
 * two-factor methods share no state. The caller carries the api5 host, the method id and the
 * challenge token from one step to the next, selecting or resending a code and then submitting it.
 * Each of those calls turns the host into an absolute URL through twoFactorMethodUrl.
 */
package com.zentarix.sdk.network.service.v5.publicaccess

import com.zentarix.sdk.network.data.v5.AuthCodeSentResponse
import com.zentarix.sdk.network.data.v5.SignUpFormRequestBody
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.data.v5.auth.RequestWithChallengeToken
import com.zentarix.sdk.network.data.v5.auth.SignUpRequest
import com.zentarix.sdk.network.data.v5.auth.SubmitCodeRequest
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger

/**
 * The public API v5 (publicApi5Url): second authentication factor, token cloning and sign-up.
 */
class PublicAccessApi5Service internal constructor(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    baseUrl: String,
    private val log: Logger,
    private val authClientId: String,
    private val partnerId: String,
    private val clientVersion: String,
) {

    private val base: PublicAccessApi5ServiceBase =
        zentarixNetworkSdk.serviceBuilder(baseUrl).build(PublicAccessApi5ServiceBase::class.java)

    private fun twoFactorMethodUrl(api5Host: String, methodId: String, op: String): String {
        val host = api5Host.trim().trimEnd('/')
        val withScheme = if (host.startsWith("http://") || host.startsWith("https://")) host else "https://$host"
        return "$withScheme/two_factor_methods/$methodId?op=$op"
    }

    /**
     * Sends the code by the chosen method.
     */
    fun selectAuthMethod(api5Host: String, methodId: String, challengeToken: String): NetworkCall<AuthCodeSentResponse> =
        base.sendAuthCode(twoFactorMethodUrl(api5Host, methodId, "SELECT"), RequestWithChallengeToken(challengeToken))

    fun resendAuthCode(api5Host: String, methodId: String, challengeToken: String): NetworkCall<AuthCodeSentResponse> =
        base.sendAuthCode(twoFactorMethodUrl(api5Host, methodId, "RESEND"), RequestWithChallengeToken(challengeToken))

    /**
     * Gives the token when the code is right.
     */
    fun submitAuthCode(api5Host: String, methodId: String, challengeToken: String, code: String): NetworkCall<AccessToken> =
        base.submitAuthCode(twoFactorMethodUrl(api5Host, methodId, "SUBMIT"), SubmitCodeRequest(challengeToken, code))

    fun cloneAccessToken(accessTokenId: String, refreshable: Boolean): NetworkCall<AccessTokenHolder> =
        base.cloneAccessToken(accessTokenId, refreshable)

    /**
     * The partnerId argument shadows the constructor's, so this request carries the caller's
     * value; its last field is always null.
     */
    fun getSignUpFormConfig(partnerId: String, locale: String): NetworkCall<List<SignUpFormRow>> =
        base.getSignUpFormConfig(SignUpFormRequestBody(partnerId, locale, CLIENT_TYPE, null))

    fun signUpUser(
        login: String,
        password: String,
        language: String?,
        deviceType: String?,
        deviceInstanceId: String?,
        signInAfterSignUp: Boolean?,
        marketingData: Map<String, Any>?,
        deviceName: String?,
    ): NetworkCall<Void> {
        log.log("PublicAccessApi5Service: sign up")
        // accountType is always null, and the client id, partner, client type and version come
        // from the service. The remaining fields are the caller's and may be null.
        return base.signUpUser(
            SignUpRequest(
                login = login,
                password = password,
                language = language,
                accountType = null,
                clientId = authClientId,
                partnerId = partnerId,
                deviceType = deviceType,
                deviceName = deviceName,
                deviceInstanceId = deviceInstanceId,
                signInAfterSignUp = signInAfterSignUp,
                clientType = CLIENT_TYPE,
                clientVersion = clientVersion,
                marketingData = marketingData,
            )
        )
    }

    /**
     * Shared by the form-config and sign-up requests, the two that name a client type.
     */
    private companion object {
        const val CLIENT_TYPE = "android"
    }
}
