package activityutils

import android.app.Activity
import activity.awaitActivityReady as awaitReady

/** activity.awaitActivityReady, under the package some callers import it from. */
suspend fun awaitActivityReady(activity: Activity) = awaitReady(activity)
