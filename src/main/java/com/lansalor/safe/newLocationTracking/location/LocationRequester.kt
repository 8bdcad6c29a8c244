/*
 * Fetches one high-accuracy fix from the fused location provider as a suspend call. It returns
 * null when the validator reports GPS as disabled or when the request fails. suspendCoroutine
 * turns the Play services task callbacks into a single coroutine result, and each path resumes the
 * continuation only once.
 */
package com.lansalor.safe.newLocationTracking.location

import android.content.Context
import android.location.Location
import com.lansalor.data.datasources.validation.GpsLocationValidator
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocationRequester(
    private val validator: GpsLocationValidator = GpsLocationValidator()
) {
    suspend fun getCurrentLocation(context: Context): Location? = suspendCoroutine { continuation ->
        if (!validator.isGpsLocationEnabled(context)) {
            continuation.resume(null)
            // The return stops the location client from being queried after resuming, since a
            // second resume would throw IllegalStateException.
            return@suspendCoroutine
        }
        val client = LocationServices.getFusedLocationProviderClient(context)
        // A successful task can itself deliver a null location when no fix is available.
        client.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            // Token that never reports a cancellation request.
            object : CancellationToken() {
                override fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
                    // The listener is never stored, and the returned token comes from a fresh
                    // source that nothing cancels.
                    return CancellationTokenSource().token
                }
                override fun isCancellationRequested() = false
            }
        ).addOnSuccessListener { location ->
            continuation.resume(location)
        }.addOnFailureListener {
            continuation.resume(null)
        }
    }
}
