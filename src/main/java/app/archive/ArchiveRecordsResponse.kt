/*
 * Tags a list of archive records with the source it came from.
 */
package app.archive

import archive.ArchiveRecordItem as ArchiveRecord
import com.zentarix.client.common.model.DataSource

data class ArchiveRecordsResponse(
    val responseSource: DataSource,
    val records: List<ArchiveRecord>,
) : List<ArchiveRecord> by records
