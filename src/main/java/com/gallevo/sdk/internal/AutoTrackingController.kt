/*
 * Keeps the paused or resumed state of automatic trip tracking in shared preferences as a
 * paused-at time, a paused-till time and a pause reason, where -1 and null mean not paused.
 * pauseAutoTracking writes these values and posts a request to end the active trip.
 * resumeAutoTracking clears them and saves a manual PauseTrackingInfo record.
 * isAutoTripTrackingPaused reads them, and once the paused-till time has passed it clears them
 * itself and saves an automatic record. A user pause outranks a business hours pause, and data
 * store writes run later on posted handlers.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.GallevoPauseAutoTrackingResult
import com.gallevo.sdk.GallevoResumeAutoTrackingResult
import com.gallevo.sdk.data.PauseTrackingInfo
import com.gallevo.sdk.database.GallevoSharedPreferences

/**
 * Static utility methods to pause and resume SDK auto trip tracking.
 */
class AutoTrackingController {
    companion object {
        // Pause auto tracking until a specified timestamp
        fun pauseAutoTracking(context: Context, pausedTillTimestamp: Long, pauseReason: ReportingMode): GallevoPauseAutoTrackingResult {
            if (!GallevoImpl2.isSdkSetup(context)) {
                return GallevoPauseAutoTrackingResult.SDK_NOT_SETUP
            }

            // A timestamp equal to now passes this check, but isAutoTripTrackingPaused treats
            // paused-till <= now as expired, so such a pause is cleared on its next check.
            if (pausedTillTimestamp < Clock.currentTimeMillis()) {
                return GallevoPauseAutoTrackingResult.EXPIRED_RESUMPTION_TIME_STAMP
            }

            val sharedPrefs = GallevoSharedPreferences.getInstance(context)

            // isAutoTripTrackingPaused clears a pause whose time has run out, so this is null in
            // that case; for example, an ended user pause lets a business hours pause be stored.
            val currentReportingMode = if (isAutoTripTrackingPaused(context)) sharedPrefs.getPauseReason() else null
            // A business hours pause does not replace a pause requested by the user
            if (currentReportingMode == ReportingMode.User && pauseReason == ReportingMode.BusinessHours) {
                // Returns without touching stored state or the active trip, so the user's pause,
                // its end time and its reason all remain.
                return GallevoPauseAutoTrackingResult.SUCCESS
            }

            // Extending a pause of the same reason keeps the original paused-at time, so the
            // record spans the whole pause; for example, a user pause at 1000 extended at 5000
            // still starts at 1000.
            if (!isAutoTripTrackingPaused(context)) {
                // If API is called while auto tracking is not paused
                sharedPrefs.setPausedAtTimestamp(Clock.currentTimeMillis())
            } else if (pauseReason == ReportingMode.User && sharedPrefs.getPauseReason() == ReportingMode.BusinessHours) {
                // When a user pause replaces a business hours pause, paused-at restarts, so the
                // user's record starts now.
                sharedPrefs.setPausedAtTimestamp(Clock.currentTimeMillis())
            }

            // Paused-till and the reason are always overwritten, so a later call can shorten or
            // lengthen an existing pause.
            sharedPrefs.setPausedTillTimestamp(pausedTillTimestamp)
            sharedPrefs.setPauseReason(pauseReason)

            // Ending the trip is posted rather than done inline, so the result returns before the
            // trip state changes.
            ZdHandlers.postWithContext(context) { endTripOnPause() }
            return GallevoPauseAutoTrackingResult.SUCCESS
        }

        fun resumeAutoTracking(context: Context): GallevoResumeAutoTrackingResult {
            if (!GallevoImpl2.isSdkSetup(context)) {
                return GallevoResumeAutoTrackingResult.SDK_NOT_SETUP
            }

            // If called in a resumed state
            if (!isAutoTripTrackingPaused(context)) {
                GallevoLogger.debug("PauseManager\$Companion", "resumeAutoTracking", "Gallevo: Auto tracking resume called in resumed state")
                return GallevoResumeAutoTrackingResult.SUCCESS
            }

            val sharedPrefs = GallevoSharedPreferences.getInstance(context)

            // A business hours pause cannot be lifted here. It stays until its paused-till time
            // passes, yet the caller still gets SUCCESS.
            if (sharedPrefs.getPauseReason() == ReportingMode.BusinessHours) {
                GallevoLogger.debug("PauseManager\$Companion", "resumeAutoTracking", "Attempt to resume auto tracking while SDK is paused due to business hours")
                return GallevoResumeAutoTrackingResult.SUCCESS
            }

            val pausedAtTimestamp = sharedPrefs.getPausedAtTimestamp()
            if (pausedAtTimestamp != -1L) {
                val resumeTimestamp = Clock.currentTimeMillis()
                // Create a pause tracking info object
                val pauseTrackingInfo = PauseTrackingInfo(pausedAtTimestamp, resumeTimestamp,
                    PauseSource.Manual, sharedPrefs.getPauseReason())
                // Update the pause - resume timestamp to now
                pauseTrackingInfo.timestamp = resumeTimestamp
                // The record runs from paused-at to the actual resume time, not the planned
                // paused-till time. It is saved later on the handler.
                ZdHandlers.post {
                    notifyTripPaused(pauseTrackingInfo)
                }

                // Reset auto resume time stamp so that it is not matched in isAutoTripTrackingPaused
                // without an explicit call to the pauseAutoTracking API
                sharedPrefs.setPausedAtTimestamp(-1)
                // All three values are cleared together, so isAutoTripTrackingPaused sees -1 and
                // reports not paused.
                sharedPrefs.setPausedTillTimestamp(-1)
                sharedPrefs.setPauseReason(null)
                GallevoLogger.debug("PauseManager\$Companion", "resumeAutoTracking", "Gallevo: Auto tracking resumed manually")
            }
            return GallevoResumeAutoTrackingResult.SUCCESS
        }

        /**
         * End the active trip on receiving the pause request
         */
        private fun endTripOnPause() {
            val tripManager = GallevoImpl2.peekInstance()?.vehicleManager
            val activeTrip = tripManager?.activeTrip
            // This is false when there is no instance, no trip, or an end was already requested,
            // so a trip is ended at most once here.
            if (activeTrip?.endRequested == false) {
                tripManager?.driveManager?.transitionTo(TripState.END_ON_PAUSE)
            }
        }

        private fun notifyTripPaused(pauseTrackingInfo: PauseTrackingInfo) {
            val dataStore = GallevoImpl2.peekInstance()?.dataStore
            // Nothing is saved when no SDK instance exists at the time the posted task runs.
            dataStore?.save(pauseTrackingInfo)
        }

        /**
         * This is not a pure query: reading an expired pause clears the stored state and posts an
         * automatic resume record.
         */
        fun isAutoTripTrackingPaused(context: Context): Boolean {
            // If SDK is not set up, we consider auto trip tracking to be paused.
            if (!GallevoImpl2.isSdkSetup(context)) {
                return true
            }

            val currentTimeStamp = Clock.currentTimeMillis()
            val sharedPrefs = GallevoSharedPreferences.getInstance(context)
            val pausedTillTimestamp = sharedPrefs.getPausedTillTimestamp()
            val pausedAtTimestamp = sharedPrefs.getPausedAtTimestamp()

            // Either value being -1 means no pause is stored, including a state left partly set.
            if (pausedTillTimestamp == -1L || pausedAtTimestamp == -1L) {
                return false
            }

            val pauseReason = sharedPrefs.getPauseReason()

            // If pause timestamp has finished
            if (pausedTillTimestamp <= currentTimeStamp) {
                // The lambda captures the values read above, so clearing preferences below does
                // not change what is saved.
                ZdHandlers.post {
                    notifyAutoResume(pausedAtTimestamp, pausedTillTimestamp, pauseReason)
                }
                sharedPrefs.setPausedAtTimestamp(-1)
                sharedPrefs.setPausedTillTimestamp(-1)
                sharedPrefs.setPauseReason(null)
                GallevoLogger.debug("PauseManager\$Companion", "isAutoTripTrackingPaused", "Gallevo: Auto tracking resumed automatically")
                return false
            }

            // auto trip tracking paused
            return true
        }

        /**
         * This is called only with the non-null values read in isAutoTripTrackingPaused, so the !!
         * never meets null. The record's end is the planned paused-till time, while its timestamp
         * is when this task runs.
         */
        private fun notifyAutoResume(pausedAtTimestamp: Long?, pausedTillTimestamp: Long?, pauseReason: ReportingMode?) {
            val dataStore = GallevoImpl2.peekInstance()?.dataStore
            val pauseTrackingInfo = PauseTrackingInfo(pausedAtTimestamp!!, pausedTillTimestamp!!,
                PauseSource.Auto, pauseReason)
            pauseTrackingInfo.timestamp = Clock.currentTimeMillis()
            dataStore?.save(pauseTrackingInfo)
        }
    }
}
