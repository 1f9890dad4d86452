/*
 * Records whether the sounds migration has run; isSoundsMigrated reads false until
 * markSoundsMigrated commits true.
 */
package com.zentarix.client.model.cache.application

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class MigrationCacheCache(context: Context) : CacheBase(context, "migration_to_26") {

    fun isSoundsMigrated(): Boolean = preferences.getBoolean(SOUNDS_MIGRATED, false)

    fun markSoundsMigrated() = editPreferences {
        putBoolean(SOUNDS_MIGRATED, true)
    }

    companion object {
        private const val SOUNDS_MIGRATED = "sounds_migrated"
    }
}
