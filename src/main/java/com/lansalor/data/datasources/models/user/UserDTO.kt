/*
 * Groups a user's family list, info and settings, any of which may be null.
 */
package com.lansalor.data.datasources.models.user

import com.lansalor.data.datasources.models.family.FamilyDTO

data class UserDTO(
    val family: List<FamilyDTO>?,
    val userInfo: UserInfoDTO?,
    val userSettings: UserSettingsDTO?
)
