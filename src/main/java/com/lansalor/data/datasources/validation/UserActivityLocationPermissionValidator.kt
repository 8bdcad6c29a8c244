/*
 * Reports whether the app holds the ACTIVITY_RECOGNITION permission in the given context, and logs
 * when it does not.
 */
package com.lansalor.data.datasources.validation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG

class UserActivityLocationPermissionValidator {
    fun isPermissionGranted(context: Context): Boolean {
        // Any result other than PERMISSION_GRANTED, including denial, counts as not granted.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ArloLog.d(getTAG(), "Activity recognition permissions is not granted.")
            return false
        }
        return true
    }
}
