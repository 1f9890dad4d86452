/*
 * Base type of schedule entries; each subclass fixes when its value applies.
 */
package com.zentarix.sdk.network.data.v5

/**
 * An entry of one day of a schedule: an interval or a point in time, with its value.
 */
abstract class DaySchedule {
    abstract val value: Any?
}
