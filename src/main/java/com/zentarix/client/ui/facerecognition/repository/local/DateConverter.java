/*
 * Converts between a Date and its millisecond Long from Date.getTime, and passes null through
 * unchanged in both directions so nullable values round-trip.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import java.util.Date;

public final class DateConverter {
    public final Date toDate(Long value) {
        if (value == null) {
            return null;
        }
        return new Date(value.longValue());
    }

    public final Long toTimestamp(Date date) {
        if (date == null) {
            return null;
        }
        return Long.valueOf(date.getTime());
    }
}
