/*
 * Finds the first family from FamilyActions whose owner id equals the given user id, or returns
 * null when none matches.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

class GetFamilyOwnedByUserUseCase(private val familyActions: FamilyActions) :
    BaseUseCase<String, FamilyEntity?>() {
    override suspend fun run(userId: String): FamilyEntity? {
        return familyActions.getAllUserFamilies().find {
            it.familyOwnerId == userId
        }
    }
}
