/*
 * Data holder that wraps a single RecordingScheduleMode, with value equality from the data class.
 */
package com.zentarix.sdk.network.data.v5

data class IntervalScheduleValueWrapper(val mode: RecordingScheduleMode) {}
