/*
 * Builds a one-member family view for the signed-in user. It fetches the user and their family,
 * then the last known location, and wraps them in a FamilyWithMembers whose only member is that
 * user. The member always has index 0, an ACCEPTED invitation and the DEFAULT state, and the admin
 * and owner flags come from the family entity.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.errors.NoSuchUserException
import com.lansalor.domain.usecases.contacts.TrackingModeType

class GetCurrentUserWithLastLocationUseCase(
    private val getCurrentUserWithFamilyUseCase: GetCurrentUserWithFamilyUseCase,
    private val getLastKnownLocationUseCase: GetLastKnownLocationUseCase,
) : BaseUseCase<Unit, FamilyWithMembers?>() {

    @Throws(NoSuchUserException::class)
    override suspend fun run(params: Unit): FamilyWithMembers? {
        // Both halves of the destructured result are read below, so this lookup has to succeed
        // before the location is fetched.
        val (userEntity, familyEntity) = getCurrentUserWithFamilyUseCase.invoke(true)

        val lastLocation = getLastKnownLocationUseCase.invoke(true)

        return FamilyWithMembers(
            mainFamilyId = familyEntity.familyId,
            familyEntity = familyEntity,
            members = listOf(
                MemberStatusWithLocation(
                    index = 0,
                    familyId = familyEntity.familyId,
                    userId = userEntity.userId,
                    firstName = userEntity.firstName,
                    lastName = userEntity.lastName,
                    phoneNumber = userEntity.phoneNumber,
                    invitationStatus = InvitationStatusType.ACCEPTED,
                    status = FamilyMemberState.DEFAULT,
                    trackingMode = userEntity.getUserTrackingMode() ?: TrackingModeType.LIVE,
                    isAdmin = familyEntity.isAdmin(),
                    isOwner = familyEntity.isOwner(),
                    longitude = lastLocation?.longitude,
                    latitude = lastLocation?.latitude
                )
            )
        )
    }
}
