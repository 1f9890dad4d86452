package com.zentarix.sdk.logger

/**
 * Класс для настройки логгера.
 * @param defaultStackTraceOffset отступ от точки вызова логгера, с которой данные появятся в стэке лога.
 * @param defaultStackTraceDepth сколько уровней стэка положить в лог
 * @param maxMessageLength максимальная длина сообщения
 * @param logListeners получатели сообщений лога
 * @param logFormatter форматирует сообщение и стэк вызовов
 * @param logFileWriterOption опции записи лога в файл
 */
class LoggerConfig (
	val defaultStackTraceOffset: Int = 0,
	val defaultStackTraceDepth: Int = 5,
	val maxMessageLength: Int = 2 * 2000,
	val logListeners: List<LogPrinter> = listOf(),
	val logFormatter: StackTraceFormatter = DefaultLogFormatter,
	val logFileWriterOption: LogFileWriterOptions? = null
) : LoggerConfigBase() {

	/**
	 * Compares all six properties; logListeners uses list equality, so order matters.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LoggerConfig) return false

		if (defaultStackTraceOffset != other.defaultStackTraceOffset) return false
		if (defaultStackTraceDepth != other.defaultStackTraceDepth) return false
		if (maxMessageLength != other.maxMessageLength) return false
		// Listeners are compared with their own equals, which is identity unless they override it.
		if (logListeners != other.logListeners) return false
		if (logFormatter != other.logFormatter) return false
		if (logFileWriterOption != other.logFileWriterOption) return false

		return true
	}

	/**
	 * Uses the same fields as equals so equal configs give equal hashes.
	 */
	override fun hashCode(): Int {
		var result = defaultStackTraceOffset
		result = 31 * result + defaultStackTraceDepth
		result = 31 * result + maxMessageLength
		result = 31 * result + logListeners.hashCode()
		result = 31 * result + logFormatter.hashCode()
		// A missing file option adds 0.
		result = 31 * result + (logFileWriterOption?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		// Lists every property, so listeners and formatter appear through their own toString.
		return "DebugRun(" +
				"defaultLogStackTraceOffset=$defaultStackTraceOffset, " +
				"defaultLogStackTraceDepth=$defaultStackTraceDepth, " +
				"maxMessageLength=$maxMessageLength, " +
				"logListeners=$logListeners, " +
				"logFormatter=$logFormatter, " +
				"logFileWriterOption=$logFileWriterOption)"
	}
}
