/*
 * Adds a Firebase extension that returns the default FirebaseCrashlytics instance.
 */
package app.crashlytics

import com.google.firebase.ktx.Firebase
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun Firebase.getCrashlytics(): FirebaseCrashlytics {
    return FirebaseCrashlytics.getInstance()
}
