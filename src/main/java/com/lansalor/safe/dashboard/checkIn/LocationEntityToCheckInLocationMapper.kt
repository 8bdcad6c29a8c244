/*
 * Copies the ten fields of a location entity, unchanged, into a check-in location UI model, as the
 * transform step of the base mapper.
 */
package com.lansalor.safe.dashboard.checkIn

import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.safe.base.BaseMapper
import com.lansalor.safe.dashboard.checkIn.models.CheckInLocationUiModel

class LocationEntityToCheckInLocationMapper :
    BaseMapper<LocationEntity, CheckInLocationUiModel>() {

    override fun transform(input: LocationEntity): CheckInLocationUiModel {
        with(input) {
            // The arguments are positional, so their order must match the UI model's constructor.
            return CheckInLocationUiModel(
                uuid,
                timestamp,
                latitude,
                longitude,
                address,
                type,
                message,
                geoLocationName,
                geoLocationId,
                geoLocationEventType
            )
        }
    }
}
