/*
 * Declares one suspending lookup that turns an archive records request into its response.
 */
package com.zentarix.client.model.data

import app.archive.ArchiveRecordsRequest
import app.archive.ArchiveRecordsResponse

/** Archive records of a camera for a time range. */
interface ArchiveRecordsRepository {
    suspend fun getArchiveRecords(archiveRecordsRequest: ArchiveRecordsRequest): ArchiveRecordsResponse
}
