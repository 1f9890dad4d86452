/*
 * Gson model for each entry of PermissionGrant's "parents" list, pairing a grant ID with an object
 * ID.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

open class PermissionGrantParent(
    /**
    Grant ID
     */
    @SerializedName("grant_id")
    val grantId: String,

    /**
    Object ID
     */
    @SerializedName("object_id")
    val objectId: String,
)
