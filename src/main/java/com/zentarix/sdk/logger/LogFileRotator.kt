/*
 * Manages a folder of log files, using logFileResolver to sort each file into plain-text, archived
 * or not-a-log. getCurrentLogFile names the active file and remembers it. It then optionally zips
 * the older plain-text logs and deletes the oldest logs until the count and total-size limits
 * hold. The remembered file is skipped by archiving and pruning, so getCurrentLogFile must run
 * first for that to apply. getArchivedLogs bundles the archived logs into one zip for export.
 */
package com.zentarix.sdk.logger

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Comparator
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogFileRotator(
    private val logsFolder: File,
    private val logFileResolver: LogFileResolver = LogFileClassifier(),
    private val maxFileCount: Int = 10,
    private val maxTotalBytes: Long = 32 * 1024 * 1024,
    private val archiveOnStart: Boolean = true,
) : LogArchive {

    /**
     * Stays null until getCurrentLogFile sets it.
     */
    private var currentLogFile: File? = null

    private val archivedLogFilter = FileFilter { isArchivedLog(it) }

    private val plainTextLogFilter = FileFilter { isPlainTextLog(it) }

    private val logFilter = FileFilter { isLogFile(it) }

    private fun isLogFile(file: File): Boolean {
        return logFileResolver.resolveType(file) != LogType.NOT_LOG
    }

    private fun isPlainTextLog(file: File): Boolean {
        return logFileResolver.resolveType(file) == LogType.PLAIN_TEXT_LOG
    }

    private fun isArchivedLog(file: File): Boolean {
        return logFileResolver.resolveType(file) == LogType.ARCHIVED_LOG
    }

    /**
     * Plain-text and archived logs are counted together against both limits.
     */
    private fun deleteOldLogs() {
        logsFolder.listFiles(logFilter)?.let { allLogFiles ->
            // Newest first, so the oldest files are removed from the end
            val filesList = allLogFiles.toList()
                .sortedWith(LastModifiedComparator())
                .reversed()
                .toMutableList()
            // Removing the active file keeps it from being deleted and keeps it out of the count
            // and size totals.
            currentLogFile?.let { filesList.remove(it) }

            // The total size is recomputed on each pass. For example, with maxFileCount 10 and 13
            // other logs, the 3 oldest are deleted before the size limit alone decides.
            while (filesList.size > maxFileCount || totalSize(filesList) > maxTotalBytes) {
                filesList.last().delete()
                filesList.removeAt(filesList.lastIndex)
            }
        }
    }

    private fun totalSize(collection: Collection<File>) = collection.sumOf { it.length() }

    /**
     * Writes "<name without extension>.zip" next to the source in logsFolder, with a single entry
     * under the original name. "app.txt" becomes "app.zip", and an existing zip of that name is
     * overwritten.
     */
    private fun zipFile(file: File) {
        ZipOutputStream(
            BufferedOutputStream(
                FileOutputStream(File(logsFolder, "${file.nameWithoutExtension}.zip"))
            )
        ).use { zip ->
            zip.putNextEntry(ZipEntry(file.name))
            BufferedInputStream(FileInputStream(file)).use { it.copyTo(zip) }
            zip.closeEntry()
            zip.close()
        }
    }

    /**
     * Each plain-text log other than the active one is replaced by its zip: it is zipped, then
     * deleted.
     */
    private fun archivePlainLogs() {
        logsFolder.listFiles(plainTextLogFilter)?.forEach {
            if (it == currentLogFile) {
                return@forEach
            }
            zipFile(it)
            it.delete()
        }
    }

    /**
     * First every plain-text log is zipped in place, the active file included, but none are
     * deleted. Then all archived logs in logsFolder are copied into folder/logs.zip at the given
     * Deflater level. It returns null if the archived logs cannot be listed.
     */
    override fun getArchivedLogs(folder: File, level: Int): File? {
        if (!folder.exists()) folder.mkdir()
        val zipFile = File(folder, "logs.zip")
        logsFolder.listFiles(plainTextLogFilter)?.forEach { this.zipFile(it) }
        val zipStream = ZipOutputStream(BufferedOutputStream(zipFile.outputStream()))
        zipStream.setLevel(level)
        val archivedLogs = logsFolder.listFiles(archivedLogFilter) ?: return null
        archivedLogs.forEach { file ->
            zipStream.putNextEntry(ZipEntry(file.name))
            BufferedInputStream(FileInputStream(file)).use { it.copyTo(zipStream) }
            zipStream.closeEntry()
        }
        zipStream.close()
        return zipFile
    }

    /**
     * Each failure is reported through reportError and yields null instead of throwing.
     */
    override fun getCurrentLogFile(): File? {
        if (logsFolder.isFile) {
            reportError(IllegalArgumentException("folder argument cant be a file"))
            return null
        }

        if (!logsFolder.exists()) {
            // mkdir creates only the last directory, so a missing parent makes this fail.
            if (!logsFolder.mkdir()) {
                reportError(IllegalArgumentException("logs folder cannot be created"))
                return null
            }
        }

        try {
            val logFile = File(logsFolder, "${logFileResolver.getTag()}.txt")
            // This is set before archiving so that archivePlainLogs skips the active file.
            currentLogFile = logFile
            if (archiveOnStart) {
                archivePlainLogs()
            }
            deleteOldLogs()
            return logFile
        } catch (e: Exception) {
            reportError(e)
        }

        return null
    }

    /**
     * Orders files oldest first by modification time; deleteOldLogs reverses the order.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(p0: File, p1: File): Int {
            return p0.lastModified().compareTo(p1.lastModified())
        }
    }
}
