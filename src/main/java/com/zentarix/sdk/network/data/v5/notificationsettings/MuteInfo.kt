/*
 * Marks items whose alerts can be muted up to a set time.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

/**
 * Something whose alerts can be muted until muteUntil (epoch seconds; negative for no end).
 */
interface MuteInfo {
    val muteUntil: Long?
}
