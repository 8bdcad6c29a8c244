/*
 * Models a user and derives limits and feature flags from the entitlements of the families the
 * user belongs to. Each numeric limit is the largest value found across all families, folded from
 * 0, so a user with no families or no entitlements gets 0. Each boolean feature is true when at
 * least one family's entitlement enables it. The tracking mode and the admin check with no
 * argument look only at the family whose id equals singleFamilyId. The updateUserEntity extension
 * merges a newer copy into this instance field by field.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.entitlements.EntitlementEntity
import com.lansalor.domain.usecases.family.FamilyEntity

data class UserEntity(
    var userId: String,
    var firstName: String,
    var lastName: String,
    var dateOfBirth: String?,
    var phoneNumber: String,
    var address: String?,
    var isPhoneNumberVerified: Boolean,
    var hasPinCode: Boolean,
    var families: List<FamilyEntity>,
    var userSettings: UserSettingsEntity?,
    var mainFamily: FamilyEntity? = null,
    var photoUri: String? = null,
    var singleFamilyId: String?
) {
    fun getUserCount(): Int {
        // Keeps the largest userCount seen so far and skips families whose entitlement or
        // userCount is null. For example, counts 3, null and 5 give 5.
        return families.fold(0) { currentAllowed, family ->
            if ((family.entitlement?.userCount != null) && currentAllowed < family.entitlement.userCount) {
                family.entitlement.userCount
            } else
                currentAllowed
        }
    }

    /**
     * Checks only the family matching singleFamilyId and returns false when none matches.
     */
    fun isUserAdminOrOwner(): Boolean {
        return families.any {
            (it.familyId == singleFamilyId && (it.isAdmin() || it.isOwner()))
        }
    }

    fun isUserAdminOrOwner(familyId: String): Boolean {
        return families.any {
            (it.familyId == familyId && (it.isAdmin() || it.isOwner()))
        }
    }

    /**
     * Returns null when no family matches singleFamilyId or when that family has no tracking mode.
     */
    fun getUserTrackingMode(): TrackingModeType? {
        return families.firstOrNull { it.familyId == singleFamilyId }?.trackingMode
    }

    /**
     * Uses the same maximum-across-families fold as getUserCount, but only a null entitlement is
     * skipped here.
     */
    fun getUserDevicecount(): Int {
        return families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.userDeviceCount) {
                family.entitlement.userDeviceCount
            } else
                currentAllowed
        }
    }

    fun getNumberOfAllowedGroups(): Int {
        return families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.groupCount) {
                family.entitlement.groupCount
            } else
                currentAllowed
        }
    }

    fun getCountLocationHistory(): Int {
        return families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.countLocationHistory) {
                family.entitlement.countLocationHistory
            } else
                currentAllowed
        }
    }

    fun getMaxNumberOfEmergencyContactsSupported(): Int =
        families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.numContacts) {
                family.entitlement.numContacts
            } else
                currentAllowed
        }

    /**
     * Returns the largest polling period of any family, not the shortest, and 0 when no
     * entitlement exists.
     */
    fun getLocationPollingPeriod(): Int =
        families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.locationPollingPeriod) {
                family.entitlement.locationPollingPeriod
            } else
                currentAllowed
        }

    fun getMaxNumberOfPlacesAllowed(): Int =
        families.fold(0) { currentAllowed, family ->
            if ((family.entitlement != null) && currentAllowed < family.entitlement.maxPlaces) {
                family.entitlement.maxPlaces
            } else
                currentAllowed
        }

    fun isArloSafeSupported(): Boolean =
        validateEntitlement { it?.arloSafeSupport == true }

    fun isDirectDispatchSupported(): Boolean =
        validateEntitlement { it?.directDispatch == true }

    fun isCrashDetectionSupported(): Boolean =
        validateEntitlement { it?.crashDetection == true }

    fun isBLEAccessorySupported(): Boolean =
        validateEntitlement { it?.countAccessorySupport == true }

    fun isWearableExperienceSupported(): Boolean =
        validateEntitlement { it?.watchSupport == true }

    /**
     * Passes each family's entitlement, which may be null, to the check and stops at the first
     * true result. An empty family list gives false.
     */
    private fun validateEntitlement(entitlementValidation: (EntitlementEntity?) -> Boolean): Boolean {
        return families.any { entitlementValidation(it.entitlement) }
    }
}

/**
 * Fields that are empty or null in the incoming copy usually keep their current value, so a
 * partial update does not erase data.
 */
fun UserEntity.updateUserEntity(updatedUserEntity: UserEntity) {
    if (updatedUserEntity.userId.isNotEmpty()) userId = updatedUserEntity.userId
    if (updatedUserEntity.firstName.isNotEmpty()) firstName = updatedUserEntity.firstName
    if (updatedUserEntity.lastName.isNotEmpty()) lastName = updatedUserEntity.lastName
    // dateOfBirth is always overwritten, even with null, unlike the other nullable fields.
    dateOfBirth = updatedUserEntity.dateOfBirth
    if (updatedUserEntity.phoneNumber.isNotEmpty()) phoneNumber = updatedUserEntity.phoneNumber
    if (!updatedUserEntity.address.isNullOrEmpty()) address = updatedUserEntity.address
    if (hasPinCode != updatedUserEntity.hasPinCode) hasPinCode = updatedUserEntity.hasPinCode
    // Lists are compared by equality, so an incoming empty list replaces existing families.
    if (families != updatedUserEntity.families) families = updatedUserEntity.families
    if (updatedUserEntity.userSettings != null) userSettings = updatedUserEntity.userSettings
    if (updatedUserEntity.mainFamily != null) mainFamily = updatedUserEntity.mainFamily
    if (!updatedUserEntity.photoUri.isNullOrEmpty()) photoUri = updatedUserEntity.photoUri
    if (updatedUserEntity.singleFamilyId != null) singleFamilyId = updatedUserEntity.singleFamilyId
    // Verification status is always copied, so a false in the incoming copy resets it.
    isPhoneNumberVerified = updatedUserEntity.isPhoneNumberVerified
}
