/*
 * Converts the backend's user, family, invite, subscription and location DTOs into domain
 * entities, and turns one engagement entity back into a DTO for sending. Public functions are the
 * entry points. Private helpers build the nested pieces: families, entitlements, settings and
 * addons. The entitlement helper is reached both from user conversion and from subscription plan
 * conversion. Nothing is stored between calls, so the functions can be called in any order.
 * Missing optional parts become null, an empty list or false, depending on the function.
 */
package com.lansalor.data.mappers

import com.lansalor.data.datasources.models.family.FamilyDTO
import com.lansalor.data.datasources.models.family.FamilyInvitesDTO
import com.lansalor.data.datasources.models.family.FamilyMemberResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMembersLocationDTO
import com.lansalor.data.datasources.models.family.UserFamiliesDTO
import com.lansalor.data.datasources.models.family.UserInvitesDTO
import com.lansalor.data.datasources.models.location.LocationsDTO
import com.lansalor.data.datasources.models.user.AddonsDTO
import com.lansalor.data.datasources.models.user.EntitlementDTO
import com.lansalor.data.datasources.models.user.SubscriptionFeaturesDTO
import com.lansalor.data.datasources.models.user.SubscriptionPlanResponseDTO
import com.lansalor.data.datasources.models.user.UpdateEngagementsDTO
import com.lansalor.data.datasources.models.user.UserDTO
import com.lansalor.data.datasources.models.user.UserSettingsDTO
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.entitlements.EntitlementEntity
import com.lansalor.domain.usecases.family.FamilyEntity
import com.lansalor.domain.usecases.family.FamilyInviteeEntity
import com.lansalor.domain.usecases.family.FamilyMemberEntity
import com.lansalor.domain.usecases.family.FamilyMemberLocationEntity
import com.lansalor.domain.usecases.family.InvitationStatusType
import com.lansalor.domain.usecases.family.UserInviteEntity
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.UserSettingsEntity
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.domain.usecases.user.subscription.PendingEngagementsEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionAddonEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.usecases.user.subscription.UpdateSubscriptionEngagementsEntity

/**
 * Has no fields or instance members, so callers reach every converter through the companion
 * object.
 */
class UserMapper {

