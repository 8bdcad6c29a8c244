/*
 * Decides whether a new location fix counts as a real move from a previous fix. It first needs
 * Utils to report a significant change, then needs the distance to reach the sum of both accuracy
 * radii. After that it accepts improved accuracy, and otherwise rejects fixes whose accuracy is at
 * or above the limit. Each outcome is logged.
 */
package com.lansalor.safe.utils.validation

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.utils.Utils
import com.google.android.gms.maps.model.LatLng

class SignificantLocationValidator {

    /**
     * With the default previousAccuracy of 0, the sum is just currentAccuracy, and any positive
     * current accuracy counts as not improved.
     */
    fun isChangeSignificant(
        currentLatLng: LatLng,
        currentAccuracy: Float,
        previousLatLng: LatLng,
        previousAccuracy: Float = 0f
    ): Boolean {
        // Computed before the Utils check so the rejection log can still report it.
        val distance = Utils.distanceBetweenLatLong(
            currentLatLng.latitude,
            currentLatLng.longitude,
            previousLatLng.latitude,
            previousLatLng.longitude
        )

        if (!Utils.hasSignificantLocationChange(
                currentLatLng.latitude,
                currentLatLng.longitude,
                previousLatLng.latitude,
                previousLatLng.longitude
            )
        ) {
            ArloLog.d(TAG, "Location change not significant. Distance $distance meters, new accuracy $currentAccuracy. Rejecting.")
            return false
        }

        // For example, current 20 and previous 30 give a sum of 50; a distance of 60 leaves a
        // delta of 10 and passes the next check.
        val accuracySum = currentAccuracy + previousAccuracy
        val distanceAccuracyDelta = distance - accuracySum

        ArloLog.d(
            TAG, "Distance $distance meters, new accuracy $currentAccuracy, " +
                    "old accuracy $previousAccuracy, accuracySum $accuracySum , " +
                    "distanceAccuracyDelta $distanceAccuracyDelta meters"
        )

        // When the distance is below the combined radii, the two fixes overlap and the move cannot
        // be told apart from accuracy noise.
        return if (distance >= accuracySum) {
            if (currentAccuracy < previousAccuracy) {
                ArloLog.d(
                    TAG, "Location changed and accuracy improved by ${previousAccuracy - currentAccuracy} meters. " +
                            "Accepting."
                )
                return true
            }

            // Reached only when accuracy did not improve. For example, previous 50, current 120
            // and distance 200 pass the sum check (200 >= 170), but are rejected because 120 >=
            // 100.
            if (currentAccuracy >= HORIZONTAL_INACCURACY_LIMIT) {
                ArloLog.d(TAG, "Location changed but accuracy is above threshold. Rejecting.")
                false
            } else {
                ArloLog.d(
                    TAG, "Location changed but accuracy worsened by ${currentAccuracy - previousAccuracy} meters. " +
                            "Accepting."
                )
                true
            }
        } else {
            ArloLog.d(TAG, "Location not changed because accuracySum < distance. Rejecting.")
            false
        }
    }

    companion object {
        private const val HORIZONTAL_INACCURACY_LIMIT = 100f
    }
}
