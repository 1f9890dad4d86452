/*
 * Contract for an async, per-camera lookup of exportable archive days in a range.
 */
package settings

/** Which days of a camera's archive can be exported: day start (ms) to availability. */
interface ExportDatesAvailabilityInteractor {
    suspend fun getArchiveCalendar(cameraId: String, startDate: Long, endDate: Long): Map<Long, Boolean>
}
