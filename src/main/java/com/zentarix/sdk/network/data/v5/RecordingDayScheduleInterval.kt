package com.zentarix.sdk.network.data.v5

open class RecordingDayScheduleInterval(
    startTime: String,
    endTime: String,
    override val value: IntervalScheduleValueWrapper,
) : DayScheduleInterval(startTime, endTime, value) {

    val mode: RecordingScheduleMode
        get() = value.mode

    /**
     * Equality and hash use only value, so intervals with different start or end times compare
     * equal when their values match.
     */
    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RecordingDayScheduleInterval

        if (value != other.value) return false

        return true
    }
}
