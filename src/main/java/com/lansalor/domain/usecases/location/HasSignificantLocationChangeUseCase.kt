package com.lansalor.domain.usecases.location

import com.lansalor.domain.actions.LocationActions
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.entities.location.Location
import com.lansalor.safe.utils.validation.SignificantLocationValidator
import com.google.android.gms.maps.model.LatLng

/**
 * Tells whether the user moved far enough from [Params.previous] to [Params.current] to check in
 * again, by SignificantLocationValidator's rule (the points carry no accuracy). A point that is
 * missing counts as a change.
 */
class HasSignificantLocationChangeUseCase(
    private val locationActions: LocationActions,
    private val significantLocationValidator: SignificantLocationValidator = SignificantLocationValidator()
) : BaseUseCase<HasSignificantLocationChangeUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        // With no earlier point or no current point, the answer is true, so a check-in is not
        // skipped.
        val previous = params.previous ?: return true
        val current = params.current ?: return true
        // The argument order is the current point, then its accuracy, then the previous point. The
        // accuracy is 0 because Location carries none.
        return significantLocationValidator.isChangeSignificant(
            LatLng(current.latitude, current.longitude), 0f,
            LatLng(previous.latitude, previous.longitude)
        )
    }

    data class Params(val previous: Location?, val current: Location?)
}
