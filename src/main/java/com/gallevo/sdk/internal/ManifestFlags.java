/*
 * Reads SDK switches from the app's manifest meta-data and caches each in a static field, where
 * null means not yet read. Every getter reads the bundle on first use, falls back to a default
 * when the package lookup fails, and returns the cached value afterwards.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestFlags {
    private static Boolean foregroundEnabled;
    private static Boolean mockDriveEnabled;
    private static String proxyUrl;
    private static Boolean uploadDisabled;

    public static boolean isForegroundEnabled(Context context) {
        if (foregroundEnabled == null) {
            try {
                // An app with no meta-data block is read as an empty bundle, so the default
                // applies.
                foregroundEnabled = !readMetaData(context).getBoolean("com.gallevo.sdk.disable_foreground", false);
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup leaves foreground mode on, while the other boolean flags
                // default to off.
                foregroundEnabled = Boolean.TRUE;
            }
        }
        return foregroundEnabled;
    }

    static String getProxyUrl(Context context) {
        if (proxyUrl == null) {
            try {
                // A missing key leaves proxyUrl null, so the meta-data is read again on every call
                // until a URL is found.
                proxyUrl = readMetaData(context).getString("com.gallevo.sdk.proxy_url", null);
            } catch (PackageManager.NameNotFoundException e) {
                proxyUrl = null;
            }
        }
        return proxyUrl;
    }

    public static boolean isMockDriveEnabled(Context context) {
        if (mockDriveEnabled == null) {
            try {
                mockDriveEnabled = readMetaData(context).getBoolean("com.gallevo.sdk.testing.enable_mock_drive", false);
            } catch (PackageManager.NameNotFoundException e) {
                mockDriveEnabled = Boolean.FALSE;
            }
        }
        return mockDriveEnabled;
    }

    public static boolean isUploadDisabled(Context context) {
        if (uploadDisabled == null) {
            try {
                uploadDisabled = readMetaData(context).getBoolean("com.gallevo.sdk.disable_upload", false);
            } catch (PackageManager.NameNotFoundException e) {
                uploadDisabled = Boolean.FALSE;
            }
        }
        return uploadDisabled;
    }

    private static Bundle readMetaData(Context context) throws PackageManager.NameNotFoundException {
        // Flag 128 is PackageManager.GET_META_DATA, without which metaData is not filled in.
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        return metaData != null ? metaData : Bundle.EMPTY;
    }
}
