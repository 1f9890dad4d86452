/*
 * Failure reporting for a screen takes two separate calls. report writes the message, prefixed by
 * the source name, to the error log and records it as a failed critical event carrying the same
 * message and source. show only displays a generic long toast and does not use the message.
 */
package com.zentarix.client.ui

import analytics.AppEvent
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent
import android.content.Context
import android.widget.Toast
import com.extcam.cameraviewer.R
import logging.Logger

/** Reports a failure of a screen (named by [source]) to the log and the critical events, and shows it to the user. */
class ErrorReporter(
    private val source: String,
    private val logger: Logger,
    private val criticalEvents: CriticalEventLogger,
) {
    fun report(message: String?) {
        logger.error("$source: $message")
        criticalEvents.logEvent(CriticalFuncEvent(AppEvent.CAMERA_CONNECTION_ETHERNET, false, message, source))
    }

    fun show(context: Context) {
        Toast.makeText(context, R.string.errTitleUnknownError, Toast.LENGTH_LONG).show()
    }
}
