/*
 * Stores stop-sign grid data in the stop_sign table with the gallevo_stop_sign_ file prefix,
 * building each cell as a StopSignsGrid tagged with this detector's driver ID.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class StopSignDetector(context: Context, database: SQLiteDatabase, private val driverId: String) :
    BaseGridDataStore(context, database) {

    override fun createPoint(latCell: Long, lonCell: Long): BaseGrid =
        StopSignsGrid(latCell, lonCell, driverId)

    override fun getTableName(): String = "stop_sign"

    override fun getFilePrefix(): String = "gallevo_stop_sign_"
}
