/*
 * Finishes the activity it was built with when any broadcast with an intent arrives, logging once
 * first. It holds that activity weakly, so a registered receiver does not keep it alive.
 */
package com.zentarix.client.ui.tutorial

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference

internal class CancelStartScreenReceiver(activity: Activity) : BroadcastReceiver(), KoinComponent {
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    private val logger: Logger by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val activity = activityRef.get()
            // Skips activities that were collected or are already finishing, so finish is not
            // requested twice.
            if (activity != null && !activity.isFinishing) {
                logger.log("Viewbox started")

                activityRef.get()?.finish()
            }
        }
    }
}
