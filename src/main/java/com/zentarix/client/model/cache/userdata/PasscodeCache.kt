/*
 * Keeps a PIN and a biometric switch for each user, keyed by email: the PIN under the email itself
 * and the switch under biometricEnabled followed by the email. A null email reads as no PIN and
 * biometrics off.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class PasscodeCache(context: Context) : CacheBase(context, "passcode") {

    companion object {
        private const val KEY_BIOMETRIC_ENABLED = "biometricEnabled"
    }

    fun getPin(userEmail: String?): String? {
        return userEmail?.let {
            preferences.getString(it, null)
        }
    }

    fun setPin(userEmail: String, pin: String?) {
        with (preferences.edit()) {
            // Under SharedPreferences rules, a null pin removes the stored entry for that email.
            putString(userEmail, pin)
            commit()
        }
    }

    fun setBiometricEnabled(userEmail: String, value: Boolean) {
        with (preferences.edit()) {
            putBoolean(KEY_BIOMETRIC_ENABLED + userEmail, value)
            commit()
        }
    }

    fun isBiometricEnabled(userEmail: String?): Boolean {
        return userEmail?.let {
            return preferences.getBoolean(KEY_BIOMETRIC_ENABLED + it, false)
        } ?: false
    }

}
