/*
 * Keeps a capped SQLite log of debug records, each holding a type string, a JSON key, a JSON value
 * and an insert time. An in-memory entryCount mirrors the row count. initialize seeds it from
 * COUNT(*) and purges oversized values, and save, deleteOlderThan and deleteBetween adjust it as
 * they go. Once it reaches 400, trimOldEntries reloads every row in timestamp order and drops the
 * oldest 200. createTable must have run before any other call, and initialize should run before
 * save, because entryCount starts at 0 and trimming depends on it.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugDataStore {
    public static final class DebugDataItem {
        /**
         * Marks items built by the public constructor; only items read back by cursorToItems carry
         * the stored insert time.
         */
        private static final int UNINITIALIZED_TIMESTAMP = -1;
        private JSONObject key;
        private JSONObject value;
        private long timestamp;
        private String type;

        public DebugDataItem(String type, JSONObject key, JSONObject value) {
            this(type, key, value, UNINITIALIZED_TIMESTAMP);
        }

        private DebugDataItem(String type, JSONObject key, JSONObject value, long timestamp) {
            this.type = type;
            this.key = key;
            this.value = value;
            this.timestamp = timestamp;
        }

        public String getKeyJson() {
            return key.toString();
        }

        public JSONObject getKey() {
            return key;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }

        public JSONObject getValue() {
            return value;
        }

        public String getValueJson() {
            return value.toString();
        }
    }

    private static final String TABLE_NAME = "debugData";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_VALUE_LENGTH = "value_length";
    /**
     * Once entryCount reaches this limit, trimming deletes the 200 oldest rows, so 400 rows shrink
     * to 200.
     */
    private static final int SAVED_RECORD_COUNT_LIMIT = 400;
    /**
     * Position of the cutoff row in the ascending list: the 200th oldest row's timestamp goes to
     * deleteOlderThan, which also removes any other rows sharing that timestamp.
     */
    private static final int SAVED_RECORD_COUNT_LIMIT_AFTER_TRIMMING = 200;
    /**
     * save rejects values whose UTF-8 byte count is at or above this; initialize deletes stored
     * rows whose SQLite length(), a character count for text, exceeds it.
     */
    private static final int JSON_VALUE_SIZE_LIMIT = 900000; // 0.9 mb

    private static final String createTableSql = String.format(
            Locale.US,
            "CREATE TABLE %s (%s TEXT, %s INTEGER, %s TEXT, %s TEXT)",
            TABLE_NAME,
            COLUMN_TYPE,
            COLUMN_TIMESTAMP,
            COLUMN_KEY,
            COLUMN_VALUE);
    private static final String selectAllSql = String.format(
            Locale.US,
            "SELECT %s, %s, %s, %s FROM %s ORDER BY %s ASC",
            COLUMN_TYPE,
            COLUMN_KEY,
            COLUMN_VALUE,
            COLUMN_TIMESTAMP,
            TABLE_NAME,
            COLUMN_TIMESTAMP);
    /**
     * Lists only the rows initialize is about to delete as oversized, exposing their value length
     * as value_length so they can be logged without reading the value itself.
     */
    private static final String selectBigValueSql = String.format(
            Locale.US,
            "SELECT %s, %s, length(%s) AS %s FROM %s WHERE length(%s) > %d ORDER BY %s ASC",
            COLUMN_TYPE,
            COLUMN_TIMESTAMP,
            COLUMN_VALUE,
            COLUMN_VALUE_LENGTH,
            TABLE_NAME,
            COLUMN_VALUE,
            JSON_VALUE_SIZE_LIMIT,
            COLUMN_TIMESTAMP);

    private final SQLiteDatabase database;
    /**
     * Package-private running count, kept in step by hand rather than by querying, so rows written
     * to the table outside this class are not reflected in it.
     */
    int entryCount;

    DebugDataStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Converts each row into a DebugDataItem carrying its stored timestamp, in cursor order. A
     * null cursor gives an empty list, and a row whose key or value is not valid JSON is logged
     * and skipped. A SQLiteBlobTooBigException stops the walk and returns the rows parsed so far.
     */
    private List<DebugDataItem> cursorToItems(Cursor cursor) {
        List<DebugDataItem> entries = new ArrayList<>(0);
        try {
            if (cursor != null) {
                entries = new ArrayList<>(cursor.getCount());
                boolean hasNext = cursor.moveToFirst();
                while (hasNext) {
                    String key = cursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, COLUMN_KEY));
                    String value = cursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, COLUMN_VALUE));
                    String type = cursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, COLUMN_TYPE));
                    long timestamp = cursor.getLong(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, COLUMN_TIMESTAMP));

                    DebugDataItem item;
                    try {
                        item = new DebugDataItem(type, new JSONObject(key), new JSONObject(value), timestamp);
                    } catch (JSONException e) {
                        GallevoLogger.debugTagged(
                                "DebugDataStore",
                                "getItemsFromCursor",
                                "Unable to parse entry from debug database: %s",
                                e.getMessage());
                        // Advance before continue, otherwise the loop would re-read the same bad
                        // row forever.
                        hasNext = cursor.moveToNext();
                        continue;
                    }

                    entries.add(item);
                    hasNext = cursor.moveToNext();
                }
            }
        } catch (SQLiteBlobTooBigException e) {
            GallevoLogger.debugWithException(
                    "DebugDataStore",
                    "getItemsFromCursor",
                    e,
                    "Unable to read entry from debug data store");
        }
        return entries;
    }

    private void trimOldEntries() {
        if (entryCount < SAVED_RECORD_COUNT_LIMIT) {
            return;
        }

        // Reloaded from the table because loadAll returns rows in ascending timestamp order, so
        // index 199 is the 200th oldest parsed row.
        List<DebugDataItem> debugEntries = loadAll();
        // Fewer than 200 parsed rows, for example when many rows fail to parse, leaves nothing to
        // trim.
        if (debugEntries.size() < SAVED_RECORD_COUNT_LIMIT_AFTER_TRIMMING) {
            return;
        }
        // Example: 400 rows with distinct timestamps t1..t400 lose t1..t200, and entryCount drops
        // to 200.
        deleteOlderThan(debugEntries.get(SAVED_RECORD_COUNT_LIMIT_AFTER_TRIMMING - 1).getTimestamp());
    }

    void createTable() {
        database.execSQL(createTableSql);
    }

    /**
     * Fetches all entries from the database
     *
     * @return List of entries
     */
    public List<DebugDataItem> loadAll() {
        // try-with-resources closes the cursor once cursorToItems has copied the rows into the
        // list.
        try (Cursor cursor = database.rawQuery(selectAllSql, null)) {
            return cursorToItems(cursor);
        }
    }

    /**
     * Delete entries older than the specified timestamp
     *
     * @param timestamp Timestamp to purge older entries for
     */
    public void deleteOlderThan(long timestamp) {
        // Inclusive bound, so a row stamped exactly at timestamp is deleted too; the returned row
        // count is subtracted to keep entryCount aligned.
        int rowsDeleted = database.delete(
                TABLE_NAME,
                COLUMN_TIMESTAMP + " <= " + timestamp,
                null);
        entryCount -= rowsDeleted;
    }

    /**
     * Deletes rows whose timestamps fall in the closed range from startTimestamp to endTimestamp;
     * if start is greater than end nothing matches and entryCount is unchanged.
     */
    public void deleteBetween(long startTimestamp, long endTimestamp) {
        int rowsDeleted = database.delete(
                TABLE_NAME,
                String.format(
                        Locale.US,
                        "%s >= %d AND %s <= %d",
                        COLUMN_TIMESTAMP,
                        startTimestamp,
                        COLUMN_TIMESTAMP,
                        endTimestamp),
                null);
        entryCount -= rowsDeleted;
    }

    /**
     * Synchronises entryCount with the table, logs and deletes values longer than the size limit,
     * then trims if the count is still at or above 400.
     */
    void initialize() {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        int entries = 0;
        if (cursor != null) {
            // COUNT(*) always returns exactly one row, so moveToFirst lands on it even for an
            // empty table.
            cursor.moveToFirst();
            entries = cursor.getInt(0);
            cursor.close();
        }
        entryCount = entries;

        // Logging only; the cursor is read before the delete below so the log lists what is about
        // to be removed.
        try (Cursor bigJsonEntryCursor = database.rawQuery(selectBigValueSql, null)) {
            boolean hasNext = bigJsonEntryCursor.moveToFirst();
            int bigEntries = bigJsonEntryCursor.getCount();
            if (bigEntries != 0) {
                GallevoLogger.debugTagged(
                        "DebugDataStore",
                        "logAndDeleteBigValueEntries",
                        String.format(
                                Locale.US,
                                "%d entries with big value JSON found, deleting them.",
                                bigEntries));
            }
            while (hasNext) {
                GallevoLogger.debugTagged(
                        "DebugDataStore",
                        "logAndDeleteBigValueEntries",
                        "%s=%s, %s=%d, %s=%d",
                        COLUMN_TYPE,
                        bigJsonEntryCursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(
                                bigJsonEntryCursor,
                                COLUMN_TYPE)),
                        COLUMN_TIMESTAMP,
                        bigJsonEntryCursor.getLong(CursorAndThreadUtils.getColumnIndexOrThrow(
                                bigJsonEntryCursor,
                                COLUMN_TIMESTAMP)),
                        COLUMN_VALUE_LENGTH,
                        bigJsonEntryCursor.getInt(CursorAndThreadUtils.getColumnIndexOrThrow(
                                bigJsonEntryCursor,
                                COLUMN_VALUE_LENGTH)));
                hasNext = bigJsonEntryCursor.moveToNext();
            }
        }

        // The count seeded above minus the rows removed by the same length condition the select
        // used.
        entryCount = entries - database.delete(
                TABLE_NAME,
                String.format(
                        Locale.US,
                        "length(%s) > %d",
                        COLUMN_VALUE,
                        JSON_VALUE_SIZE_LIMIT),
                null);

        trimOldEntries();
    }

    public void save(DebugDataItem entry) {
        // Size is measured in UTF-8 bytes, so a multi-byte character counts more than once;
        // oversized items are logged by type and dropped without touching entryCount.
        if (entry.getValueJson().getBytes(StandardCharsets.UTF_8).length >= JSON_VALUE_SIZE_LIMIT) {
            GallevoLogger.debugTagged(
                    "DebugDataStore",
                    "save",
                    String.format(Locale.US, "Value JSON of Item type %s is too big, skipping save", entry.getType()));
        } else {
            // The stored timestamp comes from the clock at insert time, not from the item, so
            // ordering and trimming follow insert time.
            long timestamp = Clock.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, entry.getType());
            values.put(COLUMN_TIMESTAMP, timestamp);
            values.put(COLUMN_KEY, entry.getKeyJson());
            values.put(COLUMN_VALUE, entry.getValueJson());
            database.insert(TABLE_NAME, null, values);
            // Count first, then trim, so the insert that brings entryCount to 400 triggers
            // deletion immediately.
            entryCount += 1;
            trimOldEntries();
        }
    }
}
