/*
 * Names log files by today's date and sorts files into log types. A regular file counts as a log
 * only when its base name begins with a dd-MM-yyyy date and its extension is zip or txt.
 */
package com.zentarix.sdk.logger

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogFileClassifier : LogFileResolver {
    private val logsFileFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

    /**
     * Имя файла лога по текущей дате
     */
    override fun getTag(): String {
        return logsFileFormatter.format(Date())
    }

    override fun resolveType(file: File): LogType {
        if (!file.isFile) return LogType.NOT_LOG

        try {
            logsFileFormatter.parse(file.nameWithoutExtension)
        } catch (e: Exception) {
            return LogType.NOT_LOG
        }

        return when(file.extension) {
            "zip" -> LogType.ARCHIVED_LOG
            "txt" -> LogType.PLAIN_TEXT_LOG
            else -> LogType.NOT_LOG
        }
    }
}
