/*
 * Builds a LocationTrackerUserValidator from shared app state; each provide call creates a new
 * validator and use case, while UserRepo.instance is reused.
 */
package com.lansalor.safe.utils.validation.location_tracker.provider

import com.lansalor.data.datasources.validation.LocationTrackerUserValidator
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.logger.ArloLog

class LocationTrackerUserValidatorProvider {
    fun provide(): LocationTrackerUserValidator {
        // The user id lambda reads AppArchitecture.userId each time it is invoked, and failures
        // are only logged at debug level.
        return LocationTrackerUserValidator(
            GetUserInfoUseCase(
                UserRepo.instance
            ),
            { AppArchitecture.userId },
            { cause -> ArloLog.d(LocationTrackerUserValidator.TAG, "Use case failed: $cause.") },
        )
    }
}
