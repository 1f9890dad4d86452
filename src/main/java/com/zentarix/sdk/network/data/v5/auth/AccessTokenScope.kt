package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

/**
 * The answer of /access_tokens/{id}?op=GET; callers only check that the call succeeds.
 */
class AccessTokenScope(
    @SerializedName("id")
    val id: String?,
    @SerializedName("scope")
    val scope: List<String>?
)
