/*
 * Suspends through the lifecycle's withResumed with an empty block; an activity that is not a
 * LifecycleOwner makes the safe-call chain yield null, so the call returns at once without
 * waiting.
 */
package activity

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed

/**
 * Suspends until the activity is resumed, that is past its own setup and past any screen it
 * starts on resuming (the passcode lock), so that work like navigation runs against a ready
 * activity. Returns at once for an activity that is already resumed.
 */
suspend fun awaitActivityReady(activity: Activity) {
    (activity as? LifecycleOwner)?.lifecycle?.withResumed {}
}

/**
 * Without this JVM name the extension would compile to the same static signature as the function
 * above, and the two would clash.
 */
@JvmName("awaitReady")
suspend fun Activity.awaitActivityReady() = awaitActivityReady(this)
