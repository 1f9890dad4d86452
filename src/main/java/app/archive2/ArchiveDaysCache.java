/*
 * Stores ArchiveCalendar items in a SyncedEntityCache named "archive-days" and writes each item as
 * one JSON string. Each item is placed in time by the first instant of its month. readItem must
 * mirror writeItem and read exactly one UTF string per entry.
 */
package app.archive2;

import android.content.Context;

import app.sync.SyncedEntityCache;
import app.text.TimeUtils;
import com.zentarix.sdk.network.data.v5.ArchiveCalendar;
import locator.ServiceLocator;
import logging.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class ArchiveDaysCache extends SyncedEntityCache<ArchiveCalendar> {
    @Override
    public long toDayKey(long timestamp) {
        return TimeUtils.startOfDay(timestamp);
    }

    public ArchiveDaysCache(Context context, String key) {
        super(context, "archive-days", key, ServiceLocator.get(Logger.class));
    }

    @Override
    public void writeItem(CacheEntry e, DataOutputStream out) throws IOException {
        // writeUTF rejects a string whose modified UTF-8 form exceeds 65535 bytes by throwing
        // UTFDataFormatException.
        out.writeUTF(e.getItem().toJson());
    }

    // Start of the calendar's month in the calendar's own time zone.
    @Override
    public long getItemTime(ArchiveCalendar x) {
        int year = x.getYear();
        int month = x.getMonth();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(x.getTimezone()));
        // Clearing zeroes the hour, minute, second and millisecond fields, which would otherwise
        // keep the current time of day.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public ArchiveCalendar readItem(DataInputStream in) throws IOException {
        String json = in.readUTF();
        return ArchiveCalendar.fromJson(json);
    }
}
