package com.zentarix.sdk.logger

import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * Записывает логи в файл, получаемый от [logFilesManager].
 *
 * Работа с записью в файлы происходит в отдельном воркере.
 */
internal class FileLogWriter(
    private val minLogLevel: Int,
    val logFilesManager: LogArchive,
    private val executor: ExecutorService
) : LogPrinter {
    /**
     * Set on the executor thread by the open task, but read by print on the caller's thread.
     */
    @Volatile
    private var fileWriter: FileWriter? = null

    private val formatTime = SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.getDefault())
    private val formatter: StackTraceFormatter = DefaultLogFormatter

    private val buffer: StringBuilder = StringBuilder()

    /**
     * Opening starts at construction; FileWriter appends, so existing file content is kept.
     */
    private var writerFuture: Future<*>? = executor.submit(createOpenTask())

    /**
     * FutureTask.run stores exceptions from opening instead of throwing, so a failed open just
     * leaves fileWriter null.
     */
    private fun createOpenTask() = FutureTask<Void>(Runnable {
            try {
                logFilesManager.getCurrentLogFile()?.let {
                    fileWriter = FileWriter(it, true)
                }
            } catch (e: InterruptedException) {
            }
        }, null)

    /**
     * Queued on the same executor as the writes rather than run on the caller's thread.
     */
    fun flush() {
        executor.execute {
            try {
                fileWriter?.flush()
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }

    fun close() {
        executor.execute {
            try {
                fileWriter?.close()
            } catch (e: Exception) {
                reportError(e)
            }
        }
        executor.shutdown()
    }

    /**
     * Values 2 to 7 follow the android.util.Log priority constants.
     */
    private fun levelToLabel(level: Int): String = when (level) {
        2 -> "V"
        3 -> "D"
        4 -> "I"
        5 -> "W"
        6 -> "E"
        7 -> "A"
        8 -> "C"
        else -> "WTF"
    }

    override fun print(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
        // If the writer is not open yet, the pending open is awaited and, if it left no writer,
        // rerun on the caller's thread so this message can still be written.
        if (fileWriter == null) synchronized(this) {
            try {
                writerFuture?.get()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return
            } catch (e: ExecutionException) {
            }
            if (fileWriter == null) {
                val task = createOpenTask()
                task.run()
                writerFuture = task
            }
        }
        // With no current log file the message is dropped.
        if (fileWriter == null) return
        // The level filter applies only after the open attempt.
        if (minLogLevel > priority) return

        /*
         * Формирование строки для записи в файл:
         * "дата + время", уровень лога "D", "I", "E" и т.д., тег, затем сообщение.
         *
         * Пример:
         * 27-03 12:47:19.471   I   tag_string
         * Body body body body body body body body body body body body
         */
        executor.execute {
            // Every write task reuses this buffer, so it is cleared to drop the previous message.
            buffer.clear()

            try {
                buffer.append(formatTime.format(Date())).append("   ")
                    .append(levelToLabel(priority)).append("   ")
                    .append((tag ?: "") + "\n")
                    .append(formatter.format(message, callStack))

                fileWriter?.append(buffer.toString())
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }
}
