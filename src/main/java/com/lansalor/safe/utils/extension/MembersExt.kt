/*
 * Assigns palette colors to family members by list position or by their index field, and overlays
 * the current member's coordinates onto the matching list entry, returning new lists of copied
 * members.
 */
package com.lansalor.safe.utils.extension

import com.lansalor.domain.usecases.family.FamilyMemberEntity
import com.lansalor.domain.usecases.family.MemberStatusWithLocation
import com.lansalor.safe.dashboard.SharedViewModel

fun List<MemberStatusWithLocation>.mapMemberColorIndexes(): List<MemberStatusWithLocation> {
    // Colors follow list position, not the member's index field, so reordering the list changes
    // colors.
    return mapIndexed { index, member ->
        val newIndex =
            calculateMemberColorWithIndex(
                index
            )
        member.copy(colorRes = newIndex)
    }
}

fun List<MemberStatusWithLocation>.mergeCurrentMemberLocation(currentMember: MemberStatusWithLocation?): List<MemberStatusWithLocation> {
    return map { member ->
        val userMember = if (member.userId == currentMember?.userId) {
            // A null coordinate on the current member keeps the list entry's own value.
            val longitude = currentMember?.longitude ?: member.longitude
            val latitude = currentMember?.latitude ?: member.latitude
            member.copy(longitude = longitude, latitude = latitude)
        } else {
            member
        }
        userMember
    }
}

// Picks a color from the family palette for the given index, wrapping around the palette.
fun calculateMemberColorWithIndex(index: Int): Int {
    // Past the palette end the index shifts by one: with five colors, index 5 maps to 1 and index
    // 9 to 0.
    val newIndex = if (index >= SharedViewModel.familyMembersListOfColors.count()) {
        index + 1
    } else {
        index
    }

    return SharedViewModel.familyMembersListOfColors[newIndex.mod(SharedViewModel.familyMembersListOfColors.count())]
}

fun MemberStatusWithLocation.calculateColorWithInternalIndex(): Int {
    return calculateMemberColorWithIndex(this.index)
}

fun MemberStatusWithLocation.colorRes(): Int {
    // A null or zero stored color falls back to the palette color for the member's index.
    return this.colorRes?.takeIf { it != 0 } ?: this.calculateColorWithInternalIndex()
}

fun FamilyMemberEntity.calculateColorWithInternalIndex(): Int {
    return calculateMemberColorWithIndex(this.index)
}
