/*
 * Gson-mapped token value with its expiry time, read from JSON fields.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName
import java.util.Date

data class AttachmentToken(
    @SerializedName("token")
    val id: String,
    @SerializedName("expires_at")
    val expiresAt: Date
)
