/*
 * Turns fused location provider callbacks into a Flow of Location, with one provider registration
 * for each collection. Each collection builds a Play Services request from the domain
 * LocationRequest and registers a callback on the main looper. It then emits only the locations
 * that the validator accepts. When the collector cancels, awaitClose unregisters that callback.
 * Every flow created from one registrar shares its single validator instance.
 */
package com.lansalor.data.datasources.local

import android.content.Context
import android.location.Location
import android.os.Looper
import com.lansalor.data.datasources.validation.LiveLocationValidatorImpl
import com.lansalor.data.datasources.validation.LocationValidator
import com.lansalor.data.ext.toPlayServicesPriority
import com.lansalor.domain.entities.location.LocationRequest
import com.lansalor.logger.ArloLog
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class LocationUpdateRegistrar(
    private val locationValidator: LocationValidator = LiveLocationValidatorImpl()
) {

    fun registerUpdateListener(context: Context, request: LocationRequest): Flow<Location> =
        callbackFlow {
            // The Play Services builder is written fully qualified because the domain
            // LocationRequest is imported under the same simple name.
            val playRequest = com.google.android.gms.location.LocationRequest.Builder(
                request.priority.toPlayServicesPriority(),
                request.updateIntervalMs
            )
                .setMinUpdateIntervalMillis(request.minUpdateIntervalMs)
                .setMaxUpdateDelayMillis(request.maxUpdateDelayMs)
                .setMinUpdateDistanceMeters(request.minUpdateDistanceMeters)
                .build()
            val callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    // Only the newest location in a batched result is considered, and earlier ones
                    // in the same result are dropped.
                    locationResult.lastLocation?.let { location ->
                        launch {
                            ArloLog.d(TAG, "Timestamp ${location.time}. New location ${location.latitude} ${location.longitude}, accuracy ${location.accuracy}")
                            if (locationValidator.shouldSendLocation(location)) {
                                // This suspends while the channel buffer is full, which holds back
                                // this update's coroutine and not the main-thread callback.
                                send(location)
                            } else {
                                ArloLog.d(TAG, "Ignoring location update. Previous location sent recently.")
                            }
                        }
                    }
                }
            }
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            ArloLog.d(TAG, "Requesting location updates for interval ${request.updateIntervalMs}, displacement ${request.minUpdateDistanceMeters} meters, priority ${request.priority}")
            // Callbacks are delivered on the main thread, and the launch above moves the validator
            // check and the send into the producer scope.
            fusedLocationProviderClient.requestLocationUpdates(
                playRequest, callback, Looper.getMainLooper()
            )

            // Keeps the producer open until the collector cancels or the channel closes.
            // callbackFlow throws if the block returns without awaitClose, and without this step
            // the callback would never be removed.
            awaitClose {
                ArloLog.d(TAG, "Removing location updates")
                fusedLocationProviderClient.removeLocationUpdates(callback)
            }
        }

    private companion object {
        @Deprecated("")
        val TAG = LocationUpdateRegistrar::class.java.simpleName
    }
}