    companion object {
        /**
         * Yields null whenever userInfo is absent, even if the family list or settings are
         * present, so callers must handle a null user. Inside a present userInfo, a null
         * hasPinCode becomes false, a null family list becomes an empty list, and null settings
         * stay null rather than defaulting to all-false flags.
         */
        fun convertUserDTOToUserEntity(userDTO: UserDTO): UserEntity? {
            return userDTO.userInfo?.let { userInfoDTO ->
                UserEntity(
                    userInfoDTO.userId,
                    userInfoDTO.firstName,
                    userInfoDTO.lastName,
                    userInfoDTO.dateOfBirth,
                    userInfoDTO.phoneNumber,
                    userInfoDTO.address,
                    userInfoDTO.isPhoneNumberVerified,
                    userInfoDTO.hasPinCode ?: false,
                    convertFamilyDTOsToFamilyEntities(userDTO.family),
                    userDTO.userSettings?.let { convertUserSettingsDTOToUserSettingsEntity(it) },
                    singleFamilyId = userInfoDTO.singleFamilyId
                )
            }
        }

        /**
         * A null input list gives an empty list, so UserEntity always gets a non-null family list.
         * The family name argument is always an empty string here. Only
         * convertUserFamiliesDTOToFamilyEntity fills in familyName. Entitlement stays null when
         * the DTO has none, and trackingMode is converted through TrackingModeType.enumOf.
         */
        private fun convertFamilyDTOsToFamilyEntities(
            familyDTOs: List<FamilyDTO>?
        ): List<FamilyEntity> {
            return familyDTOs?.map { familyDTO ->
                FamilyEntity(
                    familyDTO.familyId,
                    "",
                    familyDTO.entitlement?.let { convertEntitlementDTOToEntitlementEntity(it) },
                    type = familyDTO.type,
                    trackingMode = TrackingModeType.enumOf(familyDTO.trackingMode)
                )
            } ?: listOf()
        }

        /**
         * Copies the fields positionally, so the argument order must match the EntitlementEntity
         * constructor exactly. This helper serves both user families and subscription plans, so
         * any change to it affects both results.
         */
        private fun convertEntitlementDTOToEntitlementEntity(
            entitlementDTO: EntitlementDTO
        ): EntitlementEntity {
            return EntitlementEntity(
                entitlementDTO.arloSafeSupport,
                entitlementDTO.userCount,
                entitlementDTO.userDeviceCount,
                entitlementDTO.groupCount,
                entitlementDTO.directDispatch,
                entitlementDTO.crashDetection,
                entitlementDTO.countLocationHistory,
                entitlementDTO.checkIn,
                entitlementDTO.countAccessorySupport,
                entitlementDTO.watchSupport,
                entitlementDTO.numContacts,
                entitlementDTO.locationPollingPeriodMinutes,
                entitlementDTO.maxPlaces
            )
        }

        /**
         * Only called when userSettings is non-null. The three flags are passed positionally in
         * the order locationTracking, pushNotification, crashDetection.
         */
        private fun convertUserSettingsDTOToUserSettingsEntity(
            userSettingsDTO: UserSettingsDTO
        ): UserSettingsEntity {
            return UserSettingsEntity(
                userSettingsDTO.locationTracking,
                userSettingsDTO.pushNotification,
                userSettingsDTO.crashDetection
            )
        }

        /**
         * Produces one entity per item, in the same order as the items. An empty items list gives
         * an empty result.
         */
        fun convertUserInvitesDTOToUserInviteEntities(
            userInvitesDTO: UserInvitesDTO
        ): List<UserInviteEntity> {
            return userInvitesDTO.items.map { userInviteDTO ->
                UserInviteEntity(
                    userInviteDTO.familyId,
                    userInviteDTO.familyName,
                    userInviteDTO.phoneNumber,
                    userInviteDTO.inviterFirstName,
                    userInviteDTO.inviterLastName
                )
            }
        }

        /**
         * Copies the invitee's name, phone number and admin flag directly. Tracking mode and
         * invitation status are converted from their raw values with the enums' enumOf functions.
         */
        fun convertFamilyInviteDTOToFamilyInviteeEntities(
            familyInvitesDTO: FamilyInvitesDTO
        ): List<FamilyInviteeEntity> {
            return familyInvitesDTO.items.map { familyInviteDTO ->
                FamilyInviteeEntity(
                    familyInviteDTO.familyName,
                    familyInviteDTO.phoneNumber,
                    familyInviteDTO.inviteeFirstName,
                    familyInviteDTO.inviteeLastName,
                    TrackingModeType.enumOf(familyInviteDTO.trackingMode),
                    familyInviteDTO.isAdmin,
                    InvitationStatusType.enumOf(familyInviteDTO.status)
                )
            }
        }

        /**
         * Every value is read from planDetails. Each addon is converted and collected into a new
         * mutable list, so the entity owns its own addon list. A null safeEntitlements yields a
         * null entitlement, not an empty one.
         */
        fun convertSubscriptionPlanResponseDTOToSubscriptionPlanEntity(
            subscriptionPlanResponseDTO: SubscriptionPlanResponseDTO
        ): SubscriptionPlanEntity {
            return SubscriptionPlanEntity(
                subscriptionPlanResponseDTO.planDetails.planId,
                subscriptionPlanResponseDTO.planDetails.planName,
                subscriptionPlanResponseDTO.planDetails.isPrepaidPlan,
                subscriptionPlanResponseDTO.planDetails.countryCode,
                subscriptionPlanResponseDTO.planDetails.expiryDate,
                subscriptionPlanResponseDTO.planDetails.planCategories,
                subscriptionPlanResponseDTO.planDetails.addonsAdded.map {
                    convertAddonsDTOToSubscriptionAddonEntity(it)
                }.toMutableList(),
                subscriptionPlanResponseDTO.planDetails.safeEntitlements?.let {
                    convertEntitlementDTOToEntitlementEntity(it)
                }
            )
        }

        /**
         * Plain positional copy of the six addon fields. It is used only for the addonsAdded list
         * of a subscription plan.
         */
        private fun convertAddonsDTOToSubscriptionAddonEntity(
            addonsDTO: AddonsDTO
        ): SubscriptionAddonEntity {
            return SubscriptionAddonEntity(
                addonsDTO.addonId,
                addonsDTO.addonName,
                addonsDTO.expiryDate,
                addonsDTO.isTrialPlan,
                addonsDTO.countryCode,
                addonsDTO.planCategories
            )
        }

        /**
         * Wraps the three pending popup flags in a PendingEngagementsEntity and pairs them with
         * lastUpdatedTime. engagementsPending is read without a null check.
         */
        fun convertSubscriptionFeaturesResponseDTOToSubscriptionFeaturesEntity(
            subscriptionFeaturesResponseDTO: SubscriptionFeaturesDTO
        ): SubscriptionFeaturesEntity {
            return SubscriptionFeaturesEntity(
                subscriptionFeaturesResponseDTO.lastUpdatedTime,
                PendingEngagementsEntity(
                    subscriptionFeaturesResponseDTO.engagementsPending.safeTrialPlanStartPopup,
                    subscriptionFeaturesResponseDTO.engagementsPending.safeTrialPlanEndPopup,
                    subscriptionFeaturesResponseDTO.engagementsPending.bleSafe1YrFamilyTrialPopup
                )
            )
        }

        /**
         * Works in the opposite direction from the other converters: it builds the outgoing DTO
         * from a domain entity. It keeps the same three-flag order used when reading pending
         * engagements in convertSubscriptionFeaturesResponseDTOToSubscriptionFeaturesEntity.
         */
        fun convertPendingEngagementsEntityToUpdateEngagementsDTO(
            updateEngagements: UpdateSubscriptionEngagementsEntity
        ): UpdateEngagementsDTO {
            return UpdateEngagementsDTO(
                updateEngagements.safeTrialPlanStartPopup,
                updateEngagements.safeTrialPlanEndPopup,
                updateEngagements.bleSafe1YrFamilyTrialPopup
            )
        }

        /**
         * Each entity's first argument is its position in getOrderedList. For example, the third
         * member gets index 2, so changing the ordering changes these indices. When a member has
         * no userSettings, all three flags default to false. This differs from
         * convertUserDTOToUserEntity, where missing settings stay null.
         */
        fun convertFamilyMemberResponseDTOToFamilyMemberEntities(
            familyMemberResponseDTO: FamilyMemberResponseDTO
        ): List<FamilyMemberEntity> {
            val familyMembers = mutableListOf<FamilyMemberEntity>()

            // forEachIndexed supplies a zero-based index that matches the order of the ordered
            // list.
            familyMemberResponseDTO.getOrderedList().forEachIndexed { index, familyMemberDTO ->
                familyMembers.add(
                    FamilyMemberEntity(
                        index,
                        familyMemberDTO.userId,
                        familyMemberDTO.dob,
                        familyMemberDTO.pin,
                        familyMemberDTO.pinId,
                        familyMemberDTO.phoneNumber,
                        familyMemberDTO.type,
                        familyMemberDTO.name,
                        familyMemberDTO.longitude,
                        familyMemberDTO.latitude,
                        trackingMode = TrackingModeType.enumOf(familyMemberDTO.trackingMode),
                        userSettings = UserSettingsEntity(
                            familyMemberDTO.userSettings?.locationTracking ?: false,
                            (familyMemberDTO.userSettings?.pushNotification) ?: false,
                            (familyMemberDTO.userSettings?.crashDetection) ?: false
                        )
                    )
                )
            }

            // The list has one entry per ordered member. An empty ordered list gives an empty
            // result.
            return familyMembers
        }

        /**
         * Sets only the id, the name and the owner id. Every other FamilyEntity parameter keeps
         * its declared default. This is the converter that fills in family names.
         */
        fun convertUserFamiliesDTOToFamilyEntity(
            userFamiliesDTO: UserFamiliesDTO
        ): List<FamilyEntity> {
            return userFamiliesDTO.items.map { userFamilyDTO ->
                FamilyEntity(
                    userFamilyDTO.familyId,
                    userFamilyDTO.familyName,
                    familyOwnerId = userFamilyDTO.familyOwner
                )
            }
        }

        /**
         * Copies each location's fields in order and converts its type with CheckInType.enumOf.
         * One LocationEntity is produced per item.
         */
        fun convertLocationsDTOToLocationsEntities(locationsDTO: LocationsDTO): List<LocationEntity> {
            return locationsDTO.items.map { locationDTO ->
                LocationEntity(
                    locationDTO.uuid,
                    locationDTO.timestamp,
                    locationDTO.latitude,
                    locationDTO.longitude,
                    locationDTO.address,
                    CheckInType.enumOf(locationDTO.type),
                    locationDTO.message,
                    locationDTO.geoLocationName,
                    locationDTO.geoLocationId,
                    locationDTO.geoLocationEventType
                )
            }
        }

        fun convertFamilyMembersLocationDTOToFamilyMemberEntities(
            familyMembersLocationDTO: FamilyMembersLocationDTO
        ): List<FamilyMemberEntity> {
            return familyMembersLocationDTO.items.entries.mapIndexed { index, item ->
                FamilyMemberEntity(
                    index,
                    userId = item.key,
                    longitude = item.value.longitude.toDouble(),
                    latitude = item.value.latitude.toDouble(),
                    batteryLevel = item.value.batteryLevel.toInt(),
                    lastLocationTime = item.value.timestamp
                )
            }
        }

        /**
         * Reads the same map as convertFamilyMembersLocationDTOToFamilyMemberEntities, with the
         * same conversions. It builds the lighter FamilyMemberLocationEntity without a position
         * index. The output follows the map's entry order.
         */
        fun convertFamilyMembersLocationDTOToFamilyMemberLocationEntities(
            familyMembersLocationDTO: FamilyMembersLocationDTO
        ): List<FamilyMemberLocationEntity> {
            val familyMemberLocations = mutableListOf<FamilyMemberLocationEntity>()

            // The map key becomes the entity's first argument, the member's user id.
            familyMembersLocationDTO.items.entries.forEach { item ->
                familyMemberLocations.add(
                    FamilyMemberLocationEntity(
                        item.key,
                        item.value.longitude.toDouble(),
                        item.value.latitude.toDouble(),
                        (item.value.batteryLevel).toInt(),
                        item.value.timestamp
                    )
                )
            }

            // The list has one location per map entry. An empty map gives an empty list.
            return familyMemberLocations
        }
    }


}
