/*
 * Records whether the user-ever-logged-in migration has run, as one committed boolean that reads
 * false until setUserEverLoggedInMigrationMade stores a value.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class MigrationsCache(context: Context) : CacheBase(context, "migrations") {

    companion object {
        private const val USER_EVER_LOGGED_IN_MIGRATION = "user_ever_logged_in_migration"
    }

    fun setUserEverLoggedInMigrationMade(value: Boolean) {
        with (preferences.edit()) {
            putBoolean(USER_EVER_LOGGED_IN_MIGRATION, value)
            commit()
        }
    }

    /**
     * The false default means that, with nothing stored, the migration counts as not yet made.
     */
    fun wasUserEverLoggedInMigrationMade() = preferences.getBoolean(USER_EVER_LOGGED_IN_MIGRATION, false)

}
