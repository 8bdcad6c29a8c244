/*
 * Returns the user's families. It tries the entity's own list first, then a fetch with the second
 * argument true. Only if both are empty does it create one family and fetch again.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.user.UserEntity

class GetOrCreateUsersFamiliesUseCase(
    private val getAllUsersFamiliesUseCase: GetAllUsersFamiliesUseCase,
    private val createFamilyUseCase: CreateFamilyUseCase
) : BaseUseCase<UserEntity, List<FamilyEntity>>() {
    override suspend fun run(params: UserEntity): List<FamilyEntity> {
        if (params.families.isNotEmpty())
            return params.families

        val usersFamiliesCacheData = getAllUsersFamiliesUseCase.invoke(params.userId, true)
        if (usersFamiliesCacheData.isNotEmpty())
            return usersFamiliesCacheData

        // The new family is named firstName followed by "'s family". A failed creation returns an
        // empty list without refetching.
        if (!createFamilyUseCase.invoke(CreateFamilyUseCase.Params("${params.firstName}'s family")))
            return emptyList()

        // This refetch passes only the user id, unlike the first fetch.
        return getAllUsersFamiliesUseCase.invoke(params.userId)
    }
}
