package com.zentarix.sdk.network.data.v5.auth

import b6.c_2
import java.util.Date
import time.seconds

/**
 * Shared with the annotation on secret below, so the key string is written once.
 */
const val ACCESS_TOKEN_SECRET_KEY = "hmac_secret"

/**
 * Open, and satisfies OwnerTrait through the ownerType and ownerId overrides.
 */
open class RawAccessToken(
    @c_2("created_at")
    val rawCreatedAt: Date?,
    @c_2("token_type")
    val tokenType: String,
    @c_2("access_token")
    val id: String,
    @c_2("expires_in")
    val expiresInSeconds: Int,
    @c_2("refresh_token")
    val refreshToken: String?,
    @c_2("api_host")
    val rawApiHost: String,
    @c_2("scope")
    val scope: String,
    @c_2("owner_type")
    override val ownerType: String,
    @c_2("owner_id")
    override val ownerId: Long,
    @c_2("client_type")
    val clientType: String,
    @c_2("client_version")
    val clientVersion: String,
    @c_2(ACCESS_TOKEN_SECRET_KEY)
    val secret: String?
) : OwnerTrait {

    /**
     * Goes through the seconds extension, so the Long it returns may differ from expiresInSeconds.
     */
    fun getExpiresIn(): Long = expiresInSeconds.seconds

    companion object {
        /**
         * Same string as the key on id.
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
