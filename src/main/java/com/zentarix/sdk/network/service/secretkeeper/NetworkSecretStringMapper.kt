package com.zentarix.sdk.network.service.secretkeeper

import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.utils.valuemapper.HttpQueryValueMapper
import com.zentarix.sdk.network.utils.valuemapper.JsonStringValueMapper
import com.zentarix.sdk.network.utils.valuemapper.NamedStringMapper
import com.zentarix.sdk.network.utils.valuemapper.PlainStringMapper
import com.zentarix.sdk.network.utils.valuemapper.SequentialStringMapper
import com.zentarix.sdk.network.utils.valuemapper.FixedLengthMask
import com.zentarix.sdk.network.utils.valuemapper.HashMask
import secret.SecretKeeper

/**
 * Masks the password, the access token, the refresh token and the HMAC secret in strings passed to [map].
 *
 * An access token that is already known can be passed to the constructor; later tokens are
 * registered with [onNewAccessToken].
 */
class NetworkSecretStringMapper(
    accessToken: AccessToken?,
    maskChar: Char = '*',
    private val mapper: SequentialStringMapper = SequentialStringMapper(),
) : SecretKeeper {

    /**
     * hashMask must be declared above the init block: onNewAccessToken, called from init, reads
     * it, and a property declared later would still be null there.
     */
    internal val hashMask = HashMask(6, maskChar)

    init {
        // The password gets its own mask instance. The token and HMAC entries all share hashMask.
        val secretMask = FixedLengthMask(maskChar, 4)
        // Runs before the fixed entries are added. The "-plain" keys never collide with them, so
        // this order does not change which mask wins.
        accessToken?.let(::onNewAccessToken)
        mapper.withEntries {
            put(PASSWORD_KEY, HttpQueryValueMapper(PASSWORD_KEY, secretMask))
            put(ACCESS_TOKEN_KEY, JsonStringValueMapper(ACCESS_TOKEN_KEY, hashMask))
            put(REFRESH_TOKEN_KEY, JsonStringValueMapper(REFRESH_TOKEN_KEY, hashMask))
            // The literal "hmac_secret" is also used to build the "hmac_secret-plain" key in
            // onNewAccessToken; both must change together.
            put("hmac_secret", JsonStringValueMapper("hmac_secret", hashMask))
        }
    }

    override fun map(src: String): String = mapper.map(src)

    /**
     * Returns a copy of [dict] in which the values under keys registered in this mapper
     * are replaced by the result of the matching value mapper.
     */
    fun mapDictValues(dict: Map<String, *>): Map<String, Any?> = mapper.withEntries {
        // A key is kept only when its entry is a NamedStringMapper and dict holds a non-null value
        // there. Any value is masked through toString(), so a number comes back as a masked
        // String.
        val substitutes = mapNotNull { (key, entry) ->
            val valueHash = (entry as? NamedStringMapper)?.valueMapper
            val value = dict[key]?.toString()
            if (valueHash == null || value == null) return@mapNotNull null
            key to valueHash.map(value)
        }
        // Substitutes override matching keys. Keys the mapper doesn't know pass through unchanged,
        // and dict itself is not modified.
        dict + substitutes
    }

    /**
     * Registers masks for the plain values of the given access token.
     */
    fun onNewAccessToken(accessToken: AccessToken) {
        // The keys are fixed, so each new token replaces the plain masks of the previous one.
        mapper.withEntries {
            // The same token id is registered under three names, e.g. "access_token-plain",
            // "sessionId-plain" and "session-plain".
            ALL_ACCESS_TOKEN_KEYS.forEach { name ->
                put("$name-plain", PlainStringMapper(accessToken.id, hashMask))
            }
            // With a null refresh token nothing is put, so a mask registered from an earlier token
            // stays in place.
            accessToken.refreshToken?.let { refreshToken ->
                put("$REFRESH_TOKEN_KEY-plain", PlainStringMapper(refreshToken, hashMask))
            }
            accessToken.secret?.let { secret ->
                put("hmac_secret-plain", PlainStringMapper(secret, hashMask))
            }
        }
    }

    companion object {
        const val PASSWORD_KEY = "password"
        const val ACCESS_TOKEN_KEY = "access_token"
        const val REFRESH_TOKEN_KEY = "refresh_token"
        const val API5_ACCESS_TOKEN_KEY = "access_token"

        /**
         * "sessionId" and "session" match the query parameters Api4RequestInterceptor adds the
         * token id under.
         */
        val ALL_ACCESS_TOKEN_KEYS = listOf(ACCESS_TOKEN_KEY, "sessionId", "session")
    }
}
