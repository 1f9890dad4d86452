/*
 * Gson-parsed attachment token; the annotations map JSON keys such as expires_at, server and owner
 * onto differently named properties.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only status is declared nullable; every other field is typed non-null.
 */
data class AttachmentToken(
        @field:SerializedName("id") val id: String,
        @field:SerializedName("status") val status: AttachmentTokenStatus?,
        @field:SerializedName("expires_at") val expiresAt: Date,
        @field:SerializedName("server") val serverId: String,
        @field:SerializedName("owner") val ownerId: String,
        @field:SerializedName("text_template") val textTemplate: String
)
