/*
 * Uploads a new profile picture in two steps: it asks the repository for an upload path, then
 * sends the stream to that path. On success the caller gets the path response again, not an
 * upload-specific one.
 */
package com.lansalor.commonaccount.domain.interactors.profilepicture

import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import com.lansalor.commonaccount.util.exception.OneCloudResponseErrorException
import java.io.InputStream

/**
 * Executes a request to update a user profile picture
 */
class UpdateUserProfilePictureInteractor(private val userInfoRepository: UserInfoRepository) {
    suspend fun execute(pictureAsStream: InputStream): Result<ProfilePictureResponse> {
        val getPathToUploadUserProfilePictureResult =
            userInfoRepository.getPathToUploadUserProfilePicture()

        // A failed path request returns early, so the upload never runs.
        val profilePictureResponse = getPathToUploadUserProfilePictureResult.getOrNull()
            ?: return getPathToUploadUserProfilePictureResult

        val signedUrlPath = profilePictureResponse.data.path

        val pictureUploaded =
            userInfoRepository.uploadUserPicture(signedUrlPath, pictureAsStream)

        // A false upload result becomes a failure that wraps the path response.
        return if (pictureUploaded)
            getPathToUploadUserProfilePictureResult
        else
            Result.failure(
                OneCloudResponseErrorException(profilePictureResponse)
            )
    }
}
