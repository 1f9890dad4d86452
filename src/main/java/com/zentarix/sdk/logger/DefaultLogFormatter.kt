package com.zentarix.sdk.logger

/**
 *  Класс для форматирования сообщений и стека вызовов
 */
internal object DefaultLogFormatter : StackTraceFormatter {
	/**
	 * Frames come first, one per line, then "MESSAGE", the text and a final newline; an empty
	 * stack gives only the message part.
	 */
	override fun format(message: String, stack: Array<StackTraceElement>): String {
		val text = "MESSAGE\n$message\n"
		return if (stack.isEmpty()) text else "${stack.joinTo(StringBuilder(), "\n")}\n$text"
	}
}
