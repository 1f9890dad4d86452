package app.crashlytics

import app.core.AppComponent
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The receiver is unused; this always returns the process-wide Crashlytics instance.
 */
fun AppComponent.getCrashlytics(): FirebaseCrashlytics {
    return FirebaseCrashlytics.getInstance()
}
