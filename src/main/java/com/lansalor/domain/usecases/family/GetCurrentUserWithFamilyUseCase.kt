/*
 * Resolves the active user together with one of their families, and throws NoSuchUserException
 * when either cannot be found. The user comes from UserActions, or else from GetUserInfoUseCase.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.errors.NoSuchUserException
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity

class GetCurrentUserWithFamilyUseCase(private val userActions: UserActions,
                                      private val getUserInfoUseCase: GetUserInfoUseCase
) : BaseUseCase<Unit, CurrentUserWithFamily>() {

    override suspend fun run(params: Unit): CurrentUserWithFamily {

        // An active user whose families list is empty is skipped, so GetUserInfoUseCase is asked
        // about AppArchitecture.userId instead.
        val currentUser: UserEntity = userActions.getActiveUser()?.takeIf { it.families.isNotEmpty() } ?: getUserInfoUseCase(AppArchitecture.userId,true) ?: throw NoSuchUserException()
        // mainFamily is used first; otherwise the family whose ID equals singleFamilyId; with
        // neither, it throws.
        currentUser.let { user->
            val currentUserFamily = user.mainFamily ?: user.families.firstOrNull { family-> family.familyId == user.singleFamilyId } ?: throw NoSuchUserException()
            return CurrentUserWithFamily(user, currentUserFamily)
        }
    }
}
