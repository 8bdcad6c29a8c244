package com.lansalor.data.datasources.validation

import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG

/**
 * Validator for the user live tracking. this validates that the currently active user has live tracking enabled.
 */
class UserLiveTrackingValidator(
    private val userRepo: UserRepo = UserRepo.getInstance()
) {
    /**
     * Check and validate if the given user has live tracking enabled.
     */
    fun hasLiveTracking(): Boolean {
        val activeUser = userRepo.getActiveUser()
        // False when there is no active user or main family, as well as for non-live modes.
        val hasLiveTracking = activeUser?.mainFamily?.trackingMode == TrackingModeType.LIVE

        ArloLog.d(getTAG(), "User has live tracking: $hasLiveTracking")

        return hasLiveTracking
    }
}
