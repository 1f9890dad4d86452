/*
 * Prints each log entry to standard output, or to standard error for priority 6. Each entry is a
 * line with the timestamp and tag, followed by the formatter's stack-and-message text.
 */
package com.zentarix.sdk.logger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Позволяет выводить данные в стандартную консоль
 */
internal class ConsoleLogger (
    private val logFormatter: StackTraceFormatter
) : LogPrinter {
	private val formatTime = SimpleDateFormat("dd-MM HH:mm:ss.SSS", Locale.getDefault())

	override fun print(priority: Int, tag: String?, message: String, callStack: Array<StackTraceElement>) {
		val text = logFormatter.format(message, callStack)

		val output = formatTime.format(Date()) + "   " + (tag ?: "") + '\n' + text

		// 6 — уровень ERROR
		if (priority == 6)
			System.err.println(output)
		else
			System.out.println(output)
	}
}
