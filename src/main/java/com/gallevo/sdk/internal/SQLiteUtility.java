/*
 * Schema-migration helpers for SQLite on Android that add, fill and drop columns and tables by
 * building SQL text from the names given.
 */
package com.gallevo.sdk.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SQLiteUtility {
  /**
   * Adds the column only when columnExists reports it absent, so repeated calls are harmless. On a
   * closed database it logs a debug message and returns without changing anything or throwing.
   */
  public static void addColumnIfNotExists(SQLiteDatabase db, String tableName,
                                          String columnName, String columnType) {
    if (!db.isOpen()) {
      String message = "DB is not open. Cannot execute addColumnIfNotExists for " +
          tableName + "," + columnName;
      new IllegalStateException(message);
      GallevoLogger.debugTagged("SQLiteUtility", "addColumnIfNotExists", message,
          new Object[0]);
      return;
    }

    if (columnExists(db, tableName, columnName)) {
      return;
    }
    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;",
        tableName, columnName, columnType));
  }

  /**
   * String.valueOf turns a null default into the text null, so it becomes the literal 'null'. A
   * value such as it's becomes 'it''s'.
   */
  public static void addStringColumnWithDefault(SQLiteDatabase db, String tableName,
                                                String columnName, String columnType,
                                                String defaultValue) {
    // quotes inside the value are doubled so it stays a single SQL string literal
    addColumnWithDefault(db, tableName, columnName, columnType,
        "\'" + String.valueOf(defaultValue).replace("'", "''") + "\'");
  }

  /**
   * The UPDATE runs on every call, even when the column already existed, so it overwrites that
   * column in all rows. defaultValue must already be a valid SQL literal or expression.
   */
  public static void addColumnWithDefault(
      SQLiteDatabase db, String tableName, String columnName, String columnType,
      String defaultValue) {
    addColumnIfNotExists(db, tableName, columnName, columnType);

    db.execSQL("UPDATE " + tableName + " SET " + columnName + " = " + defaultValue);
  }

  public static void dropTable(SQLiteDatabase db, String tableName) {
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
  }

  public static boolean columnExists(SQLiteDatabase db, String tableName,
                                     String columnName) {
    // Each table_info row describes one column, and index 1 holds its name. The match is exact and
    // case-sensitive.
    Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    try {
      // For an unknown table the cursor is empty: moveToFirst fails and isAfterLast is true, so
      // the loop never runs and the result is false.
      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        String name = cursor.getString(1);
        if (columnName.equals(name)) {
          return true;
        }
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }

    return false;
  }
}
