/*
 * Builds an AccessTokenHolder from a body whose token fields sit under "result". The absolute
 * expiry time is turned into a lifetime in seconds, measured from the device's current time. The
 * fields are then copied one by one into a RawAccessToken, with fixed text for fields this body
 * does not carry. A missing key or a wrong JSON type throws during parsing.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken
import java.lang.reflect.Type
import java.util.Date
import kotlin.math.roundToInt

class AccessTokenHolderDeserializer : JsonDeserializer<AccessTokenHolder> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AccessTokenHolder {
        val jsonObject = json.asJsonObject
        val result = jsonObject.getAsJsonObject("result")
        // "expires" is absolute epoch seconds, which may be fractional; it is scaled to
        // milliseconds to compare with Date.time.
        val expires = result.getAsJsonPrimitive("expires").asFloat * 1000f
        val now = Date()
        // Remaining lifetime is rounded to whole seconds; for example, an expiry 5400.4 s after
        // now gives 5400, and a past expiry gives zero or less.
        val seconds: Int = ((expires - now.time) / 1000f).roundToInt()
        // An already expired token falls back to a lifetime of one hour
        val (issuedAt, expiresIn) = now to (if (seconds <= 0) 3600 else seconds)
        // The scope array becomes one space-separated string; for example, ["read","write"] gives
        // "read write", and an empty array gives "".
        val scope = result.getAsJsonArray("scope").joinToString(separator = " ") { it.asString }
        val id = result.getAsJsonPrimitive("id").asString
        val refreshToken = result.getAsJsonPrimitive("refresh_token").asString
        val apiHost = result.getAsJsonPrimitive("api_host").asString
        val ownerType = result.getAsJsonPrimitive("owner_type").asString
        // owner_id arrives as a string, and toLong throws NumberFormatException if it is not an
        // integer.
        val ownerId = result.getAsJsonPrimitive("owner_id").asString.toLong()
        val hmacSecret = result.getAsJsonPrimitive("hmac_secret").asString
        // Arguments are positional, so this order must match RawAccessToken's constructor; the
        // literal strings fill slots not read from this body.
        val rawAccessToken = RawAccessToken(
            issuedAt,
            "cloned-token-type",
            id,
            expiresIn,
            refreshToken,
            apiHost,
            scope,
            ownerType,
            ownerId,
            "android",
            "cloned-version",
            hmacSecret
        )
        return AccessTokenHolder(AccessToken(rawAccessToken))
    }
}
