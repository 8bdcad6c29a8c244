/*
 * Wraps AlarmActions.getLastKnownLocation as a parameterless use case and passes its nullable
 * Location through unchanged.
 */
package com.lansalor.domain.usecases.family

import android.location.Location
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.alarms.AlarmActions

class GetLastKnownLocationUseCase(private val alarmRepo: AlarmActions) : BaseUseCase<Unit, Location?>() {

    override suspend fun run(params: Unit): Location? = alarmRepo.getLastKnownLocation()

}
