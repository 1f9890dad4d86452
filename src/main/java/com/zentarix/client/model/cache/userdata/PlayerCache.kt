/*
 * Remembers whether the PTZ help has been shown, as one committed boolean that get reads as false
 * until update writes a value.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class PlayerCache(context: Context) : CacheBase(context, "player") {

    companion object {
        private const val PTZ_HELP_SHOWED = "ptz_help_showed"
    }

    fun get(): Boolean {
        return preferences.getBoolean(PTZ_HELP_SHOWED,false)
    }

    fun update(isShowed: Boolean) {
        with (preferences.edit()) {
            putBoolean(PTZ_HELP_SHOWED, isShowed)
            commit()
        }
    }

}
