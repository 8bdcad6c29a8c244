package com.gallevo.sdk.internal;

import android.database.Cursor;
import android.os.Looper;

public final class CursorAndThreadUtils {
    /**
     * True on the SDK handler's looper or on a thread whose name starts with the SDK executor's
     * prefix.
     */
    public static boolean isOnSdkThread() {
        return Looper.myLooper() == ZdHandlers.getLooper() ||
                Thread.currentThread().getName().startsWith("ZDExecService1");
    }

    /**
     * Returns the column index of a column for SQLite queries.
     *
     * @param cursor The cursor for which to get the column index.
     * @param name The column name.
     * @return The column index.
     *
     * @exception IndexOutOfBoundsException if the requested column does not exist.
     */
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        // getColumnIndex returns -1 for an unknown column, which is turned into an exception here.
        if (index < 0) {
            throw new IndexOutOfBoundsException("Column \"" + name + "\" does not exist.");
        }
        return index;
    }
}
