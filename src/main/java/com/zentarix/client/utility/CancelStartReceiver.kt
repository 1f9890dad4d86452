/*
 * Receiver that logs and runs the finish callback from FinishReceiver whenever the
 * cancel-start-screen broadcast arrives, once handle has registered it on the given context.
 */
package com.zentarix.client.utility

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.livedata.FinishReceiver
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class CancelStartReceiver(onFinish: () -> Unit) : FinishReceiver(onFinish), KoinComponent {

    private val logger: Logger by inject()

    override fun handle(context: Context) {
        context.registerReceiver(this, IntentFilter("com.extcam.cameraviewer.CANCEL_START_SCREEN_ACTION"))
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is ignored, so the callback fires only for real deliveries.
        if (intent != null) {
            logger.log("finish - Streambox started, cancelling start activity...")
            onFinish()
        }
    }
}
