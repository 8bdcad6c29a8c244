/*
 * Feeds the current user's location updates into the shared view model for as long as the calling
 * coroutine runs. If the use case returns null no collection happens and the function returns at
 * once.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.domain.usecases.location.ObserveCurrentUserLocationUseCase
import com.lansalor.logger.ArloLog

import kotlinx.coroutines.flow.collectLatest

internal suspend fun CheckInFragment.collectCurrentLocation(observeCurrentUserLocationUseCase: ObserveCurrentUserLocationUseCase) {
    observeCurrentUserLocationUseCase(
        ObserveCurrentUserLocationUseCase.Params(
            requireContext().applicationContext
        )
    )?.collectLatest { location ->
        ArloLog.e(
            "CheckInFragment",
            "Received location update. Refreshing the UI state for current user."
        )
        sharedViewModel.updateMemberLocation(location)
    }
}
