/*
 * Wraps a RawAccessToken with a creation time taken on this device. From that time and the
 * lifetime it derives expiry, the full API host and the HMAC signer that requests use. It is
 * written and read through the SDK's shared gson, and the signer is left out of that JSON.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.zentarix.sdk.network.requestsigning.RequestSigner
import com.zentarix.sdk.network.requestsigning.hmacSha1
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import java.util.Date

/**
 * The token the SDK holds. Its creation time is the local time it was received, so the expiry
 * check reads the device clock only. Kept in the preferences as the JSON of toJson.
 */
class AccessToken(
    receivedAt: Date,
    rawAccessToken: RawAccessToken
) : RawAccessToken(rawAccessToken, createdAt = receivedAt) {

    /**
     * Keeps the raw token's creation time when it has one; otherwise the current time becomes the
     * time received.
     */
    constructor(rawAccessToken: RawAccessToken) : this(rawAccessToken.rawCreatedAt ?: Date(), rawAccessToken)

    /**
     * With no creation time this is the epoch, so isExpired is true unless the lifetime reaches
     * past now.
     */
    val createdAt: Date
        get() = rawCreatedAt ?: Date(0)

    /**
     * The host of the API v5 calls; a host without a scheme gets https.
     */
    val apiHost: String
        get() = if (rawApiHost.startsWith("http://") || rawApiHost.startsWith("https://")) rawApiHost else "https://$rawApiHost"

    /**
     * The device clock in milliseconds is compared with createdAt plus getExpiresIn(), so that sum
     * is taken as milliseconds.
     */
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= createdAt.time + getExpiresIn()

    /**
     * Check this before using requestSigner, which still builds when the secret is empty.
     */
    val canSignWithSecret: Boolean
        get() = !secret.isNullOrEmpty()

    /**
     * Built on first use, and not stored with the token.
     */
    @Transient
    private var signer: RequestSigner? = null

    /**
     * Created on first read and cached in signer, so later requests reuse one signer that
     * HMAC-SHA1s each hash with the secret.
     */
    val requestSigner: RequestSigner
        get() = signer ?: RequestSigner { hash -> hmacSha1(hash, secret.orEmpty()) }.also { signer = it }

    fun toJson(): String = ZentarixNetworkSdk.toJson(this)

    /**
     * Only the owner and the lifetime are printed, so token values stay out of logs.
     */
    override fun toString(): String = "AccessToken(owner=$ownerTag, createdAt=$createdAt, expiresIn=$expiresInSeconds)"

    companion object {
        /**
         * Goes through defaultGson, where AccessTokenDeserializer reads AccessToken; a null json
         * gives null.
         */
        @JvmStatic
        fun fromJson(json: String): AccessToken? = ZentarixNetworkSdk.fromJson(json, AccessToken::class.java)
    }
}
