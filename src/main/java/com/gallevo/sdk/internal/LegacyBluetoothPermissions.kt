/*
 * Bluetooth permission check where supported means BLUETOOTH_ADMIN is granted and enabled means
 * BLUETOOTH is granted.
 */
package com.gallevo.sdk.internal

import android.Manifest
import android.content.Context

class LegacyBluetoothPermissions : ContextPredicate {
    override fun isSupported(context: Context): Boolean {
        return AndroidApiHelper.hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    override fun isEnabled(context: Context): Boolean {
        return AndroidApiHelper.hasPermission(context, Manifest.permission.BLUETOOTH);
    }
}
