/*
 * Passes each formatted entry, with no throwable, to one Timber.DebugTree shared by all instances.
 * The tree is called directly rather than through Timber's planted trees, so nothing needs to be
 * planted.
 */
package com.zentarix.sdk.logger

import timber.log.Timber

/**
 * Вывод событий в timber.
 */
internal class TimberLogger(private val logFormatter: StackTraceFormatter) : LogPrinter {

    companion object {
        private val timberLogger = object : Timber.DebugTree() {
            // открывает доступ к protected log()
            public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                super.log(priority, tag, message, t)
            }
        }
    }

    override fun print(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        timberLogger.log(priority, tag, logFormatter.format(message, callStack), null)
    }
}
