/*
 * Defines the common shape of API error bodies and, in fromJson, decides which concrete error
 * class a raw JSON body becomes, reading it with the SDK's shared Gson instance.
 */
package com.zentarix.sdk.network.data.common

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zentarix.sdk.network.data.v5.Api5Error
import com.zentarix.sdk.network.data.v5.auth.Api5AuthError
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v4.Api4Error

/**
 * An error body of either API. A v4 body has a numeric "code" and a "code_alias"; a v5 body has a
 * string "code", and the token endpoint adds a "reason".
 */
abstract class ApiBaseError {

    abstract val code: String

    abstract val message: String?

    abstract val isAuthError: Boolean

    companion object {
        /**
         * A JSON element that isn't an object, such as an array or a string, becomes an UNKNOWN
         * Api5Error holding its text.
         */
        internal fun fromJson(json: JsonElement): ApiBaseError {
            val gson = ZentarixNetworkSdk.defaultGson
            // A v4 envelope {"success":false,"response":{...}} carries the error in "response"
            val body = (json as? JsonObject)?.let { it.getAsJsonObject("response") ?: it }
                ?: return Api5Error("UNKNOWN", json.toString())
            val code = body.get("code")
            // Checks run in order, so v4 wins first: {"code":10004} reads as Api4Error even with a
            // reason, while a string code goes to Api5AuthError when a reason is present and to
            // Api5Error when not.
            return when {
                body.has("code_alias") || (code is JsonPrimitive && code.isNumber) ->
                    gson.fromJson(body, Api4Error::class.java)
                body.has("reason") -> gson.fromJson(body, Api5AuthError::class.java)
                code is JsonPrimitive -> gson.fromJson(body, Api5Error::class.java)
                else -> Api5Error("UNKNOWN", body.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: body.toString())
            }
        }
    }
}
