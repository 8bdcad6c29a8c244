/*
 * Keeps the signed-in user's profile and profile-picture state. Local values are read from and
 * written to PreferenceManager, and server calls go through CommonAccountManager. Each suspend
 * call passes cam.await two lambdas: the second starts the request with the callback it receives,
 * and the first inspects the response, updates cached state on success and returns whether the
 * response counts as success. Profiles are normalized before caching. A picture fetch stores the
 * path and emits on the flow returned by getOnUpdatedProfilePicture.
 */
package com.lansalor.commonaccount.data.repository

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import com.lansalor.commonaccount.data.UserPictureDataSource
import com.lansalor.commonaccount.domain.repository.UserInfoRepository
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.commonaccount.util.Constants
import com.lansalor.commonaccount.util.accesstoken.getAccessToken
import com.lansalor.commonaccount.util.extension.await
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

import java.io.InputStream

import kotlinx.coroutines.flow.Flow

class UserInfoRepositoryImpl(
    private val cam: CommonAccountManager,
    private val preferenceManager: PreferenceManager,
    private val userPictureDataSource: UserPictureDataSource,
) : UserInfoRepository {

    /**
     * Held only in memory, so it is lost with this instance; userInfo falls back to it.
     */
    private var halfBakedUserInfo: Data? = null

    override val userInfo: Data? get() {
        // Persisted info always wins; the in-memory copy is returned only while preferences hold
        // none.
        return preferenceManager.userInfo ?: halfBakedUserInfo
    }

    override fun setUserProfilePicture(profilePicture: String?) {
        preferenceManager.profilePicture = profilePicture
    }

    override fun getUserProfilePicture(): String? {
        return preferenceManager.profilePicture
    }

    override fun isUserProfilePictureAvailable(): Boolean {
        return preferenceManager.profilePictureAvailable
    }

    override fun setUserProfilePictureAvailable(isPictureAvailable: Boolean) {
        preferenceManager.profilePictureAvailable = isPictureAvailable
    }

    override suspend fun uploadUserPicture(
        path: String,
        pictureAsStream: InputStream,
    ): Boolean {
        return userPictureDataSource.uploadPicture(path, pictureAsStream)
    }

    /**
     * Sends the editable fields of the argument; on success the server's returned copy, not the
     * argument, is what gets cached.
     */
    override suspend fun saveUserInfo(userInfo: Data): Result<OneCloudResponse> {
        return cam.await(
            { oneCloudResponse ->
                val isSuccess =
                    oneCloudResponse.meta.code == Constants.SUCCESS_CODE && null != oneCloudResponse.data
                if (isSuccess) {
                    oneCloudResponse.data?.let { meUserInfo ->
                        fixCountryCodeFor(meUserInfo)
                        saveUserInfoToCache(meUserInfo) //updating in cache
                        // Fires the mail-program-off event every time a successful save returns
                        // mailProgram 0, not only when the value changes.
                        if (meUserInfo.mailProgram == 0) {
                            cam.camSdkEvents.onMailProgramSwitchedOff()
                        }
                    }
                }
                return@await isSuccess
            },
            { methodsCallback ->
                updateUserProfileUsingOneCloud(
                    accessToken,
                    userInfo.firstName,
                    userInfo.lastName,
                    userInfo.country,
                    userInfo.city,
                    userInfo.state,
                    userInfo.address2,
                    userInfo.address,
                    userInfo.zipcode,
                    userInfo.language,
                    envSource,
                    userInfo.mailProgram,
                    userInfo.phone,
                    methodsCallback,
                )
            },
        )
    }

    override fun saveHalfBakedUserInfo(userInfo: Data?) {
        ArloLog.i(TAG, "Saving HalfBaked user info.")
        // Passing null clears the fallback, so userInfo returns null when preferences are empty
        // too.
        halfBakedUserInfo = userInfo
    }

    override fun saveUserInfoToCache(userInfo: Data) {
        preferenceManager.saveUserInfo(userInfo)
    }

    override fun fetchUserInfo(resultCallback: RestController.MethodsCallback<OneCloudResponse?>) {
        // Callback form: the response is handed straight to resultCallback and nothing is cached,
        // unlike the suspend overload.
        cam.getUserProfileUsingOneCloud(getAccessToken(), resultCallback)
    }

    /**
     * Uses the same success rule as saveUserInfo; on success the returned profile is normalized
     * and cached.
     */
    override suspend fun fetchUserInfo(): Result<OneCloudResponse> {
        return cam.await(
            { oneCloudResponse ->
                val isSuccess =
                    oneCloudResponse.meta.code == Constants.SUCCESS_CODE && null != oneCloudResponse.data
                if (isSuccess) {
                    oneCloudResponse.data?.let { meUserInfo ->
                        fixCountryCodeFor(meUserInfo)
                        saveUserInfoToCache(meUserInfo) //updating in cache
                    }
                }
                return@await isSuccess
            },
            { methodsCallback ->
                getUserProfileUsingOneCloud(accessToken, methodsCallback)
            },
        )
    }

    override suspend fun deleteUserProfilePicture(): Result<ProfilePictureResponse> {
        return cam.await(
            { profilePictureResponse ->
                val isSuccess =
                    profilePictureResponse.meta.code == Constants.SUCCESS_CODE && null != profilePictureResponse.data
                if (isSuccess) {
                    // Both the path and the availability flag are cleared, so they agree after
                    // deletion.
                    preferenceManager.profilePicture = null
                    setUserProfilePictureAvailable(false)
                }
                return@await isSuccess
            },
            { methodsCallback ->
                deleteUserProfilePictureUsingOneCloud(accessToken, methodsCallback)
            },
        )
    }

    override suspend fun fetchUserProfilePicture(): Result<ProfilePictureResponse> {
        return cam.await(
            { profilePictureResponse ->
                val isSuccess =
                    profilePictureResponse.meta.code == Constants.SUCCESS_CODE && null != profilePictureResponse.data
                if (isSuccess) {
                    profilePictureResponse.data?.let {
                        // An empty path is stored as null by onPictureUpdated, and the update flow
                        // emits either way.
                        onPictureUpdated(it.path)
                    }
                }
                return@await isSuccess
            },
            { methodsCallback ->
                getUserProfilePictureUsingOneCloud(accessToken, methodsCallback)
            },
        )
    }

    /**
     * Success here needs only a non-empty path in data; meta.code is not checked and nothing is
     * cached.
     */
    override suspend fun getPathToUploadUserProfilePicture(): Result<ProfilePictureResponse> {
        return cam.await(
            { profilePictureResponse ->
                return@await !profilePictureResponse.data?.path.isNullOrEmpty()
            },
            { methodsCallback ->
                updateUserProfilePictureUsingOneCloud(
                    accessToken,
                    methodsCallback,
                )
            },
        )
    }

    override fun getOnUpdatedProfilePicture(): Flow<Unit> {
        return cam.onUpdatedProfilePictureListener
    }

    private fun onPictureUpdated(path: String?) {
        // Turns an empty path into null, so readers of profilePicture see a single "no picture"
        // value.
        preferenceManager.profilePicture = if (path.isNullOrEmpty()) {
            null
        } else {
            path
        }
        // Emits after the preference is written, so listeners that read it see the new path.
        cam.emitOnUpdatedProfilePicture()
    }

    private fun fixCountryCodeFor(userInfo: Data) {
        // Falls back to the default country when the country comes empty
        if (userInfo.country.isNullOrEmpty()) {
            // For example, a null or "" country becomes "US", while "GB" is kept as it is.
            userInfo.country = DEFAULT_COUNTRY_CODE
        }
    }

    companion object {
        private const val DEFAULT_COUNTRY_CODE = "US"
    }
}
