package com.zentarix.sdk.network.data.v4

import b6.c_2

/**
 * Every field is nullable, so a partner may omit any of them.
 */
data class PartnerInfo(
    @c_2("web") val webUrl: String?,
    @c_2("account_types") val accountTypes: List<AccountType>?,
    @c_2("2fa_login_url") val tfaLoginUrl: String?
)
