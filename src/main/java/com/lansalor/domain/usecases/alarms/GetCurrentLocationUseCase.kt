/*
 * Requests fresh location data and turns it into a latitude, longitude pair, or returns null when
 * no location comes back.
 */
package com.lansalor.domain.usecases.alarms

import com.lansalor.domain.architecture.BaseUseCase

class GetCurrentLocationUseCase constructor(
    private val alarmActions: AlarmActions
) : BaseUseCase<Unit, Pair<Double, Double>?>(){

    override suspend fun run(params: Unit): Pair<Double, Double>? {
        return alarmActions.requestNewLocationData()?.run {
            Pair(this.latitude, this.longitude)
        }
    }
}
