/*
 * Gathers what an edit-place screen needs for one location id: the minimum geofence radius from
 * remote config, converted to feet, paired with each family member's geofence notification
 * settings for that location. A LocalizedDomainError from loading members or their geofence
 * configurations is returned as APIResult.Error, and any other exception propagates. The radius is
 * read outside the try, so a remote-config failure is thrown rather than wrapped.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GetFamilyGeofenceConfigurationsUseCase
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions
import com.lansalor.domain.utils.Utils
import com.lansalor.domain.wrapper.APIResult

class GetEditPlaceStateUseCase(
    private val remoteConfigActions: RemoteConfigActions,
    private val getFamilyMembersUseCase: GetFamilyMembersUseCase,
    private val getFamilyGeofenceConfigurationsUseCase: GetFamilyGeofenceConfigurationsUseCase,
) : BaseUseCase<String, Pair<Double, APIResult<List<FamilyNotificationEntity>>>>() {

    override suspend fun run(params: String): Pair<Double, APIResult<List<FamilyNotificationEntity>>> {

        val membersGeofenceNotifications = loadMemberNotifications(params)

        // Remote config gives the radius in meters, and it is converted to Double before the feet
        // conversion.
        val minConfigurableRadiusFt = Utils.convertMetersToFeet(remoteConfigActions.getMinGeofenceRadius().toDouble())

        return Pair(
            minConfigurableRadiusFt,
            membersGeofenceNotifications
        )
    }

    // -------------
    // Function(s)
    // -------------

    private suspend fun loadMemberNotifications(locationId: String): APIResult<List<FamilyNotificationEntity>> =
        try {
            val members: List<FamilyMemberEntity> =
                getFamilyMembersUseCase.invoke(GetFamilyMembersUseCase.Params(), true)

            val geofenceNotifications =
                getFamilyGeofenceConfigurationsUseCase.invoke(
                    GetFamilyGeofenceConfigurationsUseCase.Params(
                        locationId = locationId,
                        familyMemberNotifications = members.map {
                            // Each member starts with an entity that holds only the member, and
                            // the geofence use case fills in that member's settings for the
                            // location.
                            FamilyNotificationEntity(
                                familyMember = it,
                            )
                        }
                    ),
                    true
                )

            APIResult.Success(geofenceNotifications)
        } catch (error: LocalizedDomainError) {
            APIResult.Error(error)
        }
}
