/*
 * Serves archive record lists for a camera and time range, answering from an in-memory cache when
 * a stored range fully covers the request and otherwise from the network. getArchiveRecords tries
 * the cache lookup first, and on a miss it fetches, tags the records with their source and stores
 * them under the exact requested range. The cache is keyed by camera id, then by range in
 * milliseconds, and lasts as long as the instance.
 */
package com.zentarix.client.model.data

import app.archive.ArchiveRecordsRequest
import app.archive.ArchiveRecordsResponse
import archive.ArchiveRecordItem
import archive.ArchiveRecordItem as ArchiveRecordItemImpl
import com.zentarix.client.common.model.DataSource
import com.zentarix.client.ui.CallsAggregator
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.client.model.data.ArchiveRecordsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.text.isSameDay
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Реализация [ArchiveRecordsRepository]
 */
class ArchiveRecordsRepositoryImpl : ArchiveRecordsRepository, KoinComponent {
    /**
     * Camera id to a map from each fetched time range to the records returned for it; nothing in
     * this class removes entries.
     */
    private val requestsCache = ConcurrentHashMap<String, MutableMap<LongRange, List<ArchiveRecordItem>>>()

    private fun createArchiveRecordsResponse(
        records: List<ArchiveRecordItem>,
        source: DataSource
    ) = ArchiveRecordsResponse(
        responseSource = source,
        records = records
    )

    private fun getArchiveRecordsFromCache(archiveRecordsRequest: ArchiveRecordsRequest): List<ArchiveRecordItem>? {
        val requests = requestsCache[archiveRecordsRequest.cameraId] ?: return null
        // The first cached range that fully covers the request is used. A partial overlap is not
        // a cache hit, so the whole requested span is fetched.
        val timeRange = requests.keys.firstOrNull { range ->
            val rangeStart = range.first
            val rangeEnd = range.last
            val requestStart = archiveRecordsRequest.timeRange.first
            val requestEnd = archiveRecordsRequest.timeRange.last
            rangeStart <= requestStart && requestEnd <= rangeEnd
        } ?: return null

        // Cached records are narrowed to the request, e.g. a cached 0..1000 entry serving a
        // 200..500 request yields only records whose time in millis falls in 200..500.
        return requests[timeRange]?.filter { record ->
            record.time.time in archiveRecordsRequest.timeRange
        }
    }

    private suspend fun getArchiveRecordsFromNetwork(archiveRecordsRequest: ArchiveRecordsRequest): List<ArchiveRecordItemImpl> {
        val start = archiveRecordsRequest.timeRange.start
        val end = archiveRecordsRequest.timeRange.endInclusive
        val rangeService = get<ZentarixNetworkSdk>().api5Service!!
        // A range that crosses a day boundary is split into day-length chunks requested together;
        // a same-day range is one call.
        return if (isSameDay(start, end).not()) {
            // Day boundaries of the requested range, closed by its end
            val times = (LongRange(start, end) step TimeUnit.DAYS.toMillis(1)).map { it }.toMutableList().let {
                if (it.last() != end) {
                    it.add(end)
                }
                it
            }

            CallsAggregator.awaitAll(
                (times.lastIndex downTo 1)
                    .map {
                        // Each chunk runs from times[i-1] to times[i]-1, so adjacent chunks share
                        // no millisecond, and the list runs from the latest chunk back to the
                        // earliest, e.g. (2D, 2.5D-1), (D, 2D-1), (0, D-1).
                        times[it] - 1 to times[it - 1]
                    }
                    .map { (end, start) ->
                        rangeService.getArchiveRecords(
                            archiveRecordsRequest.cameraId,
                            Date(start),
                            Date(end)
                        )
                    }
            )
                .filterNotNull()
                .flatMap {
                    // Null responses were dropped above, and a missing records list counts as
                    // empty.
                    it.records ?: listOf()
                }.map { ArchiveRecordItemImpl(it) }
        } else {
            // A null result or a null records list gives an empty list.
            rangeService.getArchiveRecords(
                archiveRecordsRequest.cameraId,
                Date(start),
                Date(end)
            ).executeAsync()?.records.orEmpty().map { ArchiveRecordItemImpl(it) }
        }
    }

    private fun putToCache(
        archiveRecordsRequest: ArchiveRecordsRequest,
        response: ArchiveRecordsResponse
    ) {
        // An entry with an equal range for the same camera is overwritten.
        requestsCache
            .getOrPut(archiveRecordsRequest.cameraId) { HashMap() }
            .put(archiveRecordsRequest.timeRange, response.records)
    }

    override suspend fun getArchiveRecords(archiveRecordsRequest: ArchiveRecordsRequest): ArchiveRecordsResponse {
        val archiveRecordsFromDb = getArchiveRecordsFromCache(archiveRecordsRequest)

        return if (archiveRecordsFromDb != null) {
            createArchiveRecordsResponse(
                archiveRecordsFromDb,
                DataSource.CACHE
            )
        } else {
            val archiveRecordsFromNet = getArchiveRecordsFromNetwork(archiveRecordsRequest)
            createArchiveRecordsResponse(
                archiveRecordsFromNet,
                DataSource.NETWORK
            ).also {
                // Only network results are stored, empty ones included, so a later covered request
                // returns that empty list from the cache.
                putToCache(archiveRecordsRequest, it)
            }
        }
    }
}
