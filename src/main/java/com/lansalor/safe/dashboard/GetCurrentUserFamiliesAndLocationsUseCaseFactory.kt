/*
 * Builds, by hand, the dashboard use case with collaborators for member state, the current user
 * with family, unique family members, family invites and member locations. Repositories come from
 * their getInstance accessors, and every use case is constructed fresh, so each create call
 * returns an independent graph. Three pieces are built first as locals and then passed in; the
 * rest are constructed inline in the return expression.
 */
package com.lansalor.safe.dashboard

import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.RemoteConfigRepository
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.family.CreateFamilyUseCase
import com.lansalor.domain.usecases.family.FamilyActions
import com.lansalor.domain.usecases.family.GetAllUniqueFamilyMembersUseCase
import com.lansalor.domain.usecases.family.GetAllUsersFamiliesUseCase
import com.lansalor.domain.usecases.family.GetCurrentUserFamiliesAndLocationsUseCase
import com.lansalor.domain.usecases.family.GetCurrentUserWithFamilyUseCase
import com.lansalor.domain.usecases.family.GetFamilyInvitesUseCase
import com.lansalor.domain.usecases.family.GetFamilyMemberLocationUseCase
import com.lansalor.domain.usecases.family.GetMemberStateUseCase
import com.lansalor.domain.usecases.family.GetOrCreateUsersFamiliesUseCase
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions
import com.lansalor.domain.usecases.user.GetUserInfoUseCase
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase

/**
 * Builds a [GetCurrentUserFamiliesAndLocationsUseCase] with all of its dependencies wired by hand.
 */
object GetCurrentUserFamiliesAndLocationsUseCaseFactory {

    fun create(): GetCurrentUserFamiliesAndLocationsUseCase {
        // Member state is built on the remote config repository, the only collaborator here not
        // taken from UserRepo, FamilyRepo or AlarmRepo.
        val getMemberStateUseCase = GetMemberStateUseCase(RemoteConfigRepository.getInstance())
        // Gets its own GetUserInfoUseCase; none of these instances are shared with
        // InitializeUserSessionUseCaseFactory, which constructs the same classes separately.
        val getCurrentUserWithFamilyUseCase = GetCurrentUserWithFamilyUseCase(
            userActions = UserRepo.getInstance(),
            getUserInfoUseCase = GetUserInfoUseCase(UserRepo.getInstance())
        )
        // Pairs GetAllUsersFamiliesUseCase with CreateFamilyUseCase, both on FamilyRepo, and is
        // used only as input to GetAllUniqueFamilyMembersUseCase, which also receives FamilyRepo
        // directly.
        val getOrCreateUsersFamiliesUseCase = GetOrCreateUsersFamiliesUseCase(
            getAllUsersFamiliesUseCase = GetAllUsersFamiliesUseCase(
                familyActions = FamilyRepo.getInstance()
            ),
            createFamilyUseCase = CreateFamilyUseCase(FamilyRepo.getInstance())
        )
        // The GetFamilyMemberLocationUseCase is built from stored user locations and the current
        // alarm location.
        return GetCurrentUserFamiliesAndLocationsUseCase(
            getMemberStateUseCase = getMemberStateUseCase,
            getCurrentUserWithFamilyUseCase = getCurrentUserWithFamilyUseCase,
            getAllUniqueFamilyMembersUseCase = GetAllUniqueFamilyMembersUseCase(
                getOrCreateUsersFamiliesUseCase = getOrCreateUsersFamiliesUseCase,
                familyActions = FamilyRepo.getInstance()
            ),
            getFamilyInvitesUseCase = GetFamilyInvitesUseCase(FamilyRepo.getInstance()),
            getFamilyMemberLocationUseCase = GetFamilyMemberLocationUseCase(
                GetUserLocationsUseCase(UserRepo.getInstance()),
                GetCurrentLocationUseCase(AlarmRepo.getInstance())
            ),
            familyActions = FamilyRepo.getInstance()
        )
    }

}
