/*
 * Day schedule interval that carries a recording mode and is compared by start time, end time and
 * value.
 */
package com.zentarix.sdk.network.data.v5

open class RecordingDayScheduleInterval(
    startTime: String,
    endTime: String,
    override val value: IntervalScheduleValueWrapper,
) : DayScheduleInterval(startTime, endTime, value) {

    val mode: RecordingScheduleMode
        get() = value.mode

    /**
     * Equality and hash use start time, end time and value.
     */
    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, using the usual multiplier of 31,
        // so equal intervals get equal hashes.
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Classes must match exactly, so a subclass instance never equals a base instance, even
        // with identical fields.
        if (javaClass != other?.javaClass) return false

        other as RecordingDayScheduleInterval

        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (value != other.value) return false

        return true
    }
}
