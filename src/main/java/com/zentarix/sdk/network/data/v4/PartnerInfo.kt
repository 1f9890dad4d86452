/*
 * Partner details that Gson maps from the keys web, account_types and 2fa_login_url, where each
 * may be null.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

data class PartnerInfo(
    @SerializedName("web") val webUrl: String?,
    @SerializedName("account_types") val accountTypes: List<AccountType>?,
    @SerializedName("2fa_login_url") val tfaLoginUrl: String?
)
