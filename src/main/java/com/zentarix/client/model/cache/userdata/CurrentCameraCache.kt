/*
 * Persists a single CameraContext as JSON under one preferences key and reads it back, using
 * ZentarixNetworkSdk in both directions so get parses the format that update writes. clear drops
 * only that key, and each write uses commit, which blocks until the value is stored.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class CurrentCameraCache(context: Context) : CacheBase(context, "appData") {

    companion object {
        private const val PREF_NAME = "CameraContext"
    }

    override fun clear() {
        with(preferences.edit()) {
            remove(PREF_NAME)
            commit()
        }
    }

    fun get(): CameraContext? {
        val data = preferences.getString(PREF_NAME, null)
        // A missing or blank entry yields null without calling the parser.
        if (data.isNullOrBlank()) {
            return null
        }
        return ZentarixNetworkSdk.fromJson(data, CameraContext::class.java)
    }

    fun update(cameraContext: CameraContext) {
        with (preferences.edit()) {
            putString(PREF_NAME, ZentarixNetworkSdk.toJson(cameraContext))
            commit()
        }
    }

}
