/*
 * Hands out a Flow of the user's location once both location permissions are granted and GPS is
 * on, and null otherwise. The first successful call wraps the registrar's flow with error logging,
 * duplicate filtering, per-update logging and a completion hook, then stores that chain in
 * locationFlow. Later calls return the same stored chain. When a collection of the chain ends, the
 * completion hook clears locationFlow so the next call builds a new one.
 */
package com.lansalor.data.datasources.local

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location

import com.lansalor.data.datasources.validation.CurrentUserLocationValidatorImpl
import com.lansalor.data.datasources.validation.GpsLocationValidator
import com.lansalor.data.datasources.validation.LocationTrackerPermissionValidator
import com.lansalor.data.datasources.validation.UserActivityLocationPermissionValidator
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.entities.location.LocationRequest
import com.lansalor.logger.ArloLog

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Every collaborator has a default, so the class can be built with no arguments, while each
 * parameter allows replacing one of them.
 */
class CurrentUserLocationUpdater(
    private val locationUpdateRegistrar: LocationUpdateRegistrar =
        LocationUpdateRegistrar(CurrentUserLocationValidatorImpl()),
    private val locationPermissionValidator: LocationTrackerPermissionValidator = LocationTrackerPermissionValidator(),
    private val activityPermissionValidator: UserActivityLocationPermissionValidator =
        UserActivityLocationPermissionValidator(),
    private val gpsLocationValidator: GpsLocationValidator = GpsLocationValidator(),
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()
) {

    companion object {
        val TAG: String = CurrentUserLocationUpdater::class.java.simpleName
    }

    /**
     * Shared decorated chain, or null when none has been built or the last collection ended.
     */
    private var locationFlow: Flow<Location>? = null

    /**
     * Starts fetching the user's current location, or returns the already running location flow.
     * Returns null if the location permissions are not granted or GPS location is disabled.
     */
    @SuppressLint("MissingPermission")
    fun startCurrentUserLocationFlow(context: Context, request: LocationRequest): Flow<Location>? {
        // These checks run before the registrar is reached, which is what the MissingPermission
        // suppression above depends on.
        if (!locationPermissionValidator.isPermissionGranted(context)
            || !activityPermissionValidator.isPermissionGranted(context)
        ) {
            return null
        }

        if (!gpsLocationValidator.isGpsLocationEnabled(context)) {
            return null
        }

        // Repeat callers get the stored decorated chain built below, with its logging and error
        // handling.
        return locationFlow ?: run {
            ArloLog.d(
                TAG,
                "$this startCurrentUserLocationFlow. duration = ${request.updateIntervalMs}, " +
                        "priority = ${request.priority}"
            )
            exceptionReporter.logMessage("$this startCurrentUserLocationFlow " +
                    "duration = ${request.updateIntervalMs}")

            // The decorated chain is stored for later callers; its completion is what resets the
            // shared flow.
            locationUpdateRegistrar.registerUpdateListener(context, request)
                .catch { error ->
                    ArloLog.w(TAG, "Got an error from current location flow", error)
                    // The catch swallows the upstream error after reporting it, so collectors see
                    // a normal completion instead of an exception.
                    exceptionReporter.logMessage(
                        " Got an error from current location flow. Error: $error")
                }
                .distinctUntilChanged()
                .onEach {
                    ArloLog.d(
                        TAG,
                        "$this Current Location changed. timestamp ${it.time}, location ${it.latitude},${it.longitude}," +
                                " accuracy ${it.accuracy}, velocity ${it.speedAccuracyMetersPerSecond} m/s"
                    )
                }
                .onCompletion {
                    // Runs whenever a collection ends, by completion, caught error or
                    // cancellation, so the next start call rebuilds the chain.
                    locationFlow = null
                    // Inside onCompletion, this refers to the FlowCollector receiver, not the
                    // updater, so the logged object differs from the one in the start message.
                    ArloLog.d(TAG, "$this Stopped current user location flow.")
                    exceptionReporter.logMessage("$this Stopped current user location flow.")
                }
                .also { locationFlow = it }
        }
    }
}
