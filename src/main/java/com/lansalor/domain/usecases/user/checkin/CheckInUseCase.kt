/*
 * Records a check-in through the user actions layer and fills in an address when the caller gave
 * none. Run resolves the address first, then passes the type, coordinates and address on, and
 * returns the resulting location, which may be null.
 */
package com.lansalor.domain.usecases.user.checkin

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.user.UserActions

class CheckInUseCase (
     private val userActions: UserActions,
     private val geocoderProvider: GeocodeProvider = GeocodeProviderImpl()
): BaseUseCase<CheckInUseCase.Params, Location?>(){

    override suspend fun run(params: Params): Location? {

        // A caller-supplied address wins. Otherwise both coordinates are needed to reverse-geocode
        // the first address line. A missing coordinate or an empty geocoder result gives an empty
        // string.
        val address = params.address ?: run {
            if (params.latitude != null && params.longitude != null)
                geocoderProvider.getAddressFromLocation(params.latitude, params.longitude)?.getAddressLine(0) ?: ""
            else
                ""
        }
        return userActions.checkIn(params.checkInType, params.latitude, params.longitude, address)
    }

    data class Params(
        val checkInType: CheckInType,
        val latitude: Double? = null,
        val longitude: Double? = null,
        val address:String? = null
    )
}
