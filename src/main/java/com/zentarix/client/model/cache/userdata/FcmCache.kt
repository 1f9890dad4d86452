/*
 * Stores the FCM messaging token and the time of the latest notification in preferences, and
 * commits each write synchronously.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class FcmCache(context: Context) : CacheBase(context, "fcm") {

    companion object {
        private const val FCM_MESSAGING_TOKEN = "fcm_messaging_token"
        private const val LAST_NOTIFICATION_TIME = "last_notification_time"
    }

    fun setFcmToken(token: String?) {
        with (preferences.edit()) {
            // In SharedPreferences, putting a null token acts as removing the key, so getFcmToken
            // then returns null.
            putString(FCM_MESSAGING_TOKEN, token)
            commit()
        }
    }

    fun getFcmToken(): String? {
        return preferences.getString(FCM_MESSAGING_TOKEN, null)
    }

    fun updateLastNotificationtime() {
        with (preferences.edit()) {
            putLong(LAST_NOTIFICATION_TIME, System.currentTimeMillis())
            commit()
        }
    }

    /**
     * Returns the wall-clock milliseconds saved by updateLastNotificationtime, or 0 if it never
     * ran.
     */
    fun getLastNotificationtime(): Long {
        return preferences.getLong(LAST_NOTIFICATION_TIME, 0)
    }
}
