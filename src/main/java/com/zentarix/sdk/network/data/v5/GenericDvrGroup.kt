/*
 * Gson model holding just a group id under JSON key id.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class GenericDvrGroup(
    @SerializedName("id") val groupId: String
)
