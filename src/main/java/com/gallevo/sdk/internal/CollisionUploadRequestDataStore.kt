/*
 * Stores one upload watermark per trip timestamp and data type in a SQLite table, and reads them
 * back one at a time or as a list. createTable must run before the other methods can find the
 * table. Every other public method first checks that the database is open; if it is not, it
 * returns without doing anything, or returns -1 or an empty list.
 */
package com.gallevo.sdk.internal

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Collections

/**
 * Consists all methods to read/write in the database for [CollisionUploadRequest] info.
 * IMPORTANT - Class isn't thread safe, it's callers responsibility to ensure that access to
 * methods of this class are not made on multiple threads at once.
 */
internal class CollisionUploadRequestDataStore(private val db: SQLiteDatabase) {
    private val tableName = "CollisionUploadRequest"
    private val tripTimestampColumn = "tripTimestamp"
    private val dataTypeColumn = "dataType"
    private val uploadWatermarkColumn = "uploadWatermark"
    /**
     * The composite primary key allows one row per pair of trip timestamp and data type. The type
     * is stored by its enum name, so getAllRequests can only read back names that still match a
     * DataType constant.
     */
    private val createTableSql = "CREATE TABLE CollisionUploadRequest " +
            "($tripTimestampColumn INTEGER, $dataTypeColumn TEXT, $uploadWatermarkColumn INTEGER," +
            " PRIMARY KEY ($tripTimestampColumn, $dataTypeColumn))"
    /**
     * Bind arguments must be given in this order: the timestamp string, then dataType.name.
     */
    private val keyWhereClause = "$tripTimestampColumn = ? AND $dataTypeColumn = ?"

    fun saveRequest(request: CollisionUploadRequest) {
        if (!db.isOpen) {
            return
        }
        val values = buildContentValues(
            request.tripTimestamp, request.dataType,
            request.uploadWatermark)
        // With CONFLICT_ABORT, saving a pair that already exists leaves the old row in place, and
        // the failure result is discarded. Use updateWatermark to change an existing row.
        db.insertWithOnConflict(tableName, null, values,
            SQLiteDatabase.CONFLICT_ABORT)
    }

    fun updateWatermark(tripTimestamp: Long, dataType: DataType, uploadWatermark: Long) {
        if (!db.isOpen) {
            return
        }
        // The key columns are rewritten with the same values, so the row key never changes. If no
        // row matches, nothing is inserted.
        val values = buildContentValues(tripTimestamp, dataType, uploadWatermark)
        db.update(tableName, values, keyWhereClause,
            arrayOf(tripTimestamp.toString(), dataType.name))
    }

    fun deleteRequest(tripTimestamp: Long, type: DataType) {
        if (!db.isOpen) {
            return
        }
        val deleted = db
            .delete(
                tableName,
                "$tripTimestampColumn=? AND $dataTypeColumn=?",
                arrayOf(tripTimestamp.toString(), type.name)
            )
        // A count of zero means no row had this key. It is only logged, not raised.
        if (deleted == 0) {
            GallevoLogger.debugTagged("CollisionUploadRequestDataStore",
                "deleteRequest","Failed deleting collision request: $tripTimestamp, $type")
        }
    }

    fun getUploadWatermark(tripTimestamp: Long, zdrDataType: DataType): Long {
        if (!db.isOpen) {
            GallevoLogger.debugTagged("CollisionUploadRequestDataStore",
                "getUploadWatermark","Db is closed, returning -1 as upload watermark")
            // -1 also means "no row", so callers cannot tell a closed database from a missing
            // request.
            return -1
        }
        var uploadWatermark: Long = -1

        val cursor: Cursor? =
            db.query(
                tableName,
                arrayOf(uploadWatermarkColumn),
                keyWhereClause,
                arrayOf(tripTimestamp.toString(), zdrDataType.name),
                null,
                null,
                null
            )

        // use closes the cursor even if reading throws. The primary key lets at most one row
        // match. For example, a saved (1000, GPS) row with watermark 1500 returns 1500, while an
        // unsaved (1000, Motion) returns -1.
        cursor?.use {
            if (it.moveToFirst()) {
                val uploadWatermarkIndex = CursorAndThreadUtils.getColumnIndexOrThrow(
                    it, uploadWatermarkColumn
                )
                uploadWatermark = it.getLong(uploadWatermarkIndex)
            }
        }
        return uploadWatermark
    }

    /**
     * Takes a Long range, if specified fetches all collision watermarks for trips which have
     * timestamp in the given range - both ends inclusive. Else returns all collision watermarks.
     */
    fun getAllRequests(range: LongRange? = null): List<CollisionUploadRequest> {
        if (!db.isOpen) {
            GallevoLogger.debugTagged("CollisionUploadRequestDataStore",
                "getAllRequests", "Db is closed, returning empty collision requests")
            return Collections.emptyList()
        }
        val collisionUploadRequests = mutableListOf<CollisionUploadRequest>()
        // With no range, null selection and null args return every row. BETWEEN includes both
        // ends, so 100..200 matches 100 and 200 but not 201.
        db.query(
            tableName,
            null,
            if (range == null) null else "$tripTimestampColumn BETWEEN ? AND ?",
            if (range == null) null else arrayOf(range.first.toString(),
                range.last.toString()),
            null,
            null,
            null,
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val tripTimestampIndex = CursorAndThreadUtils.getColumnIndexOrThrow(cursor,
                        tripTimestampColumn)
                    val tripTimestamp = cursor.getLong(tripTimestampIndex)

                    val dataTypeIndex = CursorAndThreadUtils.getColumnIndexOrThrow(cursor, dataTypeColumn)
                    val dataType = cursor.getString(dataTypeIndex)

                    val uploadWatermarkIndex = CursorAndThreadUtils.getColumnIndexOrThrow(cursor,
                        uploadWatermarkColumn)
                    val uploadWatermark = cursor.getLong(uploadWatermarkIndex)

                    // DataType.valueOf throws if a stored name no longer matches any constant.
                    collisionUploadRequests.add(
                        CollisionUploadRequest(tripTimestamp, DataType.valueOf(dataType),
                            uploadWatermark)
                    )
                } while (cursor.moveToNext())
            }
        }
        return collisionUploadRequests
    }

    fun createTable() {
        // The SQL has no IF NOT EXISTS, so running this against an existing table makes execSQL
        // throw.
        db.execSQL(createTableSql)
    }

    private fun buildContentValues(tripTimestamp: Long, dataType: DataType, uploadWatermark: Long):
            ContentValues {
        return ContentValues().apply {
            put(tripTimestampColumn, tripTimestamp)
            put(dataTypeColumn, dataType.name)
            put(uploadWatermarkColumn, uploadWatermark)
        }
    }

}
