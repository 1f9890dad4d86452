package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

/**
 * Кеш в локальном SharedPreferences для хранения учетных данных пользователя и вспомогательной информации
 * о до- и после-логиновом использовании приложения.
 * Данный кеш не имеет собственного потокобезопасного интерфейса, поэтому к нему можно напрямую обращаться только
 * с соблюдением единого потока или очереди
 **/
class CredentialsCache(context: Context) : CacheBase(context, "ui.LoginController") {

    /**
     * Only the password is removed. The login and the last usage record survive clear().
     */
    override fun clear() =
        preferences.edit(commit = true) {
            remove(PREF_PASSWORD)
        }

    /**
     * Время последнего использования приложения, сохранённое для текущего логина и указанного [appId].
     **/
    fun getLastAppUsageTime(appId: String, userName: String?): Long? =
        if (userName != preferences.getString(PREF_LOGIN, ""))
            null
        else {
            // Stored as "<time>::<appId>", e.g. "12345::app". An appId containing "::" splits into
            // more than two parts and reads as null.
            val record = preferences.getString(LAST_USAGE_TIME, "")?.split("::")?.let { if (it.size == 2) it else null }
            record?.let { (time, storedAppId) ->
                try {
                    // A different appId or a non-numeric time part gives null.
                    time.toLong().takeIf { appId == storedAppId }
                } catch (castIgnoredException: Exception) {
                    null
                }
            }
        }

    fun getLogin(): String? = preferences.getString(PREF_LOGIN, null)

    /**
     * Сохраняет время последнего использования приложения вместе с [appId], если [userName] совпадает
     * с сохранённым логином.
     **/
    fun putLastAppUsageTime(appId: String, userName: String?, time: Long?) =
        preferences.edit(commit = true) {
            // The same login check applies as in getLastAppUsageTime. On a mismatch nothing is
            // written, not even the password removal.
            if (userName == preferences.getString(PREF_LOGIN, "")) {
                remove(PREF_PASSWORD)
                if (time == null)
                    remove(LAST_USAGE_TIME)
                else
                    putString(LAST_USAGE_TIME, "%d::%s".format(time, appId))
            }
        }

    fun setLogin(login: String?) =
        preferences.edit(commit = true) {
            if (login == null) remove(PREF_LOGIN) else putString(PREF_LOGIN, login)
            // The password is dropped whenever the login is set or cleared.
            remove(PREF_PASSWORD)
        }

    companion object {
        /** Логин пользователя */
        private const val PREF_LOGIN = "login"
        /** Пароль пользователя */
        private const val PREF_PASSWORD = "password"

        private const val LAST_USAGE_TIME = "LAST_USAGE_TIME"
    }
}
