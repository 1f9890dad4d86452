/*
 * Gson deserializer for AccessToken that looks at the proceed_with_2fa flag before anything else.
 * If the flag is set, the body is parsed as TwoFactorAuthRequiredError and parsing stops there.
 * Otherwise the body is parsed as RawAccessToken and paired with the local time of parsing.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.error.TwoFactorAuthRequiredException
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken
import com.zentarix.sdk.network.data.v5.auth.TwoFactorAuthRequiredError
import java.lang.reflect.Type
import java.util.Date

/**
 * A response that asks for a second authentication factor is turned into [TwoFactorAuthRequiredException].
 */
class AccessTokenDeserializer : JsonDeserializer<AccessToken> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AccessToken {
        // A missing proceed_with_2fa key counts as false, so ordinary token bodies go straight to
        // the normal path.
        val proceedWith2fa = json.asJsonObject.get("proceed_with_2fa")?.asBoolean ?: false

        if (proceedWith2fa) {
            // The same JSON is parsed again as the error type, so the error gets the body's other
            // fields.
            val twoFactorAuthRequiredError = context.deserialize<TwoFactorAuthRequiredError>(
                json,
                TwoFactorAuthRequiredError::class.java
            )
            throw TwoFactorAuthRequiredException(twoFactorAuthRequiredError)
        }

        // The clock is read on the device at parse time, not taken from the response.
        val now = Date()
        val accessToken = context.deserialize<RawAccessToken>(json, RawAccessToken::class.java)

        return AccessToken(now, accessToken)
    }
}
