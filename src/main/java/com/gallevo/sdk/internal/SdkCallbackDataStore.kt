/*
 * Persists pending SDK callbacks in one SQLite table keyed by trip timestamp plus event type, so
 * each trip holds at most one row per type. createTable must run once before the other calls.
 * Saves replace any row with the same key, loads return all rows oldest first, and deletes remove
 * one exact key. Every operation except createTable does nothing when the database is closed.
 */
package com.gallevo.sdk.internal

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class SdkCallbackDataStore(private val db: SQLiteDatabase) {

    private val tableName = "SdkCallback"
    private val timestampColumn = "tripTimestamp"
    private val typeColumn = "type"
    private val dataColumn = "data"
    /**
     * A plain CREATE TABLE fails if the table already exists, so this must run only once per
     * database.
     */
    private val createTableSql =
            "CREATE TABLE $tableName ($timestampColumn INTEGER, $typeColumn TEXT, $dataColumn TEXT, PRIMARY KEY ($timestampColumn, $typeColumn))"
    private val selectAllSql = "SELECT * FROM $tableName ORDER BY $timestampColumn ASC"

    fun saveCallback(sdkCallback: SdkCallbackRecord) {
        if (!db.isOpen) return

        val cv = ContentValues()
        cv.put(timestampColumn, sdkCallback.timestamp)
        cv.put(typeColumn, sdkCallback.type.name)
        cv.put(dataColumn, sdkCallback.data)

        log(
                "saveCallback",
                "Saving callback with tripTimestamp: ${sdkCallback.timestamp}, type: ${sdkCallback.type.name}"
        )
        // CONFLICT_REPLACE overwrites the row with the same timestamp and type, and a result of -1
        // means the insert failed, which is only logged.
        if (db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE) ==
                        -1L
        ) {
            log("saveCallback", "Failed saving callback")
        }
    }

    fun loadCallbacks(): List<SdkCallbackRecord> {
        if (!db.isOpen) return listOf()

        val cursor = db.rawQuery(selectAllSql, null)
        val records = arrayListOf<SdkCallbackRecord>()
        cursor.use {
            while (cursor.moveToNext()) {
                val timestamp = cursor.getLong(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, timestampColumn))
                val callbackType = cursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, typeColumn))
                val data = cursor.getString(CursorAndThreadUtils.getColumnIndexOrThrow(cursor, dataColumn))
                // The type was stored as the enum name, so valueOf restores it. A stored name that
                // matches no TripEventType constant throws IllegalArgumentException and ends the
                // load.
                records.add(
                        SdkCallbackRecord(
                                timestamp = timestamp,
                                data = data,
                                type = TripEventType.valueOf(callbackType)
                        )
                )
            }
        }
        return records
    }

    fun deleteCallback(tripTimestamp: Long, type: TripEventType?) {
        // With a null type nothing is deleted, because rows are removed only by their full key.
        if (!db.isOpen || type == null) return

        log(
                "deleteCallback",
                "deleting callback with tripTimestamp: $tripTimestamp, type: $type"
        )
        // Zero affected rows, for example when the callback was already deleted, is logged as a
        // failure.
        if (db.delete(
                        tableName,
                        "$timestampColumn=? AND $typeColumn=?",
                        arrayOf(tripTimestamp.toString(), type.name)
                ) == 0
        ) {
            log("deleteCallback", "Failed deleting callback")
        }
    }

    fun createTable() {
        db.execSQL(createTableSql)
    }

    private fun log(methodName: String, message: String) {
        GallevoLogger.debug("SdkCallbackDataStore", methodName, message)
    }
}
