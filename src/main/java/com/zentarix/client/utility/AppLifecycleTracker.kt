/*
 * Derives an app-wide state from activity lifecycle callbacks by counting starts against stops and
 * creates against destroys, and publishes it to the mutable lifecycle repository. The state is
 * CREATED at construction. It becomes IN_FOREGROUND when an activity starts while none were
 * started, IN_BACKGROUND once every started activity has stopped, and DESTORYING once every
 * created activity is destroyed.
 */
package com.zentarix.client.utility

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zentarix.client.common.AppState2
import com.zentarix.client.model.data.MutableAppLifeCycleRepository

class AppLifecycleTracker(
    private val lifecycleRepository: MutableAppLifeCycleRepository
) : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0
    private var stoppedCount = 0

    private var createdCount = 0
    private var destroyedCount = 0

    init {
        lifecycleRepository.setAppState(AppState2.CREATED)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ++createdCount
    }

    override fun onActivityStarted(activity: Activity) {
        ++startedCount
        // True only on the step from zero started activities to one, e.g. with 2 stops, the third
        // start.
        if (stoppedCount == startedCount - 1) {
            lifecycleRepository.setAppState(AppState2.IN_FOREGROUND)
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        ++stoppedCount
        if (startedCount == stoppedCount) {
            lifecycleRepository.setAppState(AppState2.IN_BACKGROUND)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ++destroyedCount
        if (createdCount == destroyedCount) {
            lifecycleRepository.setAppState(AppState2.DESTORYING)
        }
    }
}
