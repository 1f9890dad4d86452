package com.zentarix.sdk.network.data.v5.auth

import b6.c_2

/**
 * Only login, password and partnerId are non-null. Login, password and language carry no key
 * annotation, unlike every other field.
 */
internal data class SignUpRequest(
    val login: String,
    val password: String,
    val language: String?,
    @c_2("account_type")
    val accountType: String?,
    @c_2("client_id")
    val clientId: String?,
    @c_2("partner_id")
    val partnerId: String,
    @c_2("device_type")
    val deviceType: String?,
    @c_2("device_name")
    val deviceName: String?,
    @c_2("device_instance_id")
    val deviceInstanceId: String?,
    @c_2("sign_in")
    val signInAfterSignUp: Boolean?,
    @c_2("client_type")
    val clientType: String?,
    @c_2("client_version")
    val clientVersion: String?,
    @c_2("marketing_data")
    val marketingData: Map<String, Any>?
)
