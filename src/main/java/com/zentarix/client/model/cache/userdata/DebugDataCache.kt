/*
 * Keeps debug switches in preferences: a banner flag, a random-UID flag, a token refresh value in
 * milliseconds and an events preview config stored as Gson JSON. Each setter commits
 * synchronously. Reads fall back to false, -1 or null when a key was never written.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import app.preview.EventPreviewParams
import com.google.gson.Gson
import com.zentarix.client.model.cache.CacheBase

class DebugDataCache(context: Context): CacheBase(context, "DEBUG_DATA") {

    companion object {
        private const val RANDOM_UID = "RANDOM_UID"
        private const val TOKEN_REFRESH = "TOKEN_REFRESH"
        private const val EVENTS_ANIMATION = "EVENTS_ANIMATION"
        private const val DEBUG_EMAIL_BANNER_MESSAGE = "DEBUG_EMAIL_BANNER_MESSAGE"
    }

    /**
     * Only the events config and the token refresh value are removed, so the banner and random-UID
     * flags survive a clear.
     */
    override fun clear() {
        with (preferences.edit()) {
            remove(EVENTS_ANIMATION)
            remove(TOKEN_REFRESH)
            commit()
        }
    }

    var debugEmailBanner: Boolean
        get() {
            return preferences.getBoolean(DEBUG_EMAIL_BANNER_MESSAGE, false)
        }
        set(value) {
            with(preferences.edit()) {
                putBoolean(DEBUG_EMAIL_BANNER_MESSAGE, value)
                commit()
            }
        }

    fun getIsUidRandom(): Boolean = preferences.getBoolean(RANDOM_UID, false)

    fun setRandomUid(value: Boolean) {
        with (preferences.edit()) {
            putBoolean(RANDOM_UID, value)
            commit()
        }
    }

    /**
     * Reads -1 when no value was ever stored, so callers can tell an unset value from a stored
     * one.
     */
    var tokenRefreshMillis: Long
        get() = preferences.getLong(TOKEN_REFRESH, -1)
        set(value) {
            with (preferences.edit()) {
                putLong(TOKEN_REFRESH, value)
                commit()
            }
        }

    fun eventsConfig(): EventPreviewParams? {
        // Returns null when the key is absent; otherwise Gson rebuilds the object from the JSON
        // that updateEventsConfig wrote.
        return preferences.getString(EVENTS_ANIMATION, null)?.let {
            Gson().fromJson(it, EventPreviewParams::class.java)
        }
    }

    fun updateEventsConfig(config: EventPreviewParams?) {
        with(preferences.edit()) {
            if (config == null) {
                clear()
            } else {
                putString(EVENTS_ANIMATION, Gson().toJson(config))
            }
            commit()
        }
    }

}
