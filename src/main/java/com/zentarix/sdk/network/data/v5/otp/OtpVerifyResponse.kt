/*
 * Maps a JSON reply holding owner, client, host and token fields onto properties through Gson's
 * @SerializedName keys, and repackages those fields into an AccessToken built from a
 * RawAccessToken.
 */
package com.zentarix.sdk.network.data.v5.otp

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken

/**
 * Every field is non-null in Kotlin, but Gson fills them reflectively, so a key absent from the
 * JSON can still leave a field null.
 */
data class OtpVerifyResponse(
    @SerializedName("owner_type") val ownerType: String,
    @SerializedName("owner_id") val ownerId: Long,
    @SerializedName("hmac_secret") val hmacSecret: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("client_type") val clientType: String,
    @SerializedName("client_version") val clientVersion: String,
    @SerializedName("api_host") val apiHost: String,
    @SerializedName("api4_host") val api4Host: String,
    @SerializedName("api5_host") val api5Host: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_in") val expiresIn: Int,
    @SerializedName("change_password") val changPassword: Boolean,
) {

    fun asAccessToken(): AccessToken {
        // Arguments are positional, so their order must match RawAccessToken's constructor;
        // api4Host, api5Host and changPassword are not passed.
        return AccessToken(
            RawAccessToken(
                null,
                tokenType,
                accessToken,
                expiresIn,
                refreshToken,
                apiHost,
                scope,
                ownerType,
                ownerId,
                clientType,
                clientVersion,
                hmacSecret,
            )
        )
    }
}
