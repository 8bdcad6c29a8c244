/*
 * Decides whether one recognized activity update should start a trip, and returns that decision
 * with the chosen detector id and a start reason. The detector is picked from the stored SDK
 * config. On Huawei devices a config-or-default lookup can override it, and "google_activity_v1"
 * is the fallback; only ids listed in DetectorIdRegistry are accepted. The fused detector compares
 * in-vehicle confidence against a fixed threshold or checks for a rise since the previous update.
 * The other path uses a fixed threshold or a weighted sum with a recent previous update. The
 * reason comes from the activity's source first and from the detector id second.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.Clock.currentTimeMillis

internal object ActivityTripStartDetector {
    object DetectorIdRegistry {
        /**
         * Allow-list of detector ids; configured entries with any other id, and null entries, are
         * skipped during selection.
         */
        val detectorIds: Set<String> = setOf(
            "google_activity_v1",
            "fused_activity_v1",
        )
    }

    /**
     * When the activity is rejected as stale, tripStartDetector is null and isTripStart is false.
     */
    internal data class Result(
        val isTripStart: Boolean,
        val tripStartDetector: String?,
        val tripStartReason: TripStartReason
    )

    @JvmStatic
    fun detectTripStart(
        context: Context,
        activity: RecognizedActivity,
        previousActivity: RecognizedActivity?
    ): Result {
        // ignore activities older than 2 minutes
        if (currentTimeMillis() - activity.generatedAtTimestamp > 120 * 1000) {
            return Result(
                false, null, TripStartReason.Auto
            )
        }

        // Read configurations
        val sdkConfig = GallevoSharedPreferences.getInstance(context).getSdkConfig()
        val tripStartDetectorsConfig =
            sdkConfig
                ?.tripDetection
                ?.tripStartDetectorsAndroid
                ?.toTypedArray()

        // Find detection algorithm
        val selectedDetectorId = run {
            val first = tripStartDetectorsConfig?.firstOrNull {
                it?.detectorId in DetectorIdRegistry.detectorIds
            }?.detectorId

            // On Huawei devices the match from the default-backed config wins, and the stored
            // config's match is used only when that lookup yields nothing.
            if (DeviceManufacturerUtil.isHuawei) {
                val androidDefault = SdkConfigUtil.getConfigOrDefault(sdkConfig)
                val fromAndroidProvisioned = androidDefault.tripStartDetectors?.toTypedArray()
                fromAndroidProvisioned?.firstOrNull {
                    it?.detectorId in DetectorIdRegistry.detectorIds
                }?.detectorId
            } else {
                null
            } ?: first ?: "google_activity_v1" // default
        }


        val tripStarted = run {
            val fusedActivityValues = "fused_activity_v1"
            if (selectedDetectorId == fusedActivityValues) {
                // Fused algorithm.
                // thresholds are 73, or 49 for HMS
                val minimumConfidence = if (activity.isFromHMS) { 49 } else { 73 }

                // If "Highly likely" (above min. confidence)
                // -> Trip start
                val isHighlyLikely = activity.inVehicleConfidence > minimumConfidence
                        && activity.inVehicleConfidence > 9

                // Non-HMS only: trip start if the confidence rose since the previous activity
                val isLightlyLikely = !activity.isFromHMS && activity.inVehicleConfidence > 9
                        && previousActivity != null && (activity.inVehicleConfidence - previousActivity.inVehicleConfidence) > 0

                // Example for the second case: previous 20 and current 25 give a rise of 5, so a
                // non-HMS update starts a trip even though 25 is below 73.
                isHighlyLikely || isLightlyLikely
            } else {
                // Non-fused path, which includes the default detector: a confidence of 48 or more
                // starts a trip at once.
                if (activity.inVehicleConfidence >= 48) {
                    true
                } else {
                    // subtract previous likelihood from current
                    // if there's a large increase in likelihood,
                    // then start the trip
                    previousActivity
                        ?.let {
                            // check that the previous activity is recent and known
                            val eventTimeRecencyDifference =
                                activity.generatedAtTimestamp -
                                        it.generatedAtTimestamp
                            // The previous update must not be newer than this one and must be less
                            // than 5 minutes older; a difference of 300000 ms, or a negative one,
                            // fails.
                            val eventIsRecent =
                                eventTimeRecencyDifference in 0L until 5 * 60 * 1000L
                            // A previous confidence of -1 is treated as unknown and blocks the
                            // weighted comparison.
                            val eventIsMeaningful =
                                it.inVehicleConfidence != -1

                            eventIsRecent && eventIsMeaningful
                        }
                        ?.takeIf { it }
                        ?.let {
                            val likelihoodTwist =
                                previousActivity.inVehicleConfidence +
                                        2 * activity.inVehicleConfidence

                            // With integer division, 48 * 5 / 2 is 120. Example: previous 40 and
                            // current 45 give 40 + 90 = 130, which starts a trip; previous 10 and
                            // current 40 give 90, which does not.
                            likelihoodTwist >= 48 * 5 / 2
                        }
                        ?: false
                }
            }
        }

        val source = activity.getSource()
        /**
         * Transition sources take precedence over the detector id, so a gmsTransition activity
         * reports GoogleActivityTransition even under the fused detector.
         */
        val tripStartReason = when {
            source == "gmsTransition" -> TripStartReason.GoogleActivityTransition
            source == "hmsTransition" -> TripStartReason.HmsActivityTransition
            selectedDetectorId == "google_activity_v1" -> TripStartReason.GoogleActivity
            selectedDetectorId == "fused_activity_v1" -> TripStartReason.Auto
            else -> TripStartReason.Auto
        }

        return Result(tripStarted, selectedDetectorId, tripStartReason)
    }
}
