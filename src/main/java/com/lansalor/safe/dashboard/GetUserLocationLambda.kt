/*
 * Suspends while the current location use case runs, returning its coordinate pair or null.
 */
package com.lansalor.safe.dashboard

import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase

class GetUserLocationLambda(
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
) {
    suspend operator fun invoke(): Pair<Double, Double>? = getCurrentLocationUseCase()
}
