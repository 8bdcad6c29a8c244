/*
 * Runs the check-in use case for an address and returns the resulting location, which may be null.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.CheckInUseCase

suspend fun checkIn(checkInUseCase: CheckInUseCase, checkInType: CheckInType?, address: String): Location? {
    // A null check-in type falls back to MANUAL, so callers may omit it.
    return checkInUseCase(
        CheckInUseCase.Params(
            checkInType ?: CheckInType.MANUAL,
            address = address
        )
    )
}
