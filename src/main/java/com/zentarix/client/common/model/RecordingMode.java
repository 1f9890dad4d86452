/*
 * Five recording modes: the three motion modes plus local sync and scheduled recording.
 */
package com.zentarix.client.common.model;

public enum RecordingMode {
    OFF,
    DETECTION,
    CONTINUOUS,
    SYNC_LOCAL,
    ON_SCHEDULE
}
