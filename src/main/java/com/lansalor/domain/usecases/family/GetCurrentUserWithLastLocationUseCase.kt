package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.errors.NoSuchUserException
import com.lansalor.domain.usecases.contacts.TrackingModeType

/**
 * Builds a family holding only the signed-in user, with that user's last known coordinates.
 */
class GetCurrentUserWithLastLocationUseCase(
    private val getCurrentUserWithFamilyUseCase: GetCurrentUserWithFamilyUseCase,
    private val getLastKnownLocationUseCase: GetLastKnownLocationUseCase,
) : BaseUseCase<Unit, FamilyWithMembers?>() {

    @Throws(NoSuchUserException::class)
    override suspend fun run(params: Unit): FamilyWithMembers? {
        // Destructured as (user, family); any exception here, including NoSuchUserException,
        // propagates to the caller.
        val (userEntity, familyEntity) = getCurrentUserWithFamilyUseCase.invoke(true)

        // A null location leaves longitude and latitude null rather than failing.
        val lastLocation = getLastKnownLocationUseCase.invoke(true)

        return FamilyWithMembers(
            familyId = familyEntity.familyId,
            family = familyEntity,
            members = listOf(
                MemberStatusWithLocation(
                    id = 0,
                    familyId = familyEntity.familyId,
                    memberId = userEntity.userId,
                    firstName = userEntity.firstName,
                    lastName = userEntity.lastName,
                    phoneNumber = userEntity.phoneNumber,
                    invitationStatus = InvitationStatusType.ACCEPTED,
                    memberState = FamilyMemberState.DEFAULT,
                    trackingMode = userEntity.userTrackingMode ?: TrackingModeType.LIVE,
                    isLocationSharingPaused = false,
                    isBatteryLow = false,
                    address = null,
                    longitude = lastLocation?.longitude,
                    latitude = lastLocation?.latitude,
                    locationTimestamp = 0L,
                    updatedAt = 0L
                )
            )
        )
    }
}
