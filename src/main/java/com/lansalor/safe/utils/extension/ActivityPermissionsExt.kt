/*
 * Extension functions that check location and contacts permissions and start the location
 * permission flow from an Activity. requestOSAppropriateLocationPermission takes the background
 * path on Android Q and later. That path runs the foreground flow only once background access is
 * held, and otherwise asks the popup coordinator to show the enable-location UI. Before Q, the
 * foreground flow runs directly.
 */
package com.lansalor.safe.utils.extension

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.lansalor.domain.utils.Utils
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData

fun Context.isFineLocationPermissionEnabled(): Boolean {
    return (ContextCompat.checkSelfPermission(
        this,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    )) == PackageManager.PERMISSION_GRANTED
}

fun Context.isWriteContactsEnabled(): Boolean {
    val permissionCheck = ContextCompat.checkSelfPermission(
        this,
        android.Manifest.permission.WRITE_CONTACTS
    )
    return (permissionCheck == PackageManager.PERMISSION_GRANTED)
}

/**
 * Returns true only when fine location is granted and Utils.isGpsLocationEnabled() passes.
 * Otherwise it either starts the system request, whose result arrives later, or calls
 * showEnableLocationDialog, and in both cases returns false.
 */
fun Activity.requestLocationPermission(): Boolean {
    var isFineLocationGranted = false

    if (!isFineLocationPermissionEnabled()) {
        effectivelyRequestLocationPermission()
    } else {
        isFineLocationGranted = Utils.isGpsLocationEnabled()
        if (!isFineLocationGranted)
            showEnableLocationDialog()
    }

    return isFineLocationGranted
}

/**
 * Request code 105 identifies this request in the Activity's permission result callback.
 */
private fun Activity.effectivelyRequestLocationPermission() {
    requestPermissions(
        arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ),
        105
    )
}

fun Activity.requestBackgroundLocationPermission(): Boolean {
    return if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        requestLocationPermission()
    } else {
        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableLocationData))
        false
    }
}

fun Activity.requestOSAppropriateLocationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        requestBackgroundLocationPermission()
    } else {
        requestLocationPermission()
    }
}
