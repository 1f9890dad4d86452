/*
 * Holds a sign-up body that Gson writes with snake_case keys where annotated, while login,
 * password and language keep their property names. Only login, password and partnerId are
 * non-nullable, signInAfterSignUp goes out under the sign_in key, and marketingData is a free-form
 * map.
 */
package com.zentarix.sdk.network.data.v5.auth

import com.google.gson.annotations.SerializedName

internal data class SignUpRequest(
    val login: String,
    val password: String,
    val language: String?,
    @SerializedName("account_type")
    val accountType: String?,
    @SerializedName("client_id")
    val clientId: String?,
    @SerializedName("partner_id")
    val partnerId: String,
    @SerializedName("device_type")
    val deviceType: String?,
    @SerializedName("device_name")
    val deviceName: String?,
    @SerializedName("device_instance_id")
    val deviceInstanceId: String?,
    @SerializedName("sign_in")
    val signInAfterSignUp: Boolean?,
    @SerializedName("client_type")
    val clientType: String?,
    @SerializedName("client_version")
    val clientVersion: String?,
    @SerializedName("marketing_data")
    val marketingData: Map<String, Any>?
)
