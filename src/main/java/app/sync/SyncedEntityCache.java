/*
 * Keeps synced items of type T in memory, grouped by a day key, and stores them in an app-private
 * file named from the owner id and tag. The constructor loads that file and drops entries older
 * than the max age. replaceEntries swaps one day's items, getEntries returns a copy of one day's
 * list wrapped in CachedEntries, and saveAndClear writes everything back and empties memory.
 * Subclasses supply the day key, the item time and the item serialization, and every map access
 * locks on the map itself.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import logging.Logger;

public abstract class SyncedEntityCache<T> {

    /**
     * Wraps one day's entries; a list holding only a day marker means the day was synced and had
     * no items.
     */
    public static class CachedEntries<T> {

        private final ArrayList<SyncedEntityCache<T>.CacheEntry> entries;
        public final boolean isEmptyDay;

        public CachedEntries(ArrayList<SyncedEntityCache<T>.CacheEntry> entries) {
            this.entries = entries;
            // For example, the single marker left by replaceEntries(emptyList, d) gives isEmptyDay
            // true, while an empty list gives false.
            this.isEmptyDay = entries.size() == 1 && entries.get(0).isDayMarker();
        }

        public boolean hasData() {
            // True for a synced empty day or for any stored entries; false when the day has
            // nothing cached, that is, an empty list.
            return isEmptyDay || entries.size() > 0;
        }

        public ArrayList<T> getItems() {
            // Returns null for an empty day; otherwise returns each entry's item in stored order.
            ArrayList<T> list = null;
            if (!isEmptyDay) {
                list = new ArrayList<>();
                for (SyncedEntityCache<T>.CacheEntry entry : entries) {
                    list.add(entry.getItem());
                }
            }
            return list;
        }

    }

    /**
     * A non-static inner class, so each entry uses its cache's maxAgeMillis, getItemTime and item
     * serialization. An entry is either an item or a day marker, and a dayMarker of 0 means it
     * holds an item.
     */
    public class CacheEntry {

        private final long savedAt;
        private final T item;
        private final long dayMarker;

        public CacheEntry(T item) {
            this.savedAt = System.currentTimeMillis();
            this.item = item;
            this.dayMarker = 0;
        }

        public CacheEntry(long dayMarker) {
            this.savedAt = System.currentTimeMillis();
            this.item = null;
            this.dayMarker = dayMarker;
        }

        /**
         * Reads fields in the same order that write emits them: savedAt, then dayMarker, then the
         * subclass payload. The stored savedAt is kept, so age counts from when the entry was
         * first created.
         */
        public CacheEntry(DataInputStream input)
                throws IOException {
            this.savedAt = input.readLong();
            this.dayMarker = input.readLong();
            this.item = readItem(input);
        }

        public long getDayMarker() {
            return dayMarker;
        }

        private long getAge() {
            return System.currentTimeMillis() - getSavedAt();
        }

        public boolean isDayMarker() {
            return dayMarker != 0;
        }

        /**
         * With the default 7-day max age, an entry saved 8 days ago is expired and load skips it.
         */
        public boolean isExpired() {
            return (getAge() > maxAgeMillis);
        }

        public T getItem() {
            return item;
        }

        /**
         * A marker is dated by its marker value and an item by the subclass time; getKey maps that
         * date to the bucket used in the map.
         */
        public long getDate() {
            return isDayMarker() ? getDayMarker() : getItemTime(item);
        }

        public long getKey() {
            return toDayKey(getDate());
        }

        public long getSavedAt() {
            return savedAt;
        }

        public void write(DataOutputStream output) throws
                IOException {
            output.writeLong(
                    savedAt);
            output.writeLong(
                    dayMarker);
            writeItem(this, output);
        }
    }

    /**
     * Maps a day key from toDayKey to that day's entries, kept in insertion order.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Long, ArrayList<CacheEntry>> entriesByDay = new HashMap<>();
    private final long maxAgeMillis;
    private final Logger logger;
    private final String ownerId;
    private final String tag;
    private final Context context;
    private final String fileName;

    public SyncedEntityCache(Context context, String ownerId, String tag, Logger logger) {
        // The defaults are 10 minutes, 1 minute and a 7-day max age (604,800,000 ms).
        this(context, ownerId, tag, 10 * 60 * 1000, 60 * 1000, 7 * 24 * 60 * 60 * 1000,
                logger);
    }

    public SyncedEntityCache(Context context, String ownerId, String tag, long halfLifeMillis,
            long evaluationFrequencyMillis, long maxAgeMillis, Logger logger) {
        this.context = context;
        this.ownerId = ownerId;
        this.tag = tag;
        this.maxAgeMillis = maxAgeMillis;
        // For example, owner "u1" and tag "events" give sync-cache-u1-events, which toString also
        // uses in log lines.
        this.fileName = String.format("%s-%s-%s", "sync-cache", ownerId, tag);
        this.logger = logger;
        load();
    }

    /**
     * Buckets the entry by its own day key and creates the list on first use.
     */
    private void addEntry(CacheEntry entry) {
        long key = entry.getKey();
        ArrayList<CacheEntry> entries = entriesByDay.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            entriesByDay.put(key, entries);
        }
        entries.add(entry);
    }

    /**
     * Reads entries back to back until no bytes remain. A missing file leaves the cache empty, and
     * an IOException keeps the entries read so far. The log line counts day buckets, not entries.
     */
    private void load() {
        synchronized (entriesByDay) {
            try {
                FileInputStream input = context.openFileInput(fileName);
                DataInputStream stream = new DataInputStream(input);
                try {
                    while (stream.available() > 0) {
                        CacheEntry entry = new CacheEntry(stream);
                        if (!entry.isExpired()) {
                            addEntry(entry);
                        }
                    }
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                logger.log(toString() + " - Entities loaded: " + entriesByDay.size());
            } catch (FileNotFoundException e) {
                // No cache exists
            }
        }
    }

    /**
     * openFileOutput in private mode replaces the earlier file. Entries of every day are written
     * back to back with no count, matching load, which reads until the stream is empty.
     */
    private void save() {
        synchronized (entriesByDay) {
            try {
                FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                DataOutputStream output = new DataOutputStream(fOut);
                try {
                    Collection<ArrayList<CacheEntry>> entriesCollection = entriesByDay.values();
                    for (ArrayList<CacheEntry> entriesArray : entriesCollection) {
                        for (CacheEntry entry : entriesArray) {
                            entry.write(output);
                        }
                    }
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // Cannot save
            }
            logger.log(toString() + " - Entities saved: " + entriesByDay.size());
        }

    }

    /**
     * Looks up the bucket by day key, so any two dates with the same key return the same entries.
     * An unknown day gives an empty CachedEntries whose hasData is false.
     */
    public CachedEntries<T> getEntries(long date) {
        CachedEntries<T> result = null;
        synchronized (entriesByDay) {
            logger.log(toString() + " - Entities count: " + entriesByDay.size());
            ArrayList<CacheEntry> entries = entriesByDay.get(toDayKey(date));
            if (entries == null) {
                entries = new ArrayList<>();
            }
            logger.log(toString() + " - found " + entries.size()
                + " Entities for date " + new Date(date));
            // Wraps a copy of the map's list, so a later replaceEntries on this day does not
            // change what this result holds.
            result = new CachedEntries<>(new ArrayList<>(entries));
        }
        return result;
    }


    /**
     * Holds the lock across both save and clear, so no replaceEntries can run between them.
     * Afterwards reads return empty until replaceEntries refills memory, since the file is read
     * only in the constructor.
     */
    public void saveAndClear() {
        synchronized (entriesByDay) {
            save();
            entriesByDay.clear();
        }
    }

    /**
     * Empties the bucket for date's day key, then adds either one day marker for date or each
     * item. Items are bucketed by their own getItemTime key, so an item from another day goes into
     * that day's list without clearing it. Changes stay in memory until saveAndClear.
     */
    public void replaceEntries(List<T> items, long date) {
        synchronized (entriesByDay) {
            logger.log(toString() + " - updateing with " + items.size() + " Entities");
            ArrayList<CacheEntry> entries = entriesByDay.get(toDayKey(date));
            if (entries != null) {
                entries.clear();
            }
            if (items.size() == 0) {
                // No data currently exists, mark this date as empty
                addEntry(new CacheEntry(date));
            } else {
                for (T item : items) {
                    addEntry(new CacheEntry(item));
                }
            }
        }
    }

    @Override
    public String toString() {
        return fileName;
    }

    /**
     * getEntries finds stored items only if this returns the same key for the queried date as for
     * each item's time.
     */
    public abstract long toDayKey(long date);

    public abstract long getItemTime(T t);

    public abstract T readItem(DataInputStream input) throws IOException;

    /**
     * Also called for day markers, whose item is null. readItem must consume exactly what this
     * writes, because entries carry no length prefix.
     */
    public abstract void writeItem(CacheEntry entry, DataOutputStream output) throws IOException;
}
