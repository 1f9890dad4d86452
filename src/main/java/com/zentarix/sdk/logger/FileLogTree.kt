/*
 * Routes each Timber log call to a list of printers, together with the slice of the caller's stack
 * trace it asks for. The caller's offset and depth travel as two format arguments. formatMessage
 * folds them into an "offset#depth*" prefix, and log parses that prefix back out. log then
 * captures the current stack and drops the frames of the logger facades. It picks a tag, trims the
 * message, and hands the result to every sink in order.
 */
package com.zentarix.sdk.logger

import android.util.Log
import kotlin.math.max
import logging.Logger
import timber.log.Timber

class FileLogTree(
    private val offsetArgIndex: Int,
    private val depthArgIndex: Int,
    private val currentPlatforms: LogPlatform,
    private val maxMessageLength: Int,
    sinks: List<LogPrinter>,
    formatter: StackTraceFormatter,
) : Timber.Tree() {

    /**
     * The caller's printers come first, with one platform printer appended last. SdkLogger reads
     * this list to find file writers for flush and export.
     */
    val sinks = sinks + createSink(formatter)

    private val sdkLoggerFileName = SdkLogger::class.java.simpleName + ".kt"
    private val logApiFileName = Logger::class.java.simpleName + ".kt"

    private fun createSink(formatter: StackTraceFormatter): LogPrinter {
        // Under Robolectric the appended printer is a ConsoleLogger; on any other platform it is a
        // TimberLogger.
        return if (currentPlatforms == LogPlatform.ROBOELECTRIC) ConsoleLogger(formatter)
        else TimberLogger(formatter)
    }

    private fun dispatch(
        priority: Int,
        tag: String?,
        message: String,
        stackTrace: Array<StackTraceElement>
    ) {
        sinks.forEach {
            it.print(priority, tag, message, stackTrace)
        }
    }

    // Prefixes the message with the stack trace offset and depth: "offset#depth*message"
    override fun formatMessage(message: String, args: Array<out Any?>): String {
        // Timber calls this only when args is non-empty, so both indexes must point inside args.
        // For example, offset 1, depth 3 and "hi" give "1#3*hi".
        val offset = args[offsetArgIndex].toString()
        val depth = args[depthArgIndex].toString()
        return "$offset#$depth*$message"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Reads back the "offset#depth*" prefix added in formatMessage
        val endIndex = message.indexOfFirst { it == '*' }
        if (endIndex < 0) {
            dispatch(priority, tag, message, emptyArray())
            return
        }
        // Splits at the first '*', so "2#5*a*b" keeps "a*b". A message without '*' is sent as it
        // is, without frames.
        val buttonsMessage = message.substring(0, endIndex)
        // The prefix is expected to hold exactly two parts around '#'. Each part must also be an
        // integer, or toInt throws.
        val (offsetStr, depthStr) = buttonsMessage.split("#")

        var offset = offsetStr.toInt()
        var depth = depthStr.toInt()
        if (offset < 0) {
            dispatch(Log.WARN, tag, "offset can't be lower then zero, now it is $offset", emptyArray())
            return
        }

        if (depth < 0) {
            dispatch(Log.WARN, tag, "depth can't be lower then zero, now it is $depth", emptyArray())
            return
        }

        val cleanMessage = message.substring(endIndex + 1)
        // A fresh Throwable captures the live call stack, and frame 0 is this method.
        val fullStackTrace = Throwable().stackTrace

        // Frames belonging to the logger facades are skipped
        val startStackTraceSdkLoggerIndex =
            fullStackTrace.indexOfLast { it.fileName == sdkLoggerFileName } + 1
        // indexOfLast returns -1 when no frame matches, so each index becomes 0 if that facade is
        // absent.
        val endStackTraceLoggerApiIndex =
            fullStackTrace.indexOfLast { it.fileName == logApiFileName } + 1

        // The slice starts after whichever facade frame is deeper. For example, the last
        // SdkLogger.kt frame at 5 and the last Logger.kt frame at 7 give a start of 8.
        val stackTrace = fullStackTrace.sliceArray(max(
            endStackTraceLoggerApiIndex, startStackTraceSdkLoggerIndex
        ) until fullStackTrace.size)
        // A depth above the frame count is lowered to the last index. For example, 10 frames and
        // depth 12 give depth 9.
        if (depth > stackTrace.size) {
            depth = stackTrace.lastIndex
        }

        // 8 is the critical priority
        val innerTag = if (priority == 8) {
            tag ?: "CRITICAL"
        } else {
            // Other priorities take the tag from the first caller frame, with the package and any
            // nested part stripped: "com.a.B$Inner" becomes "B".
            stackTrace.firstOrNull()?.className?.replace(CLASS_NAME_PATTERN, "") ?: ""
        }

        // When the offset is past the kept frames, a warning is sent first, then the full
        // untrimmed message with no frames.
        if (offset >= stackTrace.size) {
            dispatch(Log.WARN, innerTag, "offset in bigger then stacktrace size", emptyArray())
            dispatch(priority, innerTag, cleanMessage, emptyArray())
        } else {
            // For example, with maxMessageLength 5, "abcdefg" is sent as "abcde".
            val crippedMessage = if (cleanMessage.length > maxMessageLength) {
                cleanMessage.substring(0, maxMessageLength)
            } else {
                cleanMessage
            }

            dispatch(
                priority = priority,
                tag = innerTag,
                message = crippedMessage,
                stackTrace = stackTrace.sliceArray(offset until depth)
            )
        }
    }

    companion object {
        /**
         * The first group removes everything up to the last dot. The second removes a '$' and
         * everything after it.
         */
        private val CLASS_NAME_PATTERN = "(\\S+\\.)|(\\$\\S+)".toRegex()
    }
}
