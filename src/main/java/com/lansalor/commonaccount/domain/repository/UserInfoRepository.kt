/*
 * Declares access to the user's information and profile picture. It mixes synchronous getters and
 * setters with suspending calls that return Result. User data can be saved, cached, or stored as a
 * partial record, and fetched by coroutine or through a RestController callback.
 * getOnUpdatedProfilePicture emits Unit, so it carries events and no data.
 */
package com.lansalor.commonaccount.domain.repository

import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import java.io.InputStream
import kotlinx.coroutines.flow.Flow

interface UserInfoRepository {
    fun getUserProfilePicture(): String?
    fun setUserProfilePicture(profilePicture: String?)

    val userInfo: Data?
    fun getOnUpdatedProfilePicture(): Flow<Unit>
    fun isUserProfilePictureAvailable(): Boolean
    fun setUserProfilePictureAvailable(isPictureAvailable: Boolean)
    suspend fun saveUserInfo(userInfo: Data): Result<OneCloudResponse?>
    suspend fun fetchUserInfo(): Result<OneCloudResponse>
    fun saveUserInfoToCache(userInfo: Data)
    fun saveHalfBakedUserInfo(userInfo: Data?)
    /**
     * Callback counterpart of the suspending fetchUserInfo, for callers outside coroutines.
     */
    fun fetchUserInfo(resultCallback: RestController.MethodsCallback<OneCloudResponse?>)
    suspend fun getPathToUploadUserProfilePicture(): Result<ProfilePictureResponse>
    /**
     * Reports plain success as a Boolean.
     */
    suspend fun uploadUserPicture(path: String, pictureAsStream: InputStream): Boolean
    suspend fun deleteUserProfilePicture(): Result<ProfilePictureResponse>
    suspend fun fetchUserProfilePicture(): Result<ProfilePictureResponse>
}
