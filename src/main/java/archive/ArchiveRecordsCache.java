/*
 * A SyncedEntityCache of ArchiveRecord2 items keyed by day, written in a binary form: a presence
 * flag, then start time, duration and availability. storeRecords hands one day's list to the base
 * class, and toDayKey and getItemTime tell it which day a record belongs to. readItem and
 * writeItem must stay in step, field for field.
 */
package archive;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import app.sync.SyncedEntityCache;
import app.text.TimeUtils;
import gateway.ArchiveRecord2;
import gateway.Gateway;

/**
 * The archive records of one camera kept on disk by day, so that the timeline shows a day at once
 * while its records are fetched again.
 */
public class ArchiveRecordsCache extends SyncedEntityCache<ArchiveRecord2> {

    public ArchiveRecordsCache(Gateway gateway, Context context, String key) {
        super(context, "archive-records", key, gateway.getLogger());
    }

    /** Replaces the records of the day of date. */
    public void storeRecords(List<ArchiveRecord2> records, long date) {
        replaceEntries(records, date);
    }

    @Override
    public long toDayKey(long date) {
        // The key is local midnight, so records at 00:10 and at 23:50 of one day share a key.
        return TimeUtils.startOfDay(date);
    }

    @Override
    public long getItemTime(ArchiveRecord2 record) {
        return record.getStartDate().getTime();
    }

    // Called from the base constructor while loading, so it may use no field of this class. A
    // day marker (an empty day) holds no record.
    @Override
    public ArchiveRecord2 readItem(DataInputStream input) throws IOException {
        // False is the day marker that writeItem writes for a null item, and it reads back as
        // null.
        if (!input.readBoolean()) {
            return null;
        }
        long start = input.readLong();
        long duration = input.readLong();
        boolean available = input.readBoolean();
        // The third argument is always 0 here, since writeItem does not store that value.
        return new ArchiveRecordItem(new Date(start), duration, 0, available);
    }

    @Override
    public void writeItem(CacheEntry entry, DataOutputStream output) throws IOException {
        ArchiveRecord2 record = entry.getItem();
        output.writeBoolean(record != null);
        if (record == null) {
            return;
        }
        // The order must match readItem: start in ms, duration, then availability.
        output.writeLong(record.getStartDate().getTime());
        output.writeLong(record.getDuration());
        // A null isAvailable is written as false, so it reads back as false.
        output.writeBoolean(Boolean.TRUE.equals(record.isAvailable()));
    }
}
