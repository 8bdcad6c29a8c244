/*
 * Bundles the current user with their main family so both are passed together.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.user.UserEntity

data class CurrentUserWithFamily(val currentUser: UserEntity, val mainFamily: FamilyEntity)
