/*
 * Stands between the timeline and the cloud, so the timeline can fetch a camera's records, build
 * records of its own and log.
 */
package gateway

import logging.Logger
import java.util.Date

/**
 * What the timeline needs from the cloud: the archive records of a camera, a way to build a
 * record, and a logger.
 */
interface Gateway {
    val logger: Logger
    /** False while no archive can be requested. */
    val isAvailable: Boolean
    /**
     * from and to bound the span asked for; the records arrive through the returned request's
     * callback.
     */
    fun requestArchive(cameraId: String, from: Date, to: Date): ArchiveRequest<List<ArchiveRecord2>>
    fun createRecord(start: Date, duration: Long, index: Int, available: Boolean): ArchiveRecord2
}
