package com.gallevo.sdk.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started by the system with the app, before any SDK call, so the SDK's logger has the
 * application context from the first line on. It serves no data.
 */
public final class GallevoContentProvider extends ContentProvider {
    /**
     * Volatile, because it is set in onCreate and read from any thread. Null until onCreate has
     * run.
     */
    private static volatile Context providerContext;

    public static Context getProviderContext() {
        return providerContext;
    }

    @Override
    public boolean onCreate() {
        // The application context, so the static field never holds a shorter-lived context.
        providerContext = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // It serves no data: queries and types give null, and insert, delete and update change
        // nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
