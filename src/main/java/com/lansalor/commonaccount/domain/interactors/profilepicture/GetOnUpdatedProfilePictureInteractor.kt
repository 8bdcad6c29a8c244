/*
 * Returns the repository's Flow of Unit events untouched; each emission carries no payload, only
 * the fact that it happened.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import kotlinx.coroutines.flow.Flow

class GetOnUpdatedProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    fun execute(): Flow<Unit> {
        return userInfoRepository.getOnUpdatedProfilePicture()
    }
}
