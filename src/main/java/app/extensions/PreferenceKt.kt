/*
 * Throws IllegalArgumentException, instead of returning null, when no preference has the key.
 */
package app.extensions

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

fun <T : Preference> PreferenceFragmentCompat.requirePreference(key: String): T =
    findPreference(key) ?: throw IllegalArgumentException("No Preference could be found with key $key.")
