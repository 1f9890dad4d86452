package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

/**
 * An account type a partner offers at sign-up.
 */
data class AccountType(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?
)
