/*
 * Registers, removes and checks the SDK's circular geofence through Google Play services, and
 * reads the fused last known location. Geofence events go to the receiver class as a broadcast
 * whose action is GMS_GEOFENCE_UPDATE_INTENT. addGeofence, removeGeofencesAsync and
 * isPendingIntentActive each build that same intent, so they all refer to one PendingIntent. Each
 * Play services task is wrapped in suspendCoroutine and resumed once from its completion listener.
 * Failures come back as a Response with success false or as a null location, never as a thrown
 * exception.
 */
package com.gallevo.sdk.internal

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Response
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.GeofenceTransitionType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GmsGeofenceManager(context: Context, receiverClass: Class<out BroadcastReceiver?>) : GeofenceManager(context, receiverClass) {

    /**
     * Created once per manager and shared by addGeofence and removeGeofencesAsync.
     */
    private val geofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Maps the SDK transition type to its Play services value. It then adds one geofence that
     * never expires, because -1 is the no-expiry duration. Every call uses the same fixed request
     * id, so a new registration with that id replaces the geofence that was registered before. The
     * radius is passed in metres as a float; for example, 150 becomes 150.0f.
     */
    override suspend fun addGeofence(type: GeofenceTransitionType, centerGPS: GPS, radius: Int): Response {
        val gmsTransition = when (type) {
            GeofenceTransitionType.ENTRY -> GmsTransition.ENTRY
            GeofenceTransitionType.EXIT -> GmsTransition.EXIT
            GeofenceTransitionType.DWELL -> GmsTransition.DWELL
        }
        // If broadcastForIntent returns null, the coroutine resumes with a failed response.
        // The same applies in removeGeofencesAsync.
        return suspendCoroutine { continuation ->
            val geofenceBuilder = Geofence.Builder()
                .setCircularRegion(
                    centerGPS.latitude, centerGPS.longitude, radius.toFloat()
                )
                .setTransitionTypes(gmsTransition.value)
                .setRequestId("com.gallevo.sdk.geofence.id")
                .setExpirationDuration(-1)
            // The initial trigger matches the watched transition. For example, an ENTRY geofence
            // fires at once if the device is already inside the circle when it is registered.
            val geofenceRequest = GeofencingRequest.Builder()
                .addGeofences(listOf(geofenceBuilder.build()))
                .setInitialTrigger(when(gmsTransition) {
                    GmsTransition.ENTRY -> GeofencingRequest.INITIAL_TRIGGER_ENTER
                    GmsTransition.EXIT -> GeofencingRequest.INITIAL_TRIGGER_EXIT
                    GmsTransition.DWELL -> GeofencingRequest.INITIAL_TRIGGER_DWELL
                })
                .build()
            // The component and action must match those used in removeGeofencesAsync and
            // isPendingIntentActive, so that removal and the active check find this broadcast.
            val intent = Intent(context, receiverClass)
            intent.action = "GMS_GEOFENCE_UPDATE_INTENT"
            val pendingIntent =
                PendingIntents.broadcastForIntent(context, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            if (pendingIntent != null) {
                // The listener runs on success and on failure, so the coroutine is resumed exactly
                // once; on failure the task's exception is only embedded in the message text.
                geofencingClient.addGeofences(geofenceRequest, pendingIntent).addOnCompleteListener {
                    if (it.isSuccessful) {
                        continuation.resume(Response(true, null))
                    } else {
                        continuation.resume(
                            Response(
                                false, Exception(
                                    "Failed to add geofences using GMS with exception: " + it.exception
                                )
                            )
                        )
                    }
                }
            } else {
                continuation.resume(Response(false, Exception("Failed to create the geofence PendingIntent")))
            }
        }
    }

    /**
     * The permission lint is suppressed here, so callers need location permission before calling.
     * The result is null both when the task fails and when the provider has no cached location.
     */
    @Suppress("MissingPermission")
    override suspend fun getLastKnownLocation(): Location? = suspendCoroutine { continuation ->
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnCompleteListener { task -> continuation.resume(if (task.isSuccessful) task.result else null) }
    }

    /**
     * Removes every geofence registered with the shared broadcast PendingIntent. When
     * shouldCancelPendingIntent is true, it also cancels that PendingIntent, so
     * isPendingIntentActive reports false afterwards.
     */
    override suspend fun removeGeofencesAsync(shouldCancelPendingIntent: Boolean): Response {
        return suspendCoroutine  {  continuation ->
            val intent = Intent(context, receiverClass)
            intent.action = "GMS_GEOFENCE_UPDATE_INTENT"
            val pendingIntent =
                PendingIntents.broadcastForIntent(context, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            if (pendingIntent != null) {
                geofencingClient.removeGeofences(pendingIntent)
                    .addOnCompleteListener {
                        // The cancel runs whether or not removal succeeded. FLAG_NO_CREATE means
                        // it acts only on a PendingIntent that already exists.
                        if (shouldCancelPendingIntent) {
                            PendingIntents.broadcastForIntent(
                                context, Intent(context, receiverClass).apply {
                                    action = "GMS_GEOFENCE_UPDATE_INTENT"
                                }, PendingIntent.FLAG_NO_CREATE
                            )?.cancel()
                        }
                        if (it.isSuccessful) {
                            continuation.resume(Response(true, null))
                        } else {
                            continuation.resume(Response(false, Exception("Failed to remove geofences using GMS with exception: " + it.exception)))
                        }
                }
            } else {
                continuation.resume(Response(false, Exception("Failed to create the geofence PendingIntent")))
            }
        }
    }

    /**
     * Looks up the broadcast with FLAG_NO_CREATE, so nothing is created, and treats a null result
     * as inactive. It uses the passed context, not the one given to the constructor.
     */
    override fun isPendingIntentActive(context: Context): Boolean {
        val intent = Intent(context, receiverClass)
        intent.action = "GMS_GEOFENCE_UPDATE_INTENT"
        val pendingIntent =
            PendingIntents.broadcastForIntent(context, intent, PendingIntent.FLAG_NO_CREATE)
        return pendingIntent != null
    }

    /**
     * Holds the Play services transition constants. The value is passed to setTransitionTypes, and
     * the enum itself picks the initial trigger in addGeofence.
     */
    enum class GmsTransition(val value: Int) {
        EXIT(Geofence.GEOFENCE_TRANSITION_EXIT),
        ENTRY(Geofence.GEOFENCE_TRANSITION_ENTER),
        DWELL(Geofence.GEOFENCE_TRANSITION_DWELL);

        companion object {
            /**
             * @return the transition with this Play services value, or null for any other value
             */
            fun getTransition(value: Int): GmsTransition? = values().firstOrNull { it.value == value }
        }
    }
}
