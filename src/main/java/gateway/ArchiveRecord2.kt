/*
 * Describes a recorded span by its start and its length; label, startDate and id are defaults
 * derived from those two.
 */
package gateway

import java.util.Date

/**
 * One archive record as the timeline and the player see it: a span of recorded video.
 */
interface ArchiveRecord2 {
    /** The record's start. */
    val time: Date
    /** Length in milliseconds. */
    val duration: Long
    /** Whether the record may be played; null when unknown. */
    val isAvailable: Boolean?
    val label: String get() = ""
    /**
     * ArchiveRecordUtils.contains reads startDate, so overriding it moves the span that check
     * tests. For id, a start of 1000 ms and a duration of 500 give "1000+500".
     */
    val startDate: Date get() = time
    /** Start and length: enough to tell the records of one camera apart in logs. */
    val id: String get() = "${time.time}+$duration"
}
