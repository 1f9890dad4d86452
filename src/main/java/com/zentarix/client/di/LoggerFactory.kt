/*
 * Koin definition that initializes SdkLogger and returns it as the app's Logger. It reads the
 * debug toggle and the log folder from named dependencies and sizes the log limits from the
 * toggle. It then puts its own crash handler in front of the main thread's existing one. After
 * that, it flushes the logs whenever the app state becomes IN_BACKGROUND.
 */
package com.zentarix.client.di

import android.os.Looper
import android.util.Log
import app.device.PropertyHolder
import com.zentarix.client.common.AppState2 as AppState
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.Toggleable
import com.zentarix.sdk.logger.LogFileWriterOptions
import com.zentarix.sdk.logger.LoggerConfig
import com.zentarix.sdk.logger.SdkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import java.io.File

internal object LoggerFactory : Function2<Scope, ParametersHolder, Logger> {

    /**
     * Prints the cause, logs and flushes the error, then waits 300 ms. The finally block then
     * passes the crash to the previous handler, or kills the process if there was none, even when
     * the logging steps throw.
     */
    private fun handleUncaughtException(
        handler: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        e: Throwable
    ) {
        try {
            e.cause?.printStackTrace()
            SdkLogger.error(e)
            SdkLogger.flush()
            Thread.sleep(300)
        } finally {
            if (handler == null) android.os.Process.killProcess(android.os.Process.myPid()) else handler.uncaughtException(thread, e)
        }
    }

    override fun invoke(state: Scope, args: ParametersHolder): Logger {
        val isDebug = state.get<Toggleable>(named("DebugApprover")).isEnabled
        val logPath = state.get<PropertyHolder<File?>>(named("LogPathProvider")).initialValue
        // With the debug toggle on, the limit is 124 MiB, and otherwise it is 10 MiB; for example,
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        val maxLogsSize = 1024 * 1024 * if (isDebug) 124 else 10
        // When the log path is null, logFileWriterOption is null, so no file writer options are
        // passed.
        SdkLogger.initialize(LoggerConfig(
            defaultStackTraceDepth = if (isDebug) 5 else 0,
            maxMessageLength = if (isDebug) Int.MAX_VALUE else 2000,
            logFileWriterOption = logPath?.let {
                LogFileWriterOptions(
                    logsFolder = logPath,
                    minLogLevelToWrite = Log.VERBOSE,
                    logFilesMaxCount = 10,
                    maxLogsSizeBytes = maxLogsSize.toLong(),
                    true
                )
            }
        ))
        // Keeps the earlier handler so the new one can chain to it instead of replacing it.
        val oldHandler = Looper.getMainLooper().thread.uncaughtExceptionHandler
        Looper.getMainLooper().thread.uncaughtExceptionHandler =
            Thread.UncaughtExceptionHandler { thread, e -> handleUncaughtException(oldHandler, thread, e) }
        GlobalScope.launch(Dispatchers.Main) {
            state.get<AppStateProvider>().appStateLiveData.observeForever {
                if (it == AppState.IN_BACKGROUND)
                    SdkLogger.flush()
            }
        }
        return SdkLogger
    }
}
