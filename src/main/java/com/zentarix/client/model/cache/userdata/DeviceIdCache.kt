/*
 * Supplies a stable device id: the first call to getOrGenerateDeviceId creates a random UUID
 * string and commits it, and later calls return the stored value.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase
import java.util.UUID

class DeviceIdCache(context: Context) : CacheBase(context, "device") {
    companion object {
        private const val UNIQUE_ID = "unique_id"
    }

    private fun generateId(): String {
        val id = UUID.randomUUID().toString()

        with(preferences.edit()) {
            putString(UNIQUE_ID, id)
            commit()
        }

        return id
    }

    fun getOrGenerateDeviceId(): String {
        return preferences.getString(UNIQUE_ID, null) ?: generateId()
    }
}
