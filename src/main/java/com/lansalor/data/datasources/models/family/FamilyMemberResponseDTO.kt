package com.lansalor.data.datasources.models.family

import com.lansalor.domain.architecture.AppArchitecture

/**
 * Items stay private so callers read members through getOrderedList.
 */
data class FamilyMemberResponseDTO(
    private val items: List<FamilyMemberDTO>
) {
    /**
     * Returns the items with the current user's entries first,
     * followed by all other members in their original order.
     */
    fun getOrderedList(): List<FamilyMemberDTO> {
        // partition keeps the relative order inside both halves, so flattening yields matches
        // first, then the rest unchanged.
        return items.partition {
            // If no entry matches AppArchitecture.userId, the original order is returned.
            it.userId == AppArchitecture.userId
        }.toList().flatten()
    }
}
