package com.lansalor.data.datasources.validation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG

/**
 * The location tracker runs in the background, so it needs fine location and, from Android 10 on,
 * background location.
 */
class LocationTrackerPermissionValidator {
    fun isPermissionGranted(context: Context): Boolean {
        // Below Android 10 the background entry is null, and listOfNotNull drops it. Only fine
        // location is then checked.
        val permissions = listOfNotNull(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q }
        )
        // A single denied permission fails the whole check.
        if (permissions.any { ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }) {
            ArloLog.d(getTAG(), "Location permissions are not granted.")
            return false
        }
        return true
    }
}
