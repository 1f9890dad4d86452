/*
 * Declares the archive export operations: a state flow of known export records, and suspending
 * calls to fetch, list, delete and start exports. The list calls take optional paging (skip,
 * limit) and creation-time bounds, and one variant returns only ids. clearExportedRecords is the
 * one call that does not suspend.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.data.v5.ExportedRecord
import kotlinx.coroutines.flow.StateFlow

/** Archive exports: the cloud's export records, and starting a new export. */
interface ExportedArchiveRepository {
    val exportedRecordsAsStateFlow: StateFlow<List<ExportedRecord>>

    suspend fun getArchiveExportRecord(exportRecordId: String): ExportedRecord

    suspend fun deleteExportedRecord(exportRecordId: String)

    suspend fun getExportedRecordsListIds(skip: Int?, limit: Int?, createdSince: Long?, createdUntil: Long?): List<String>

    suspend fun getExportedRecordsList(skip: Int?, limit: Int?, createdSince: Long?, createdUntil: Long?): List<ExportedRecord>

    suspend fun exportArchive(cameraId: String, startTime: Long, endTime: Long): ExportedRecord

    fun clearExportedRecords()
}
