/*
 * Request body whose only flag is serialized under the JSON key complete.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class DeleteUserRequest(
    @SerializedName("complete") val isCompletely: Boolean
)
