/*
 * Keeps a weak activity reference and returns the activity only while it is reachable and not
 * finishing.
 */
package com.zentarix.client.utility.kt

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

class WeakActivityHolder<out A>(activity: A) where A : AppCompatActivity {
    private val activityRef = WeakReference(activity)

    fun getActivity(): A? =
        activityRef.get()?.takeUnless { it.isFinishing }
}
