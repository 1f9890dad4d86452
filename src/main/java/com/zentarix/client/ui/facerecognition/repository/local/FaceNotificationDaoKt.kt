/*
 * Turns an age in milliseconds into a cutoff Date before now and passes it to the DAO's Date-based
 * observe and delete methods.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.Flow

fun FaceNotificationDao.observeRecent(durationMs: Long = 3.days.inWholeMilliseconds): Flow<List<FaceNotification>> {
    return observeRecent(cutoffDate(durationMs))
}

/**
 * The default of 3 days gives a cutoff 259,200,000 ms before the current clock.
 */
private fun cutoffDate(durationMs: Long) = Date(System.currentTimeMillis() - durationMs)

suspend fun FaceNotificationDao.deleteOlderThan(durationMs: Long = 3.days.inWholeMilliseconds) {
    deleteOlderThan(cutoffDate(durationMs))
}
