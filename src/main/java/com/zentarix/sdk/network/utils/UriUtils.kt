/*
 * Returns a copy of the Uri with the token added as access_token.
 */
@file:JvmName("UriUtils")

package com.zentarix.sdk.network.utils

import android.net.Uri

fun Uri.appendToken(token: String): Uri =
    buildUpon()
        .appendQueryParameter("access_token", token)
        .build()
