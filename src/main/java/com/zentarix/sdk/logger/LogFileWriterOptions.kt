package com.zentarix.sdk.logger

import java.io.File

/**
 * Класс необходимых опций для записи лога
 * @param logsFolder - Путь к папке где хранить логи
 * @param minLogLevelToWrite - Минимальный уровень событий для записи логов:
 * VERBOSE/DEBUG/INFO/WARNING
 * @param logFilesMaxCount - Максимальное число файлов логов
 * @param maxLogsSizeBytes - Число для контроля максимального размера папки с логами
 * @param archiveOldLogs - указатель надо ли архивировать старые логи
 */
class LogFileWriterOptions(
	val logsFolder: File,
	val minLogLevelToWrite: Int,
	val logFilesMaxCount: Int,
	val maxLogsSizeBytes: Long,
	val archiveOldLogs: Boolean
) {
	/**
	 * Compares all five options; File equality compares path names, not file contents.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LogFileWriterOptions) return false

		if (logsFolder != other.logsFolder) return false
		if (minLogLevelToWrite != other.minLogLevelToWrite) return false
		if (logFilesMaxCount != other.logFilesMaxCount) return false
		if (maxLogsSizeBytes != other.maxLogsSizeBytes) return false
		if (archiveOldLogs != other.archiveOldLogs) return false

		return true
	}

	/**
	 * Uses the same fields as equals; true adds 1 and false adds 0.
	 */
	override fun hashCode(): Int {
		var result = logsFolder.hashCode()
		result = 31 * result + minLogLevelToWrite
		result = 31 * result + logFilesMaxCount
		result = 31 * result + maxLogsSizeBytes.hashCode()
		result = 31 * result + (if (archiveOldLogs) 1 else 0)
		return result
	}

	/**
	 * Prints every option, including the folder path.
	 */
	override fun toString(): String {
		return "LogFileWriterOptions(" +
				"logsFolder=$logsFolder, " +
				"minLogLevelToWrite=$minLogLevelToWrite, " +
				"logFilesMaxCount=$logFilesMaxCount, " +
				"maxLogsSizeBytes=$maxLogsSizeBytes, " +
				"archiveOldLogs=$archiveOldLogs)"
	}


}
