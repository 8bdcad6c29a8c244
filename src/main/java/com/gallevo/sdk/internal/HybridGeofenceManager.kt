/*
 * Puts a GMS and an HMS geofence manager behind one GeofenceManager and calls them one after the
 * other, GMS first. Both delegates are built through GeofenceManagerFactory when this object is
 * constructed, so construction needs the HMS service manager factory to be present. Adding is
 * lenient: one successful delegate is enough, and the other side's failure is only logged.
 * Removing is strict: anything less than both succeeding is reported as a failure, and the message
 * says which side worked.
 */
package com.gallevo.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.location.Location

import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Response
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.GeofenceTransitionType

/**
 * Geofence manager that forwards every request to both the GMS and the HMS geofence managers.
 */
internal class HybridGeofenceManager(context: Context,
                              receiverClass: Class<out BroadcastReceiver>): GeofenceManager(context, receiverClass) {
    private val hmsManager: GeofenceManager = GeofenceManagerFactory.createGeofenceManager(context, receiverClass, LocationServiceType.HMS)
    private val gmsManager: GeofenceManager = GeofenceManagerFactory.createGeofenceManager(context, receiverClass, LocationServiceType.GMS)

    override suspend fun getLastKnownLocation(): Location? {
        // HMS is asked only when GMS returns null. A non-null GMS location is returned without
        // asking HMS at all.
        return gmsManager.getLastKnownLocation() ?: hmsManager.getLastKnownLocation()
    }

    override fun isPendingIntentActive(context: Context): Boolean {
        // This is true only when both delegates report active. The && short-circuits, so HMS is
        // not queried once GMS reports false.
        return gmsManager.isPendingIntentActive(context) && hmsManager.isPendingIntentActive(context)
    }

    override suspend fun addGeofence(geofenceTransitionType: GeofenceTransitionType, gps: GPS, expiry: Int): Response {
        // The calls run one after the other: the HMS add starts only after the GMS add returns.
        // Each delegate is tried whatever the other's outcome.
        val gmsResponse = gmsManager.addGeofence(geofenceTransitionType, gps, expiry)
        val hmsResponse = hmsManager.addGeofence(geofenceTransitionType, gps, expiry)
        return when {
            gmsResponse.isSuccess && hmsResponse.isSuccess -> {
                Response(true, null)
            }

            // For example, if GMS succeeds and HMS fails, the caller still gets Response(true,
            // null). The HMS exception shows up only in the debug log.
            gmsResponse.isSuccess -> {
                GallevoLogger.debugTagged("HybridGeofenceManager", "addGeofence",
                        "Added geofences successfully using GMS " +
                                "but failed to add geofences using HMS with exception: ${hmsResponse.exception}")
                Response(true, null)
            }

            hmsResponse.isSuccess -> {
                GallevoLogger.debugTagged("HybridGeofenceManager", "addGeofence",
                        "Added geofences successfully using HMS " +
                                "but failed to add geofences using GMS with exception: ${gmsResponse.exception}")
                Response(true, null)
            }

            else -> {
                // The message lists the HMS exception before the GMS one, each on its own line.
                Response(false, Exception(StringBuilder("Failed to add geofences using both HMS and GMS with exceptions\nHMS: ")
                        .append(hmsResponse.exception)
                        .append("\nGMS: ")
                        .append(gmsResponse.exception)
                        .toString()))
            }
        }
    }

    override suspend fun removeGeofencesAsync(forceRemove: Boolean): Response {
        val gmsResponse = gmsManager.removeGeofencesAsync(forceRemove)
        val hmsResponse = hmsManager.removeGeofencesAsync(forceRemove)
        return when {
            gmsResponse.isSuccess && hmsResponse.isSuccess -> {
                Response(true, null)
            }

            // Unlike addGeofence, a one-sided success counts as a failure. The caller sees
            // isSuccess false even though one service has already removed its geofences.
            gmsResponse.isSuccess -> {
                Response(false, Exception("Removed geofences successfully using GMS " +
                        "but failed to remove geofences using HMS with exception: ${hmsResponse.exception}"))
            }

            hmsResponse.isSuccess -> {
                Response(false, Exception("Removed geofences successfully using HMS " +
                        "but failed to remove geofences using GMS with exception: ${gmsResponse.exception}"))
            }

            else -> {
                Response(false, Exception(StringBuilder("Failed to remove geofences using both HMS and GMS with exceptions\nHMS: ")
                        .append(hmsResponse.exception)
                        .append("\nGMS: ")
                        .append(gmsResponse.exception)
                        .toString()))
            }
        }
    }
}
