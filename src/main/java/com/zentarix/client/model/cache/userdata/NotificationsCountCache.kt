package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.common.model.CameraEventType
import com.zentarix.client.model.cache.CacheBase
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One count per event type, stored under "notificationsCount_" followed by the type number, for
 * example "notificationsCount_3".
 */
class NotificationsCountCache(context: Context): CacheBase(context, "notificationsCount") {

    companion object {
        private const val PREF_NOTIFICATIONS_COUNT = "notificationsCount_"
    }

    /**
     * Provide the correct behavior in multithreading mode
     */
    private val locker = ReentrantLock()

    override fun clear() {
        locker.withLock {
            super.clear()
        }
    }

    /**
     * Get notification count for event type
     * @param eventType type of event
     */
    fun get(@CameraEventType eventType: Int): Int {
        return locker.withLock {
            preferences.getInt(PREF_NOTIFICATIONS_COUNT + eventType.toString(), 0)
        }
    }

    /**
     * Get notification count for ALL types
     */
    fun getAll(): Int {
        // Sums only the types listed in CameraEventType.ALL; a type missing from ALL is left out
        // even if stored.
        return locker.withLock {
            preferences.let { prefs ->
                CameraEventType.ALL.sumOf {
                    prefs.getInt(PREF_NOTIFICATIONS_COUNT + it.toString(), 0)
                }
            }
        }
    }

    /**
     * Set count of notification for event type
     * @param eventType type of event
     * @param count count of notifications
     */
    fun update(@CameraEventType eventType: Int, count: Int) {
        locker.withLock {
            with (preferences.edit()) {
                putInt(PREF_NOTIFICATIONS_COUNT + eventType.toString(), count)
                commit()
            }
        }
    }

}
