/*
 * Starts the location foreground worker once the device has finished booting, and ignores any
 * other broadcast action or a missing context.
 */
package com.lansalor.safe.newLocationTracking.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.newLocationTracking.worker.LocationForegroundWorker

class NewLocationTrackingInitializationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        ArloLog.d(TAG, "onReceived: invoked")

        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        context ?: return
        LocationForegroundWorker.start(context)
    }
}
