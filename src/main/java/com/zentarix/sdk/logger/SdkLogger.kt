/*
 * Acts as the singleton Logger facade. Each level method forwards a non-null message to Timber
 * with offset and depth as the two format arguments. FileLogTree turns those arguments into the
 * stack-trace slice. initialize closes any file writers, clears Timber's trees and plants one new
 * FileLogTree. flush and exportLogs find the writers again by scanning Timber's forest.
 */
package com.zentarix.sdk.logger

import java.io.File
import logging.Logger
import timber.log.Timber
import java.util.concurrent.Executors

@Suppress("unused")
object SdkLogger : Logger {

    private var options: LoggerConfigBase? = null

    override fun debug(message: Any?, offset: Int?, depth: Int?) {
        // A null message is dropped; any other message is sent as its toString.
        val logMsg = message?.toString() ?: return
        // Offset goes first and depth second, matching offsetArgIndex 0 and depthArgIndex 1 in
        // initialize.
        Timber.d(logMsg, offset.orDefaultOffset, depth.orDefaultDepth)
    }

    override fun verbose(message: Any?, offset: Int?, depth: Int?) {
        val logMsg = message?.toString() ?: return
        Timber.v(logMsg, offset.orDefaultOffset, depth.orDefaultDepth)
    }

    override fun info(message: Any?, offset: Int?, depth: Int?) {
        val logMsg = message?.toString() ?: return
        Timber.i(logMsg, offset.orDefaultOffset, depth.orDefaultDepth)
    }

    override fun error(message: Any?, offset: Int?, depth: Int?) {
        val logMsg = message?.toString() ?: return
        Timber.e(logMsg, offset.orDefaultOffset, depth.orDefaultDepth)
    }

    /**
     * Flushes every FileLogWriter in every planted FileLogTree.
     */
    fun flush() {
        val fileLoggerTree =
            Timber.forest().mapNotNull { it as? FileLogTree }
        fileLoggerTree.flatMap { it.sinks }.filterIsInstance<FileLogWriter>()
            .forEach { it.flush() }
    }

    /**
     * Only the first writer found is used. It is flushed first so buffered lines reach disk before
     * zipping. Level 0 stores entries without compression, and the result is null when no writer
     * exists.
     */
    fun exportLogs(folder: File): File? {
        val fileLoggerTree =
            Timber.forest().mapNotNull { it as? FileLogTree }
        val fileLoggerWriter =
            fileLoggerTree.flatMap { it.sinks }.filterIsInstance<FileLogWriter>()
                .firstOrNull()

        fileLoggerWriter?.flush()

        return fileLoggerWriter?.logFilesManager?.getArchivedLogs(folder, 0)
    }

    /**
     * Synchronized so that concurrent calls cannot interleave the close, uproot and plant steps.
     */
    @Synchronized
    fun initialize(initOptions: LoggerConfigBase) {
        // This is stored first so the default offset and depth come from the new config.
        this.options = initOptions
        // Old writers are closed before uprootAll, since afterwards they can no longer be reached
        // through the forest.
        Timber.forest().mapNotNull { it as? FileLogTree }.flatMap { it.sinks }
            .filterIsInstance<FileLogWriter>()
            .forEach { it.close() }
        Timber.uprootAll()

        // Any other LoggerConfigBase plants no tree, so after uprootAll none of this file's calls
        // reach a FileLogTree.
        if (initOptions is LoggerConfig) {
            // Each initialize with a writer option creates a new single-thread executor.
            val logWriter = initOptions.logFileWriterOption?.let { loggerFileWriterOption ->
                val executor = Executors.newSingleThreadExecutor()

                val logFileRotator = LogFileRotator(
                    loggerFileWriterOption.logsFolder,
                    maxFileCount = loggerFileWriterOption.logFilesMaxCount,
                    maxTotalBytes = loggerFileWriterOption.maxLogsSizeBytes,
                    archiveOnStart = loggerFileWriterOption.archiveOldLogs,
                )

                return@let FileLogWriter(
                    minLogLevel = loggerFileWriterOption.minLogLevelToWrite,
                    logFilesManager = logFileRotator,
                    executor = executor
                )
            }

            // The listeners are copied so the config's list is left unchanged. The writer goes
            // after them, and FileLogTree then appends its platform printer.
            val innerLogListeners = ArrayList(initOptions.logListeners)
            logWriter?.let { innerLogListeners.add(it) }
            val tree = FileLogTree(
                offsetArgIndex = 0,
                depthArgIndex = 1,
                currentPlatforms = currentPlatform(),
                maxMessageLength = initOptions.maxMessageLength,
                sinks = innerLogListeners,
                formatter = initOptions.logFormatter,
            )
            Timber.plant(tree)
        }
    }

    private val Int?.orDefaultOffset: Int
        get() {
            // The fallback order is the explicit argument, then the LoggerConfig default, then 0.
            return this ?: (options as? LoggerConfig)?.defaultStackTraceOffset ?: 0
        }

    private val Int?.orDefaultDepth: Int
        get() {
            return this ?: (options as? LoggerConfig)?.defaultStackTraceDepth ?: 0
        }
}
