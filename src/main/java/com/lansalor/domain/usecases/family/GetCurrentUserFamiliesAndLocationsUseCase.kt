/*
 * Builds the families the current user belongs to, each with its members merged with their latest
 * location data and state, plus pending invitees for the current family. run loads the user and
 * current family, gathers member–family pairs, fetches one location list per family and the
 * current family's invites, then hands everything to mergeAllMembers. mergeAllMembers writes the
 * fetched locations onto the member objects, passes each member through the member-location use
 * case, and maps the results with mapToMemberStatusWithLocation, appending invitees from
 * mapInviteesToMembers. Location lists are matched to families by position, so the two orderings
 * must stay aligned.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.usecases.contacts.TrackingModeType
import kotlinx.coroutines.awaitAll

class GetCurrentUserFamiliesAndLocationsUseCase constructor(
    private val getMemberStateUseCase: GetMemberStateUseCase,
    private val getCurrentUserWithFamilyUseCase: GetCurrentUserWithFamilyUseCase,
    private val getAllUniqueFamilyMembersUseCase: GetAllUniqueFamilyMembersUseCase,
    private val getFamilyInvitesUseCase: GetFamilyInvitesUseCase,
    private val familyActions: FamilyActions,
    private val getFamilyMemberLocationUseCase: GetFamilyMemberLocationUseCase,
) :
    BaseUseCase<Unit, List<FamilyWithMembers>>() {
    override suspend fun run(params: Unit): List<FamilyWithMembers> {
        val (currentUser, currentFamily) = getCurrentUserWithFamilyUseCase(true)

        val userAndFamilyPairs = getAllUniqueFamilyMembersUseCase(
            GetAllUniqueFamilyMembersUseCase.Params(
                currentUser = currentUser,
                includeActiveUserFamily = true,
                singleFamilyID = currentFamily.familyId
            ),
            blocking = true
        )

        // distinctBy keeps the first appearance of each familyId, so this list follows the same
        // order as the groupBy keys built below; usersLocations is indexed by it.
        val families = userAndFamilyPairs.values.distinctBy { it.second.familyId }.map { it.second }
        val usersLocations = families.map { family ->
            if (family.familyId.isEmpty()) {
                listOf()
            } else {
                // A null result becomes an empty list, so every family has a non-null entry.
                familyActions.getFamilyMembersLocation(family.familyId).orEmpty()
            }
        }
        // Each group keeps the order in which its pairs appear, and no group is ever empty, which
        // mapToMemberStatusWithLocation depends on.
        val familiesWithMembers = userAndFamilyPairs.values.groupBy({ it.second }, { it.first })
        val familyInvitess =
            getFamilyInvitesUseCase.async(currentFamily.familyId).await()
        return mergeAllMembers(
            familiesWithMembers,
            usersLocations,
            familyInvitess,
            currentFamily.familyId
        )
    }


    private suspend fun mergeAllMembers(
        familiesWithMembers: Map<FamilyEntity, List<FamilyMemberEntity>>,
        usersLocations: List<List<FamilyMemberLocationEntity>>,
        familyInvitees: List<FamilyInviteeEntity>,
        mainFamilyId: String
    ): List<FamilyWithMembers> {
        // zip pairs by position and stops at the shorter list, so each family receives the
        // location list fetched at the same index in run.
        val locationsByFamily = familiesWithMembers.keys.toList().zip(usersLocations).toMap()
        // Adds the member counts of every family group; for groups of 3 and 2 this gives 5, and
        // invitees are then numbered from 5. It is null only when there are no groups.
        val currentFamilySize =
            familiesWithMembers.values.map { it.size }.reduceOrNull { acc, i -> acc + i }

        val familiesWithMembersWithLocations: Map<FamilyEntity, List<FamilyMemberEntity>> =
            familiesWithMembers.mapValues { entry ->
                val family = entry.key
                val usersLocations = locationsByFamily[family]
                return@mapValues entry.value.map { member ->
                    val userLocation = usersLocations?.find { it.userId == member.userId }
                    member.latitude = userLocation?.latitude ?: member.latitude
                    member.longitude = userLocation?.longitude ?: member.longitude
                    member.batteryLevel = userLocation?.batteryLevel ?: member.batteryLevel
                    member.lastLocationTime =
                        userLocation?.lastLocationTime ?: member.lastLocationTime
                    // One call is started per member and awaitAll waits for all of them, so the
                    // results come back in member order.
                    return@map getFamilyMemberLocationUseCase.async(
                        GetFamilyMemberLocationUseCase.Params(
                            familyId = family.familyId,
                            familyMember = member
                        )
                    )
                }.awaitAll()
            }

        return familiesWithMembersWithLocations.map { entry ->
            val familyEntity = entry.key
            val membersWithLocation = entry.value
            val membersWithPendingInvitesWithLocation =
                if (familyEntity.familyId == mainFamilyId) {
                    // Invitees are attached only to the current family; every other family gets
                    // none.
                    mapInviteesToMembers(familyInvitees, currentFamilySize ?: 0, mainFamilyId)
                } else {
                    emptyList()
                }

            val currentFamilyWithMembers = mapToMemberStatusWithLocation(
                membersWithLocation,
                familyId = familyEntity.familyId
            )
            FamilyWithMembers(
                mainFamilyId = mainFamilyId,
                familyEntity = familyEntity,
                members = currentFamilyWithMembers + membersWithPendingInvitesWithLocation
            )
        }
    }

    private suspend fun mapToMemberStatusWithLocation(
        members: List<FamilyMemberEntity>,
        familyId: String
    ): List<MemberStatusWithLocation> {

        // The member with the lowest index is taken as the current user and stays first. The
        // remaining members are sorted by name, with null names first, and then duplicates by
        // userId are dropped.
        val currentUser = members.sortedBy { it.index }
        val allMembers =
            currentUser.subList(1, currentUser.size).sortedBy { it.name }.distinctBy { it.userId }
        val currentUserPlusMembers = listOf(currentUser[0]) + allMembers

        return currentUserPlusMembers.mapIndexed { index, member ->
            val firstNameArray = member.name?.split(" ")
            val firstName = if (!firstNameArray.isNullOrEmpty()) firstNameArray[0] ?: "" else ""
            val lastName = if (firstNameArray?.size == 2) firstNameArray[1] ?: "" else ""

            val cellPhone = member.phoneNumber ?: ""
            val invitationStatus = InvitationStatusType.ACCEPTED
            // A missing tracking mode defaults to LIVE, both for the state lookup and for the
            // output.
            val trackingMode = member.trackingMode ?: TrackingModeType.LIVE

            val memberState = getMemberStateUseCase(
                GetMemberStateUseCase.Params(
                    userId = member.userId,
                    trackingMode = trackingMode,
                    lastLocationTime = member.lastLocationTime,
                    latitude = member.latitude,
                    longitude = member.longitude,
                    userSettings = member.userSettings
                ),
                blocking = true
            )

            // index is the position after reordering, so the current user is always 0.
            return@mapIndexed MemberStatusWithLocation(
                index = index,
                familyId = familyId,
                userId = member.userId,
                firstName = firstName,
                lastName = lastName,
                phoneNumber = cellPhone,
                invitationStatus = invitationStatus,
                status = memberState,
                trackingMode = trackingMode,
                isAdmin = member.type == "admin",
                isOwner = member.type == "owner",
                batteryLevel = member.batteryLevel,
                longitude = member.longitude,
                latitude = member.latitude,
                lastCheckInTime = member.lastCheckInTime,
                lastLocationTime = member.lastLocationTime,
                attentionMessage = member.attentionMessage(),
                userSettings = member.userSettings
            )
        }
    }

    private fun FamilyMemberEntity.attentionMessage(): UserRequiresAttention {
        // Checks run in priority order and the first disabled setting wins. For example, crash
        // detection on and both push and location off gives PUSH_NOTIFICATIONS. Null settings, or
        // a null flag, never match, so they fall through to NONE.
        return when {
            userSettings?.crashDetection == false -> {
                UserRequiresAttention.CRASH_DETECTION
            }
            userSettings?.pushNotifications == false -> {
                UserRequiresAttention.PUSH_NOTIFICATIONS
            }
            userSettings?.locationTracking == false -> {
                UserRequiresAttention.LOCATION_PERMISSION
            }
            else -> {
                UserRequiresAttention.NONE
            }
        }
    }

    private fun mapInviteesToMembers(
        invitees: List<FamilyInviteeEntity>,
        currentFamilySize: Int,
        familyId: String
    ): List<MemberStatusWithLocation> {
        // Invitees carry no user ID or location and are always PENDING. Their index continues
        // after the summed member count.
        return invitees.mapIndexed { index, invitee ->
            MemberStatusWithLocation(
                index = currentFamilySize + index,
                familyId = familyId,
                userId = "",
                firstName = invitee.inviteeFirstName ?: "",
                lastName = invitee.inviteeLastName ?: "",
                phoneNumber = invitee.phoneNumber,
                invitationStatus = InvitationStatusType.PENDING,
                trackingMode = invitee.trackingMode,
                isAdmin = invitee.isAdmin,
                isOwner = false,
                longitude = null,
                latitude = null,
                attentionMessage = UserRequiresAttention.NONE,
                status = FamilyMemberState.PENDING
            )
        }
    }

}
