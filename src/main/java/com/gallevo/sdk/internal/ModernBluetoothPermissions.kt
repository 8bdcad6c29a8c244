/*
 * Bluetooth permission check where supported means BLUETOOTH_SCAN is granted and enabled means
 * BLUETOOTH_CONNECT is granted.
 */
package com.gallevo.sdk.internal

import android.Manifest
import android.content.Context

class ModernBluetoothPermissions : ContextPredicate {
    override fun isSupported(context: Context): Boolean {
        return AndroidApiHelper.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    override fun isEnabled(context: Context): Boolean {
        return AndroidApiHelper.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
    }
}
