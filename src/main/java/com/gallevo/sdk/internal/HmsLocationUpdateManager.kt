/*
 * Starts, stops and tears down HMS location updates that feed a LocationHandler at a fixed
 * interval. startUpdates first broadcasts the current detection permission locally. If that
 * permission is missing it returns false; otherwise it asks the service to deliver fixes on the
 * ZdHandlers looper. isStarted becomes true only in the asynchronous success callback, and
 * stopUpdates and teardownUpdates do nothing until then. Once it is set, both of them also reset
 * the handler through handleStop.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult
import com.gallevo.sdk.dataprovider.HmsLocationService
import com.gallevo.sdk.dataprovider.LocationHandler

internal class HmsLocationUpdateManager(
    hmsLocationProvider: HmsLocationService,
    private val locationHandler: LocationHandler,
    private val intervalMillis: Long
) : LocationUpdater() {
    private val locationService: HmsLocationService
    /**
     * Set true only when the service reports a successful start; no code in this class sets it
     * back to false.
     */
    private var isStarted = false

    init {
        this.locationService = hmsLocationProvider
    }

    override fun startUpdates(context: Context): Boolean {
        val locationPermission = AndroidApiHelper.hasDetectionPermissions(context)
        // The broadcast is sent on every call, granted or not, so local receivers always learn the
        // current permission state.
        val broadcastIntent = Intent("com.gallevo.sdk.LOCATION_PERMISSION")
        broadcastIntent.putExtra(
            "LOCATION_PERMISSION_STATE_EXTRA_KEY",
            locationPermission
        )

        val localBroadcaster = LocalBroadcastManager.getInstance(context)
        localBroadcaster.sendBroadcast(broadcastIntent)

        if (!locationPermission) {
            GallevoLogger.debugTagged(
                "HmsLocationUpdateManager", "startLocationUpdates",
                "Location permission denied, not requesting location updates"
            )
            return false
        }

        // The request is asynchronous; its outcome arrives later through the callback, so it
        // cannot be returned here.
        locationService.startLocationUpdates(
            context,
            intervalMillis,
            ZdHandlers.getLooper(),
            locationHandler,
            GallevoOperationCallback { result: GallevoOperationResult ->
                if (result.isSuccess) {
                    isStarted = true
                    GallevoLogger.debugTagged(
                            "HmsLocationUpdateManager",
                        "startLocationUpdates\$lambda-0",
                        "started HMS location updates successfully"
                    )
                } else {
                    GallevoLogger.debugTagged(
                        "HmsLocationUpdateManager", "startLocationUpdates\$lambda-0",
                        "failed to start location activity updates " + result.errorMessage
                    )
                }
            }
        )
        // Returns false even after issuing the request; a successful start shows only in isStarted
        // and the log.
        return false
    }

    override fun stopUpdates(context: Context) {
        if (!isStarted) {
            return
        }
        locationService.stopLocationUpdates(
            context,
            GallevoOperationCallback { result: GallevoOperationResult ->
                if (result.isSuccess) {
                    GallevoLogger.debugTagged(
                        "HmsLocationUpdateManager" ,"stopLocationUpdates\$lambda-1",
                        "stopped HMS location updates successfully"
                    )
                } else {
                    GallevoLogger.debugTagged(
                        "HmsLocationUpdateManager", "stopLocationUpdates\$lambda-1",
                        "failed to stop HMS location updates " + result.errorMessage
                    )
                }
            }
        )
        // handleStop runs right after the stop request without waiting for its callback, so the
        // handler is reset even if stopping fails.
        locationHandler.handleStop()
    }

    override fun teardownUpdates(context: Context) {
        if (!isStarted) {
            return
        }

        locationService.teardownLocationUpdates(
            context,
            GallevoOperationCallback { result: GallevoOperationResult ->
                if (result.isSuccess) {
                    GallevoLogger.debugTagged(
                            "HmsLocationUpdateManager",
                            "teardownLocationUpdates\$lambda-2",
                            "teardown HMS location updates successful"
                    )
                } else {
                    GallevoLogger.debugTagged(
                            "HmsLocationUpdateManager",
                            "teardownLocationUpdates\$lambda-2",
                            "failed to teardown HMS location updates" + result.errorMessage
                    )
                }
            }
        )
        // As in stopUpdates, the handler is reset whether or not teardown later succeeds.
        locationHandler.handleStop()
    }

    override fun onTick(millis: Long) {
        // Nothing to do
    }
}
