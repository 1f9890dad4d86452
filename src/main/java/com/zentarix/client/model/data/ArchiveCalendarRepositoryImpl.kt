/*
 * Returns per-day archive coverage for a camera over a date range. Known days come from an
 * in-memory cache for each camera, and only the rest are fetched. The range is cut into day
 * starts, and uncached days are requested in a single api5 call. The merged result is written back
 * to the cache.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import app.text.TimeUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.ArchiveCalendarRepository
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ArchiveCalendarRepositoryImpl : ArchiveCalendarRepository, KoinComponent {
    /**
     * Keyed by camera id, then by day-start millis. A day the server response left out is stored
     * as 0.
     */
    private val cache: ConcurrentHashMap<String, MutableMap<Long, Int>> = ConcurrentHashMap()
    override suspend fun getArchiveCalendar(cameraId: String, startDate: Long, endDate: Long): Map<Long, Int> {
        val cameraCache: MutableMap<Long, Int> = cache.getOrPut(cameraId) { HashMap() }
        val cachedDays: Set<Long> = cameraCache.keys
        val archiveCalendarStartTime: Long = TimeUtils.startOfDay(startDate)
        val archiveCalendarEndTime: Long = TimeUtils.startOfDay(endDate)
        // Example: a start on Monday at 10:00 and an end on Wednesday at 15:00 give three day
        // starts. An end before the start gives an empty progression, so an empty map is returned.
        val range = LongRange(archiveCalendarStartTime, archiveCalendarEndTime)
        val calendarDays = range step TimeUnit.DAYS.toMillis(1)

        val restDays: MutableList<Long> = ArrayList()
        val cachedCalendarDays: MutableList<Long> = ArrayList()
        for (timestamp in calendarDays) {
            if (cachedDays.contains(timestamp)) {
                cachedCalendarDays.add(timestamp)
            } else {
                restDays.add(timestamp)
            }
        }

        if (restDays.isEmpty()) {
            return cachedCalendarDays.associateWith { cameraCache.getValue(it) }
        }

        val restDaysOrdered: List<Long> = restDays.sorted()
        val api5Service: Api5Service = get<ZentarixNetworkSdk>().api5Service!!

        // The request ends 24 hours after the last missing day start, so that day is covered.
        // Cached days lying between missing ones are fetched again, but their cached values are
        // the ones returned.
        val archiveCalendar = api5Service.getArchiveCalendarForDateRange(
            cameraId,
            Date(restDaysOrdered.first()),
            Date(restDaysOrdered.last() + TimeUnit.HOURS.toMillis(24)),
        ).executeAsync()!!.calendar
        // Lookups use exact millis, so only response dates equal to a day start computed above are
        // matched.
        val archiveCalendarMap: Map<Long, Int> = archiveCalendar.associate { (date, coverage) -> date.time to coverage }

        // days missing from the response have no coverage
        val result: Map<Long, Int> = (cachedCalendarDays.associateWith { cameraCache.getValue(it) } + restDaysOrdered.map { timestamp ->
            timestamp to (archiveCalendarMap[timestamp] ?: 0)
        }).toMap()
        cameraCache.putAll(result)
        return result
    }
}
