/*
 * Retrofit declarations for the public API v5, every one carrying ZentarixPublicAccess. The
 * two-factor calls take an absolute @Url, which Retrofit uses in place of the base URL; the others
 * use relative paths on it. Each operation is fixed in its path's query string, and the SDK's
 * converter parses every answer into the declared type.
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
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Calls of the public API v5 that need no token. The second-factor calls go to the api5 host the
 * challenge names, so they take a whole URL.
 */
internal interface PublicAccessApi5ServiceBase {

    /**
     * POST {api5_host}/two_factor_methods/{id}?op=SELECT (or RESEND) with {challenge_token}.
     */
    @ZentarixPublicAccess
    @POST
    fun sendAuthCode(@Url url: String, @Body request: RequestWithChallengeToken): NetworkCall<AuthCodeSentResponse>

    /**
     * POST {api5_host}/two_factor_methods/{id}?op=SUBMIT with {challenge_token, code}.
     */
    @ZentarixPublicAccess
    @POST
    fun submitAuthCode(@Url url: String, @Body request: SubmitCodeRequest): NetworkCall<AccessToken>

    /**
     * Retrofit appends refreshable after the fixed op, giving for example
     * ?op=CLONE&refreshable=false.
     */
    @ZentarixPublicAccess
    @POST("/access_tokens/{accessTokenId}?op=CLONE")
    fun cloneAccessToken(
        @Path("accessTokenId") accessTokenId: String,
        @Query("refreshable") refreshable: Boolean
    ): NetworkCall<AccessTokenHolder>

    /**
     * A read sent as a POST with a body, the operation being named by op=GET.
     */
    @ZentarixPublicAccess
    @POST("/sign_up_forms?op=GET")
    fun getSignUpFormConfig(@Body request: SignUpFormRequestBody): NetworkCall<List<SignUpFormRow>>

    /**
     * Void: only whether the call succeeds is used, not any body.
     */
    @ZentarixPublicAccess
    @POST("/users?op=SIGN_UP")
    fun signUpUser(@Body request: SignUpRequest): NetworkCall<Void>
}
