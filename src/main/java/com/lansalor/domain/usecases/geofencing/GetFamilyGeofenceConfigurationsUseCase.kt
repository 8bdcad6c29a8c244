/*
 * Sets each family member's enter and leave notification switches for one location from stored
 * geofence configurations. It resolves the active user's family, looks up each member's
 * configuration through GeofenceActions, and mutates the given entries in place before returning
 * that same list.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.domain.usecases.user.UserActions

class GetFamilyGeofenceConfigurationsUseCase(
    private val geofenceActions: GeofenceActions,
    val userActions: UserActions
) : BaseUseCase<GetFamilyGeofenceConfigurationsUseCase.Params, List<FamilyNotificationEntity>>() {

	data class Params(
        val locationId: String,
        val familyMemberNotifications: List<FamilyNotificationEntity>
    )

	override suspend fun run(params: Params): List<FamilyNotificationEntity> {
		val familyId = userActions.getActiveUser()?.singleFamilyId
		/**
		 * Without a family no lookups run and an empty list comes back, not the input.
		 */
		if (familyId.isNullOrBlank()) {
			return emptyList()
		}
		params.familyMemberNotifications.forEach {
			val geofenceEntity = geofenceActions.getGeofenceConfiguration(locationId = params.locationId, familyId = familyId, memberId = it.familyMember.userId)

			// A missing configuration turns both switches off.
			val wantsEnter = geofenceEntity?.onEnter ?: false
			val wantsLeave = geofenceEntity?.onLeave ?: false
			it.enterEnabled = wantsEnter
			it.leaveEnabled = wantsLeave
		}
		return params.familyMemberNotifications
	}
}
