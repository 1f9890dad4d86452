/*
 * Base for the caches below: each subclass names one private SharedPreferences file, fetched
 * through the application context on every access, with edits written by synchronous commit.
 */
package com.zentarix.client.model.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

abstract class CacheBase(
    context: Context,
    private val preferencesName: String
) {
    /**
     * Keeping only the application context avoids holding on to an Activity passed in.
     */
    private val applicationContext: Context = context.applicationContext

    open fun clear() {
        preferences.edit(commit = true) { clear() }
    }

    internal fun editPreferences(block: SharedPreferences.Editor.() -> Unit) {
        preferences.edit(commit = true, block)
    }

    internal val preferences: SharedPreferences
        get() = applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
}
