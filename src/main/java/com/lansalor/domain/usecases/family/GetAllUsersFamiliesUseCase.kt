/*
 * Wraps FamilyActions.getAllUserFamilies as a use case and returns the families it gives back,
 * without filtering them.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase

/**
 * Return user families from users families collection
 */
class GetAllUsersFamiliesUseCase(
    private val familyActions: FamilyActions
) : BaseUseCase<String, List<FamilyEntity>>() {

    override suspend fun run(params: String): List<FamilyEntity> {
        return familyActions.getAllUserFamilies()
    }
}
