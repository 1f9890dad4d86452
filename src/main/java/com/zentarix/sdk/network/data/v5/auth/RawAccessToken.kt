/*
 * Models an access token as Gson reads it from JSON, with each property bound to its snake_case
 * key. The secondary constructor makes a copy that replaces only the creation time, id, refresh
 * token or lifetime and carries every other field over unchanged, owner and secret included.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName
import java.util.Date
import time.seconds

/**
 * Also used as the SerializedName key for secret, so changing it changes which JSON field fills
 * that property.
 */
const val ACCESS_TOKEN_SECRET_KEY = "hmac_secret"

/**
 * Left open for subclassing; ownerType and ownerId fulfil OwnerTrait, and the creation time,
 * refresh token and secret are the nullable fields.
 */
open class RawAccessToken(
    @SerializedName("created_at")
    val rawCreatedAt: Date?,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("access_token")
    val id: String,
    @SerializedName("expires_in")
    val expiresInSeconds: Int,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("api_host")
    val rawApiHost: String,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("owner_type")
    override val ownerType: String,
    @SerializedName("owner_id")
    override val ownerId: Long,
    @SerializedName("client_type")
    val clientType: String,
    @SerializedName("client_version")
    val clientVersion: String,
    @SerializedName(ACCESS_TOKEN_SECRET_KEY)
    val secret: String?
) : OwnerTrait {

    /**
     * Passes the wire value through the imported seconds extension and returns the result as a
     * Long, while expiresInSeconds keeps the raw count.
     */
    fun getExpiresIn(): Long = expiresInSeconds.seconds

    companion object {
        /**
         * Same text as the JSON key mapped to id.
         */
        const val ACCESS_TOKEN_PARAM = "access_token"
    }

    // Copies the token, replacing only the given values
    @JvmOverloads
    constructor(
        rawAccessToken: RawAccessToken,
        createdAt: Date? = rawAccessToken.rawCreatedAt,
        id: String = rawAccessToken.id,
        refreshToken: String? = rawAccessToken.refreshToken,
        expiresInSeconds: Int = rawAccessToken.expiresInSeconds
    ) : this(
        createdAt,
        rawAccessToken.tokenType,
        id,
        expiresInSeconds,
        refreshToken,
        rawAccessToken.rawApiHost,
        rawAccessToken.scope,
        rawAccessToken.ownerType,
        rawAccessToken.ownerId,
        rawAccessToken.clientType,
        rawAccessToken.clientVersion,
        rawAccessToken.secret
    )
}
