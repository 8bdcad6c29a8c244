/*
 * Keeps one row per grid cell in a SQLite table and keeps the cell's blob in a separate file named
 * from the cell. A subclass supplies the table name, the file prefix and how to build a grid
 * object. insertPoint and saveGrid write to the store: each write first drops expired rows and
 * rows that fall outside the six most recently visited, then writes the blob file, then upserts
 * the row. queryGrid and readPoint rebuild a grid from its row and blob file, and updateLastVisit
 * reads through them before it touches the visit column. Rows and files stay linked only through
 * gridFileName, so any change to the naming breaks both reads and deletes.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class BaseGridDataStore {

    protected Context context;
    /**
     * Sixty days, which is 5,184,000,000 ms. This is the age past which a fetchTimestamp counts as
     * expired, both in updateLastVisit and in the pruning step of insertPoint.
     */
    static final long maxAgeMillis = TimeUnit.DAYS.toMillis(60);

    protected SQLiteDatabase database;

    BaseGridDataStore(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Subclasses build their concrete grid type here. readPoint, saveGrid and deleteGrids all
     * create grids only through this method.
     */
    protected abstract BaseGrid createPoint(long lat, long lon);

    protected abstract String getTableName();

    /**
     * The prefix is the only part of a blob file name that separates one store from another. Two
     * stores with the same prefix and cell would write to the same file.
     */
    protected abstract String getFilePrefix();

    /**
     * Builds the prefix, then latCell, an underscore, lonCell and ".json". For example, prefix
     * "g", latCell 12 and lonCell -7 give "g12_-7.json".
     */
    static String gridFileName(BaseGrid gridPoint, String filePrefix) {
        return Strings.startBuilder(filePrefix)
                         .append(gridPoint.latCell)
                         .append('_')
                         .append(gridPoint.lonCell)
                         .append(".json")
                         .toString();
    }

    /**
     * Lat comes before lon here because every "gridLat = ? AND gridLong = ?" selection in this
     * class binds its arguments in that order.
     */
    private static String[] gridKeyArgs(BaseGrid gridPoint) {
        return new String[]{String.valueOf(gridPoint.latCell), String.valueOf(gridPoint.lonCell)};
    }

    protected File getBlobDirectory() {
        return FileUtils.getSdkDirectory(this.context);
    }

    /**
     * If no grid is stored for this latCell and lonCell, stores one with the default blob
     * and a fetch time 59 days in the past.
     * Otherwise sets the stored grid's fetch time to the current time and saves it again.
     */
    public final void saveGrid(BaseGrid gridPoint) {
        BaseGrid existingGridPoint = queryGrid(gridPoint);
        if (existingGridPoint == null) {
            // Putting the fetch time 59 days back keeps the placeholder just inside maxAgeMillis.
            // At now - 59d it is newer than now - 60d, so it is neither pruned nor rejected by
            // updateLastVisit until one more day passes.
            long lastUpdateTime = Clock.currentTimeMillis() - TimeUnit.DAYS.toMillis(59);
            BaseGrid dummyGridPoint = createPoint(gridPoint.latCell, gridPoint.lonCell);
            dummyGridPoint.lastUpdateTime = lastUpdateTime;
            dummyGridPoint.blob = gridPoint.createDefaultBlob();

            // insertPoint returns false only when the blob file can't be written, and in that case
            // no row is stored.
            boolean result = insertPoint(dummyGridPoint);
            if (!result) {
                GallevoLogger.debugTagged("BaseGridDataStore",
                                           "maybeSaveGridWithDefaultBlob",
                                           "Error saving dummy blob for grid");
            }
        } else {
            // The blob here is the one just read back from the cell's file, so saving it again
            // rewrites the same bytes with a fresh fetch time. The result of insertPoint is
            // ignored on this path.
            existingGridPoint.lastUpdateTime = Clock.currentTimeMillis();
            insertPoint(existingGridPoint);
        }
    }

    /**
     * Retrieve the grid with same latCell and lonCell and update its last visit time.
     * Return null if the grid does not exist in the table or was fetched too long ago,
     * else return the retrieved grid.
     */
    public final BaseGrid updateLastVisit(BaseGrid gridPoint) {
        BaseGrid existingGridPoint = queryGrid(gridPoint);
        if (existingGridPoint == null) {
            return null;
        }

        // A row fetched 61 days ago has lastUpdateTime below now - 60d, so it is reported as
        // missing. The visit column is then left unchanged.
        if (existingGridPoint.lastUpdateTime < (Clock.currentTimeMillis() - maxAgeMillis)) {
            return null;
        }
        // Only the visit column is updated; the blob file and fetchTimestamp stay as they are.
        ContentValues values = new ContentValues();
        values.put("lastVisitTimestamp", existingGridPoint.lastFetchTime);
        String[] gridKeyArgs = gridKeyArgs(gridPoint);
        database.update(getTableName(), values, "gridLat = ? AND gridLong = ?", gridKeyArgs);

        return existingGridPoint;
    }

    /**
     * The drop and create run in this order because createTable issues a plain CREATE TABLE, which
     * would fail if the table still existed.
     */
    final void recreateTable() {
        SQLiteUtility.dropTable(this.database, getTableName());
        createTable();
    }

    /**
     * Remove expired grids and those beyond the six most recently visited, then write the blob
     * to its file and store the grid point in the table.
     *
     * @return true if the grid was stored,
     * false if writing the blob failed
     */
    public final boolean insertPoint(BaseGrid gridPoint) {

        int nDeleted;
        // Expired rows are removed first so they don't take up places among the six most recent
        // visits that the next query counts.
        nDeleted = this.deleteGrids("fetchTimestamp < ?",
                                    String.valueOf(Clock.currentTimeMillis() - maxAgeMillis));

        {
            // This takes the lastVisitTimestamp of the six most recently visited rows, in
            // descending order. The sixth row, which is the last one, holds the smallest value
            // that is still kept.
            Cursor cursor  = this.database.query(getTableName(),
                                                 new String[]{"lastVisitTimestamp"},
                                                 "",
                                                 null,
                                                 null,
                                                 null,
                                                 "lastVisitTimestamp DESC",
                                                 String.valueOf(6));
            if (cursor != null) {
                try {
                    // With fewer than six rows nothing is pruned by visit time. For example,
                    // visits 900, 800, 700, 600, 500 and 400 give a cutoff of 400, and a row
                    // visited at 300 is deleted.
                    if (cursor.getCount() == 6) {
                        if (cursor.moveToLast()) {
                            long lastVisit = cursor.getLong(0);
                            // The comparison is strict, so rows that tie with the cutoff survive.
                            // Pruning also runs before the new row goes in, so the table can end
                            // up holding more than six rows.
                            nDeleted += this.deleteGrids("lastVisitTimestamp < ?",
                                                         String.valueOf(lastVisit));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        GallevoLogger.debugTagged("BaseGridDataStore", "insert", "Removed %d points", nDeleted);
        GallevoLogger.debugTagged("BaseGridDataStore",
                                   "insert",
                                   "Saving point with lastVisitTimestamp:%d",
                                   gridPoint.lastFetchTime);

        String gridFile = gridFileName(gridPoint, getFilePrefix());
        try {
            // The file is written before the row so that no row is stored for a blob that failed
            // to write.
            FileUtils.writeBytes(new File(this.getBlobDirectory(), gridFile), gridPoint.blob);
        } catch (IOException e) {
            return false;
        }

        {
            ContentValues values = new ContentValues();
            values.put("gridLat", gridPoint.latCell);
            values.put("gridLong", gridPoint.lonCell);
            values.put("fetchTimestamp", gridPoint.lastUpdateTime);
            values.put("lastVisitTimestamp", gridPoint.lastFetchTime);
            // Because (gridLat, gridLong) is the primary key, REPLACE overwrites any existing row
            // for the same cell instead of failing.
            this.database.insertWithOnConflict(getTableName(),
                                               null,
                                               values,
                                               SQLiteDatabase.CONFLICT_REPLACE);
        }

        return true;
    }

    /**
     * Returns BaseGrid with blob if it exists else null
     */
    private BaseGrid queryGrid(BaseGrid gridPoint) {
        String[] gridKeyArgs = gridKeyArgs(gridPoint);
        // try-with-resources closes the cursor even when readPoint returns null or throws.
        try (Cursor cursor = database.query(getTableName(),
                                            null,
                                            "gridLat = ? AND gridLong = ?",
                                            gridKeyArgs,
                                            null,
                                            null,
                                            null)) {
            if (cursor == null) {
                return null;
            }
            // readPoint returns null both for a missing row and for an unreadable blob file, so
            // saveGrid treats either case as no stored grid.
            return this.readPoint(cursor);
        }
    }

    final void createTable() {
        // The composite primary key allows at most one row per cell. queryGrid relies on this to
        // read only the first row, and insertPoint relies on it for its REPLACE upsert.
        this.database.execSQL(Strings.startBuilder("CREATE TABLE ")
                                        .append(getTableName())
                                        .append("(")
                                        .append("gridLat")
                                        .append(" INTEGER, ")
                                        .append("gridLong")
                                        .append(" INTEGER, ")
                                        .append("fetchTimestamp")
                                        .append(" INTEGER, ")
                                        .append("lastVisitTimestamp")
                                        .append(" INTEGER, PRIMARY KEY (")
                                        .append("gridLat")
                                        .append(", ")
                                        .append("gridLong")
                                        .append("))")
                                        .toString());
    }

    private BaseGrid readPoint(Cursor cursor) {
        // A fresh cursor sits before the first row, so moveToNext lands on the single matching
        // row. Only fetchTimestamp is copied from the row; lastVisitTimestamp is not read.
        if (cursor.getCount() != 0 && cursor.moveToNext()) {
            BaseGrid gridPoint = this.createPoint(cursor.getLong(
                                                         CursorAndThreadUtils.getColumnIndexOrThrow(cursor, "gridLat")),
                                                   cursor.getLong(CursorAndThreadUtils.getColumnIndexOrThrow(cursor,
                                                                  "gridLong")));
            gridPoint.lastUpdateTime = cursor.getLong(CursorAndThreadUtils.getColumnIndexOrThrow(cursor,
                                                      "fetchTimestamp"));

            String gridFile = gridFileName(gridPoint, getFilePrefix());

            // The blob comes from the file named for the cell in getBlobDirectory. If that file is
            // missing, a FileNotFoundException, which is an IOException, lands in the catch below.
            try (FileInputStream inputStream = new FileInputStream(new File(this.getBlobDirectory(), gridFile))) {
                gridPoint.blob = FileUtils.readBytesAndClose(inputStream);
            } catch (IOException e) {
                GallevoLogger.debugTagged("BaseGridDataStore",
                                           "instantiatePoint",
                                           Strings.startBuilder("Failed reading the blob file: ").append(e.getMessage())
                                                     .toString());
                // The row stays in the table even though null is returned. A later saveGrid call
                // then replaces it with a new placeholder.
                return null;
            }

            return gridPoint;
        } else {
            return null;
        }
    }

    /**
     * The rows that match are read first so that each one's blob file can be removed before the
     * rows themselves are deleted, using the same clause and arguments.
     */
    final int deleteGrids(String whereClause, String... whereArgs) {
        try (Cursor cursor = database.query(getTableName(),
                                            new String[]{"gridLat", "gridLong"},
                                            whereClause, whereArgs, null, null, null)) {
            if (cursor == null) {
                return 0;
            }
            while (cursor.moveToNext()) {
                // Only latCell and lonCell go into the file name, so a throwaway grid built from
                // the two selected columns is enough to rebuild it.
                BaseGrid deletedGridPoint = createPoint(cursor.getLong(0), cursor.getLong(1));
                deletedGridPoint.blob = null;
                deletedGridPoint.lastUpdateTime = 0;
                // The file is deleted through the context by its bare name. The return value of
                // deleteFile is ignored.
                context.deleteFile(gridFileName(deletedGridPoint, getFilePrefix()));
            }
        }
        // Returns the number of rows that SQLite reports as deleted; this is what insertPoint adds
        // up into nDeleted for its log line.
        return database.delete(getTableName(), whereClause, whereArgs);
    }
}
