/*
 * Tests a timestamp against a record's span, which is measured from startDate.
 */
package gateway

object ArchiveRecordUtils {
    /** True when timestamp lies in [start, start + duration). */
    @JvmStatic
    fun contains(record: ArchiveRecord2, timestamp: Long): Boolean {
        val start = record.startDate.time
        // Example: a start of 1000 and a duration of 500 hold 1000 through 1499, and 1500 is
        // outside.
        return timestamp >= start && timestamp < start + record.duration
    }
}
