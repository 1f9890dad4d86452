/*
 * Persists the whole server list, with each server's cameras, as one Gson JSON string under a
 * single key, and logs server count, camera count and JSON length on each read and write. get
 * returns an empty list when nothing is stored or parsing fails; update replaces the stored list
 * entirely.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CamerasRosterCache(context: Context) : CacheBase(context, "appData"), KoinComponent {

    private val log: Logger by inject()

    /**
     * Removes only the roster key from this file.
     */
    override fun clear() =
        preferences.edit(commit = true) {
            remove(PREF_ROSTER)
        }

    fun get(): List<Server> {
        // The empty default makes Gson return null, which the elvis below turns into an empty
        // list.
        val rosterJson = preferences.getString(PREF_ROSTER, "")!!
        val rosterList: List<Server> =
            try {
                // The TypeToken keeps the generic List<Server> type that erasure would otherwise
                // lose, so Gson builds Server elements.
                ZentarixNetworkSdk.defaultGson.fromJson<List<Server>>(
                    rosterJson,
                    object : TypeToken<List<Server>>() {}.type,
                ) ?: listOf()
            } catch (castException: Exception) {
                listOf()
            }
        val camerasCount = rosterList.sumBy { it.cameras.size }
        log.debug("NSEE hunt - cache read: ${rosterList.size} servers, $camerasCount cameras <- ${rosterJson.length} bytes")
        return rosterList
    }

    fun update(list: List<Server>) =
        preferences.edit(commit = true) {
            val rosterJson = ZentarixNetworkSdk.toJson(list)
            val camerasCount = list.sumBy { it.cameras.size }
            log.debug("NSEE hunt - cache write ${list.size} servers, $camerasCount cameras -> ${rosterJson.length} bytes")
            putString(PREF_ROSTER, rosterJson)
        }

    companion object {
        private const val PREF_ROSTER = "roster"
    }
}
