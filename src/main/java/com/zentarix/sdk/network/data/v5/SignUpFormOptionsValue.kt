/*
 * One sign-up form option: its value plus localized names under l_name.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class SignUpFormOptionsValue(
    val value: String,
    @SerializedName("l_name") val localizedName: Map<String, String>
    )
