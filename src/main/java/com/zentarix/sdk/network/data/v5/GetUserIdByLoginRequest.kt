/*
 * Gson body that sends one non-null login under the "login" key.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class GetUserIdByLoginRequest(
    @SerializedName("login") val login: String
)
