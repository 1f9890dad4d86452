/*
 * Stores the access token as JSON under one key; get parses it with AccessToken.fromJson and
 * returns null when nothing is stored.
 */
package com.zentarix.client.model.cache.userdata

import android.annotation.SuppressLint
import android.content.Context
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.data.v5.auth.AccessToken

class AccessTokenCache(context: Context) : CacheBase(context, "PREFSES") {

    /** Возвращает [AccessToken] или null, если токен отсутствует */
    fun get(): AccessToken? = preferences.getString(ACCESS_TOKEN_KEY, null)?.let { AccessToken.fromJson(it) }

    @SuppressLint("ApplySharedPref")
    internal fun set(accessToken: AccessToken?) {
        preferences.edit().apply {
            // A null value removes the key, as SharedPreferences.Editor.putString defines, so
            // set(null) clears the token.
            putString(ACCESS_TOKEN_KEY, accessToken?.toJson())
            commit()
        }
    }

    companion object {

        private const val ACCESS_TOKEN_KEY = "ACCESS_TOKEN"
    }
}
