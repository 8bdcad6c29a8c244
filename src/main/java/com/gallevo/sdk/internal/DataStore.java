package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.data.Vehicle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's store of one driver's data points, in the SQLite database
 * "com.gallevo.sdk.db.&lt;VERSION&gt;&lt;driverId&gt;". Each point is one row keyed by its class,
 * its timestamp and, for events, its event type; saving a point with the same key replaces the
 * row, so a trip or snapshot saved again is updated. Writes are buffered and written in one
 * transaction by flush, which a FlushTask on the SDK looper runs soon after the first buffered
 * write; every read flushes first. Live sensor points given to addDataPoint are also delivered as
 * local broadcasts ("com.gallevo.sdk.&lt;class name&gt;", extra DATA_POINT_EXTRA_KEY) while event
 * delivery is enabled. The same database holds the debug data, collision upload requests, pending
 * app callbacks and the transit and stop sign grids, each behind its own store.
 */
public class DataStore implements TripObserver, Flusher {
    public enum SortOrder { ASC, DESC }

    /** Schema version; one digit of every database name. */
    public static final int VERSION = 1;

    static final String DATA_POINT_EXTRA_KEY = "DATA_POINT_EXTRA_KEY";
    private static final String TABLE = "data_points";
    private static final int FLUSH_THRESHOLD = 500;
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private static DataStore instance;

    private final Context context;
    private final String driverId;
    private final SQLiteOpenHelper helper;
    private final SQLiteDatabase database;
    private final List<DataPoint> pending = new ArrayList<>();
    private final DebugDataStore debugDataStore;
    private final CollisionUploadRequestDataStore collisionUploadRequestDataStore;
    private final SdkCallbackDataStore callbackQueue;
    private final TransitGridStore transitGridStore;
    private final StopSignDetector stopSignStore;
    private boolean eventDeliveryEnabled = true;
    private boolean hasNewEvents;
    private boolean tripScored;

    /** Set once a collision is stored during the current run. */
    public volatile boolean accidentDetected;
    /** The newest recognized activity and whether it arrived since a consumer last looked. */
    public volatile RecognizedActivity lastActivity;
    public volatile boolean activityUpdated;

    private DataStore(Context context, String driverId) {
        this.context = context.getApplicationContext();
        this.driverId = driverId;
        final DataStore store = this;
        helper = new SQLiteOpenHelper(this.context, databaseNameFor(driverId), null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, timestamp INTEGER NOT NULL,"
                        + " subkey TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (type, timestamp, subkey))");
                new DebugDataStore(db).createTable();
                new CollisionUploadRequestDataStore(db).createTable();
                new SdkCallbackDataStore(db).createTable();
                new TransitGridStore(store.context, db).createTable();
                new StopSignDetector(store.context, db, store.driverId).createTable();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = helper.getWritableDatabase();
        debugDataStore = new DebugDataStore(database);
        debugDataStore.initialize();
        collisionUploadRequestDataStore = new CollisionUploadRequestDataStore(database);
        callbackQueue = new SdkCallbackDataStore(database);
        transitGridStore = new TransitGridStore(this.context, database);
        stopSignStore = new StopSignDetector(this.context, database, driverId);
    }

    public static String databaseNameFor(String driverId) {
        return "com.gallevo.sdk.db." + VERSION + driverId;
    }

    /** Opens the store of the driver and makes it the current one. */
    public static synchronized DataStore create(Context context, String driverId) {
        instance = new DataStore(context, driverId);
        return instance;
    }

    /** Opens the store of a driver without making it current (e.g. another driver's leftovers). */
    public static DataStore open(Context context, String driverId) {
        return new DataStore(context, driverId);
    }

    public static synchronized DataStore current() {
        return instance;
    }

    public static synchronized DataStore getInstance() {
        return instance;
    }

