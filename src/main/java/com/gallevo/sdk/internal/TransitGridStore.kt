/*
 * Stores transit grid data in a grids table with gallevo_transit_ blob files in the app's files
 * directory, and rebuilds each stored cell as a GisGrid.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File

internal class TransitGridStore : BaseGridDataStore {

  companion object {
    const val SCHEMA_VERSION = 0
  }

  override fun getFilePrefix(): String { return "gallevo_transit_" }

  override fun getBlobDirectory(): File { return context.filesDir }

  override fun getTableName(): String { return "grids" }

  constructor(context: Context, db: SQLiteDatabase) : super(context, db)

  override fun createPoint(latCell: Long, lonCell: Long): BaseGrid {
    return GisGrid(latCell, lonCell)
  }

}
