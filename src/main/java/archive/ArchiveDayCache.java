package archive;

import android.content.Context;

import com.zentarix.sdk.network.data.v5.ArchiveCalendar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import app.sync.SyncedEntityCache;
import locator.ServiceLocator;
import logging.Logger;

/**
 * The archive calendars of one camera kept on disk by month, so that the calendar shows a month at
 * once; an entry is keyed by the start of its month.
 */
public class ArchiveDayCache extends SyncedEntityCache<ArchiveCalendar> {

    public ArchiveDayCache(Context context, String cameraId) {
        super(context, "archive-calendar", cameraId, ServiceLocator.get(Logger.class));
    }

    /** The start of the month (default time zone) that date falls in. */
    @Override
    public long toDayKey(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The start of the calendar's month (its month is 0-based). */
    @Override
    public long getItemTime(ArchiveCalendar item) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(item.getYear(), item.getMonth(), 1);
        return calendar.getTimeInMillis();
    }

    // Called from the base constructor while loading, so it may use no field of this class. A
    // month marker holds no calendar.
    @Override
    public ArchiveCalendar readItem(DataInputStream input) throws IOException {
        if (!input.readBoolean()) {
            return null;
        }
        return ArchiveCalendar.fromJson(input.readUTF());
    }

    @Override
    public void writeItem(CacheEntry entry, DataOutputStream output) throws IOException {
        ArchiveCalendar calendar = entry.getItem();
        output.writeBoolean(calendar != null);
        if (calendar == null) {
            return;
        }
        output.writeUTF(calendar.toJson());
    }
}
