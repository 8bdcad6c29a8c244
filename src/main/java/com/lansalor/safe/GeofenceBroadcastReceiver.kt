package com.lansalor.safe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.geofencing.AddGeofencesWorker
import com.lansalor.safe.geofencing.ArloGeofenceEvent
import com.lansalor.safe.geofencing.GeofenceNotificationWorker
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

/**
 * Defaults let the system instantiate the receiver with no arguments; tests can pass their own
 * reporter and preferences.
 */
class GeofenceBroadcastReceiver(
    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter(),
    private val preferencesActions: PreferencesActions = PreferencesRepo.getInstance()
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                // Geofences do not survive a reboot, so they are re-added once the token check
                // passes.
                Intent.ACTION_BOOT_COMPLETED -> handleBootCompleteEvent(context)
                Intent.ACTION_MY_PACKAGE_REPLACED -> {
                    // Skips re-adding geofences after an app update once the clean-up flag is set.
                    if(preferencesActions.getRanGeofenceCleanUp()) return
                    CamSdkTokenValidator.checkTokenIsValid ({
                        context.applicationContext.let {
                            AddGeofencesWorker.start(it)
                        }
                    })
                }
                else -> handleGeofencingEvent(GeofencingEvent.fromIntent(intent), context.applicationContext)
            }
        }
    }

    private fun handleBootCompleteEvent(context: Context) {
        ArloLog.d(TAG, "handleBootCompleteEvent")
        CamSdkTokenValidator.checkTokenIsValid {
            context.applicationContext.let {
                AddGeofencesWorker.start(it)
            }
        }
    }

    private fun handleGeofencingEvent(geofencingEvent: GeofencingEvent?, context: Context) {
        geofencingEvent?.let { gEvent ->
            if (gEvent.hasError()) {
                // Converts the numeric error code to a readable name for the log and the reported
                // message.
                val errorMessage = GeofenceStatusCodes.getStatusCodeString(gEvent.errorCode)
                ArloLog.w(TAG, "Geofence event error: $errorMessage")
                exceptionReporter.logMessage("GeofenceBroadcastReceiver event error: $errorMessage")
            } else {
                ArloLog.d(TAG, "handleGeofencingEvent")
                when (gEvent.geofenceTransition) {
                    // Only enter and exit are forwarded; dwell and other values are just logged.
                    Geofence.GEOFENCE_TRANSITION_ENTER,
                    Geofence.GEOFENCE_TRANSITION_EXIT -> {
                        CamSdkTokenValidator.checkTokenIsValid {
                            context.let {
                                // One event per triggering geofence, all sharing the event's
                                // location; a null list sends an empty list.
                                GeofenceNotificationWorker.start(it, gEvent.triggeringGeofences?.map { geofence ->
                                    ArloGeofenceEvent(
                                        notificationType = if (gEvent.geofenceTransition ==
                                            Geofence.GEOFENCE_TRANSITION_ENTER
                                        ) "enter" else "leave",
                                        requestId = geofence.requestId,
                                        lat = gEvent.triggeringLocation?.latitude,
                                        long = gEvent.triggeringLocation?.longitude
                                    )
                                } ?: listOf())
                            }
                        }
                    }
                    else -> ArloLog.d(TAG, "Invalid transition type: ${gEvent.geofenceTransition}")
                }
            }
        } ?: ArloLog.d(TAG, "Geofence event error: no geofence event found")
    }
}
