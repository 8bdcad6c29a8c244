/*
 * Applies per-member enter and leave notification settings for one location across the active
 * user's family. It makes one configuration call per member and returns true only if every call
 * succeeds.
 */
package com.lansalor.domain.usecases.geofencing

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.domain.usecases.user.UserActions

class ConfigureFamilyGeofenceNotificationsUseCase(
    private val geofenceActions: GeofenceActions,
    private val userActions: UserActions
) : BaseUseCase<ConfigureFamilyGeofenceNotificationsUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        var result = true
        val activeUser = userActions.getActiveUser()
        val familyId =  activeUser?.singleFamilyId
        // A missing or blank family id fails the whole request before any call is made.
        if(familyId == null || familyId.isBlank()) return false

        params.familyNotifications.forEach { familyNotification ->
            val onSave = geofenceActions.configGeofenceNotifications(
                params.locationId,
                familyId,
                familyNotification.familyMember.userId,
                familyNotification.enterEnabled,
                familyNotification.leaveEnabled
            )
            // onSave is computed before this line, so later members are still configured after a
            // failure; an empty list leaves the result true.
            result = result && onSave
        }
        return result
    }

    data class Params(
        val locationId: String,
        val familyNotifications: List<FamilyNotificationEntity>
    )
}
