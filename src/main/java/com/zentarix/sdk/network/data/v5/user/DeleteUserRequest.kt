package com.zentarix.sdk.network.data.v5.user

import com.google.gson.annotations.SerializedName

/** Body of the account deletion call: the account's password confirms that its owner asks for it. */
data class DeleteUserRequest(
    @SerializedName("password") val password: String,
)
