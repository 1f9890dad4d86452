/*
 * Gson maps the v4 API error body onto this type, with code_alias read as code and code read as
 * codeNumber. isAuthError is true when the alias is BAD_SESSION or the number is 10002.
 */
package com.zentarix.sdk.network.service.v4

import com.google.gson.annotations.SerializedName

import com.google.gson.JsonObject
import com.zentarix.sdk.network.data.common.ApiBaseError

internal data class Api4Error(
    @SerializedName("message") override val message: String?,
    @SerializedName("code_alias") override val code: String,
    @SerializedName("code") val codeNumber: Int,
    @SerializedName("details") val details: JsonObject
) : ApiBaseError() {

    override val isAuthError: Boolean
        get() = code == "BAD_SESSION" || codeNumber == 10002

}
