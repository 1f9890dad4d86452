/*
 * The kinds of login identifier, which Gson reads and writes as lowercase names.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

enum class LoginType(val value: String) {
    @SerializedName("email")
    EMAIL("email"),
    @SerializedName("phone")
    PHONE("phone")
}