    /** The current store if it belongs to the given driver, else null. */
    public static synchronized DataStore forDriver(String driverId) {
        return instance != null && instance.driverId.equals(driverId) ? instance : null;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public String getFilePath() {
        return context.getDatabasePath(databaseNameFor(driverId)).getPath();
    }

    public synchronized void close() {
        flush(true);
        helper.close();
    }

    /** Stores the point (replacing one with the same key); written at the next flush. */
    public synchronized void save(DataPoint point) {
        if (pending.isEmpty()) {
            ZdHandlers.post(new FlushTask(this));
        }
        pending.add(point);
        if (pending.size() >= FLUSH_THRESHOLD) {
            flush(true);
        }
    }

    /** Stores a live point and, while event delivery is enabled, hands it to the listeners. */
    public void addDataPoint(DataPoint point) {
        save(point);
        boolean deliver;
        synchronized (this) {
            deliver = eventDeliveryEnabled;
        }
        if (deliver) {
            Intent intent = new Intent("com.gallevo.sdk." + point.getClass().getSimpleName())
                    .putExtra(DATA_POINT_EXTRA_KEY, point);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /** Writes the buffered points; without force only once the buffer is large. */
    @Override
    public synchronized void flush(boolean force) {
        if (pending.isEmpty() || (!force && pending.size() < FLUSH_THRESHOLD) || !database.isOpen()) {
            return;
        }
        database.beginTransaction();
        try {
            for (DataPoint point : pending) {
                ContentValues values = new ContentValues();
                values.put("type", point.getClass().getName());
                values.put("timestamp", point.timestamp);
                values.put("subkey", subkeyOf(point));
                values.put("json", GSON.toJson(point));
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        pending.clear();
    }

    private static String subkeyOf(DataPoint point) {
        return point instanceof Event && ((Event) point).eventType != null
                ? ((Event) point).eventType.name() : "";
    }

    public <T extends DataPoint> ArrayList<T> getDataPoints(Class<T> type, long start, long end, int limit) {
        return getDataPoints(type, start, end, limit, SortOrder.ASC);
    }

    /**
     * Points of the class with start &lt;= timestamp &lt;= end, in the given order; a negative limit
     * returns all of them.
     */
    public synchronized <T extends DataPoint> ArrayList<T> getDataPoints(Class<T> type, long start, long end,
                                                                         int limit, SortOrder order) {
        flush(true);
        ArrayList<T> points = new ArrayList<>();
        if (!database.isOpen()) {
            return points;
        }
        try (Cursor cursor = database.query(TABLE, new String[]{"json"},
                "type = ? AND timestamp >= ? AND timestamp <= ?",
                new String[]{type.getName(), Long.toString(start), Long.toString(end)}, null, null,
                "timestamp " + order.name() + ", subkey " + order.name(),
                limit < 0 ? null : Integer.toString(limit))) {
            while (cursor.moveToNext()) {
                points.add(GSON.fromJson(cursor.getString(0), type));
            }
        }
        return points;
    }

    /** The point of the class at exactly this timestamp, or null. */
    public <T extends DataPoint> T getDataPoint(Class<T> type, long timestamp) {
        ArrayList<T> points = getDataPoints(type, timestamp, timestamp, 1);
        return points.isEmpty() ? null : points.get(0);
    }

    /**
     * Deletes the oldest points of the class with start &lt;= timestamp &lt;= end, at most limit of
     * them (all when negative), and returns how many went.
     */
    public synchronized int deleteDataPoints(Class<? extends DataPoint> type, long start, long end, int limit) {
        flush(true);
        if (!database.isOpen()) {
            return 0;
        }
        String range = "type = ? AND timestamp >= ? AND timestamp <= ?";
        String[] args = {type.getName(), Long.toString(start), Long.toString(end)};
        if (limit < 0) {
            return database.delete(TABLE, range, args);
        }
        return database.delete(TABLE, "rowid IN (SELECT rowid FROM " + TABLE + " WHERE " + range
                + " ORDER BY timestamp LIMIT ?)",
                new String[]{args[0], args[1], args[2], Integer.toString(limit)});
    }

    /**
     * The events with start &lt;= timestamp &lt;= end. Rows keep every field of an event, so the
     * additional fields are there whichever way the flag is set.
     */
    public ArrayList<Event> getEvents(long start, long end, boolean includeAdditionalFields) {
        return getDataPoints(Event.class, start, end, -1);
    }

    public ArrayList<Event> getEventsOfType(long start, long end, InternalEventType eventType) {
        ArrayList<Event> events = new ArrayList<>();
        for (Event event : getDataPoints(Event.class, start, end, -1)) {
            if (event.eventType == eventType) {
                events.add(event);
            }
        }
        return events;
    }

    public ArrayList<GPS> getGpsPoints(long start, long end) {
        return getDataPoints(GPS.class, start, end, -1);
    }

    /** The newest count GPS points from start on, oldest first. */
    public ArrayList<GPS> getLocations(long start, long count) {
        ArrayList<GPS> points = getDataPoints(GPS.class, start, Long.MAX_VALUE,
                (int) Math.min(count, Integer.MAX_VALUE), SortOrder.DESC);
        Collections.reverse(points);
        return points;
    }

    /** The vehicles recorded for the trip starting at this timestamp. */
    public ArrayList<Vehicle> getVehiclesAt(long timestamp) {
        return getDataPoints(Vehicle.class, timestamp, timestamp, -1);
    }

    /** The trip features saved at the end of the trip for driver/passenger classification, or null. */
    public String getDvpFeatures(long start, long end) {
        for (TripAdditionalInfo info : getDataPoints(TripAdditionalInfo.class, start, end, -1)) {
            if (info.tripFeaturesForDvp != null) {
                return info.tripFeaturesForDvp;
            }
        }
        return null;
    }

    /** The newest client snapshot (upload watermarks), or a new one when none is stored. */
    public ClientSnapshot getClientSnapshot() {
        ArrayList<ClientSnapshot> snapshots =
                getDataPoints(ClientSnapshot.class, Long.MIN_VALUE, Long.MAX_VALUE, 1, SortOrder.DESC);
        return snapshots.isEmpty() ? new ClientSnapshot() : snapshots.get(0);
    }

    public DebugDataStore getDebugDataStore() {
        return debugDataStore;
    }

    public CollisionUploadRequestDataStore getCollisionUploadRequestDataStore() {
        return collisionUploadRequestDataStore;
    }

    public SdkCallbackDataStore getCallbackQueue() {
        return callbackQueue;
    }

    public BaseGridDataStore getTransitGridStore() {
        return transitGridStore;
    }

    public BaseGridDataStore getStopSignStore() {
        return stopSignStore;
    }

    public synchronized void setEventDeliveryEnabled(boolean enabled) {
        eventDeliveryEnabled = enabled;
    }

    public synchronized void setHasNewEvents(boolean hasNewEvents) {
        this.hasNewEvents = hasNewEvents;
    }

    public synchronized void markTripScored(boolean scored) {
        tripScored = scored;
    }
}
