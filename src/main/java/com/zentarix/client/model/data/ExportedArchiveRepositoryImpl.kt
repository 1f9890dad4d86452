/*
 * Caches exported archive records, newest first, in a StateFlow that is kept in step with the
 * SDK's version 5 service. Each method calls the service first and only then publishes an edited
 * copy of the cached list, so a failed call throws before the cache changes. The id-only listing
 * leaves the cache alone.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.data.v5.ExportedRecord
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.client.model.data.ExportedArchiveRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ExportedArchiveRepositoryImpl : ExportedArchiveRepository, KoinComponent {

  private val exportedRecordsAsMutableStateFlow = MutableStateFlow<List<ExportedRecord>>(mutableListOf())
  override val exportedRecordsAsStateFlow: StateFlow<List<ExportedRecord>> = exportedRecordsAsMutableStateFlow

  /**
   * Edits go to this fresh copy, so the list already published to collectors is never mutated in
   * place.
   */
  private fun getCachedValuesCopyAsMutableList() = exportedRecordsAsMutableStateFlow.value.toMutableList()

  override suspend fun getArchiveExportRecord(exportRecordId: String): ExportedRecord {
    // Both !! turn a missing service or a null response into a NullPointerException before the
    // cache is touched.
    val exportedRecord = get<ZentarixNetworkSdk>().api5Service!!.getArchiveExportRecord(exportRecordId).executeAsync()!!

    // Replace the cached record with the same id, or insert the new one before the first older record
    val currentCachedValues = getCachedValuesCopyAsMutableList()
    if (currentCachedValues.isNotEmpty()) {
      val indexOfSameIdElement = currentCachedValues.indexOfFirst { it.id == exportedRecord.id }
      if (indexOfSameIdElement != -1) {
        currentCachedValues[indexOfSameIdElement] = exportedRecord
      } else {
        // With cached times 300, 200, 100 and a new record at 250, this finds index 1, giving 300,
        // 250, 200, 100. A record older than all of them gets -1 and is appended at the end.
        val indexOfElementWithGreaterCreatedAtTime = currentCachedValues.indexOfFirst { exportedRecord.createdAtMillis > it.createdAtMillis }
        val indexOfInsertingElement = indexOfElementWithGreaterCreatedAtTime.takeIf { it != -1 } ?: currentCachedValues.size
        currentCachedValues.add(indexOfInsertingElement, exportedRecord)
      }
      exportedRecordsAsMutableStateFlow.value = currentCachedValues
    } else {
      exportedRecordsAsMutableStateFlow.value = listOf(exportedRecord)
    }

    return exportedRecord
  }

  override suspend fun deleteExportedRecord(exportRecordId: String) {
    get<ZentarixNetworkSdk>().api5Service!!.deleteExportedRecord(exportRecordId).executeAsync()

    val currentCachedValues = getCachedValuesCopyAsMutableList()
    // The cache is republished only when a record with that id was actually removed.
    if (currentCachedValues.removeAll { exportedRecord -> exportedRecord.id == exportRecordId }) {
      exportedRecordsAsMutableStateFlow.value = currentCachedValues
    }
  }

  override suspend fun getExportedRecordsListIds(skip: Int?, limit: Int?, createdSince: Long?, createdUntil: Long?): List<String> {
    // Leaves the cache untouched; null bounds stay null and millisecond bounds become Date.
    return get<ZentarixNetworkSdk>().api5Service!!.getExportedRecordsListIdsOnly(
      skip,
      limit,
      createdSince?.let { Date(it) },
      createdUntil?.let { Date(it) }
    ).executeAsync()!!.map { it.id }
  }

  override suspend fun getExportedRecordsList(skip: Int?, limit: Int?, createdSince: Long?, createdUntil: Long?): List<ExportedRecord> {
    val exportedRecordsList = get<ZentarixNetworkSdk>().api5Service!!.getExportedRecordsList(
      skip,
      limit,
      createdSince?.let { Date(it) },
      createdUntil?.let { Date(it) }
    ).executeAsync()!!


    // An empty page leaves the cache as it is, and the caller gets the raw page, not the merged
    // list.
    if (exportedRecordsList.isNotEmpty()) {
      // Fresh records go first so they win over cached ones with the same id
      val currentCachedValues = (exportedRecordsList + exportedRecordsAsMutableStateFlow.value).toMutableList()
      currentCachedValues
        .distinctBy { it.id }
        .sortedByDescending { it.createdAtMillis }
        .let { sortedCachedValues ->
          exportedRecordsAsMutableStateFlow.value = sortedCachedValues
        }
    }

    return exportedRecordsList
  }

  override suspend fun exportArchive(cameraId: String, startTime: Long, endTime: Long): ExportedRecord {
    return get<ZentarixNetworkSdk>().api5Service!!.exportArchive(cameraId, Date(startTime), Date(endTime))
      .executeAsync()!!
      .also { exportedRecord ->
        exportedRecordsAsMutableStateFlow.value = listOf(exportedRecord) + exportedRecordsAsMutableStateFlow.value
      }
  }

  override fun clearExportedRecords() {
    exportedRecordsAsMutableStateFlow.value = listOf()
  }
}
