/*
 * Declares the one token POST. @FormUrlEncoded with @FieldMap sends each map entry as a form
 * field, so Auth5Service decides every field; the call bears ZentarixPublicAccess like the other
 * token-less calls.
 */
package com.zentarix.sdk.network.service.v5.auth

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.ZentarixPublicAccess
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The OAuth token endpoint of the API host. NetworkCallUtils.isAccessTokenRequest knows it by this
 * path; the grant (password, authorization_code, refresh_token) goes in the form.
 */
internal interface Auth5ServiceBase {

    @ZentarixPublicAccess
    @FormUrlEncoded
    @POST("/auth/oauth/token")
    fun requestToken(@FieldMap fields: Map<String, String>): NetworkCall<AccessToken>
}
