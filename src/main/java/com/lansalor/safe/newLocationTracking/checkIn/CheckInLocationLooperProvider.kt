/*
 * Creates a fresh CheckInLocationLooper with its default updater on every call.
 */
package com.lansalor.safe.newLocationTracking.checkIn

import android.content.Context

class CheckInLocationLooperProvider() {
    fun provide(context: Context): CheckInLocationLooper {
        return CheckInLocationLooper(context)
    }
}
