/*
 * Declares a Retrofit suspend GET call that sends the access token as a request header and returns
 * a nullable profile picture response.
 */
package com.lansalor.commonaccount.Controller

import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse
import retrofit2.http.GET
import retrofit2.http.Header

interface UserProfilePictureApi {
    @GET("ocGetUserProfilePicture_PHP_MFA/")
    suspend fun getUserProfilePicture(@Header("accessToken") accessToken: String): ProfilePictureResponse?
}
