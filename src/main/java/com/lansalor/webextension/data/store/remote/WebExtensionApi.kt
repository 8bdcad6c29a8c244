/*
 * Retrofit interface for two endpoints: a POST that sends a GetJwtRequest body and a GET with no
 * body. Both pass the access token in an accessToken header and return an unexecuted Call for the
 * data store to enqueue.
 */
package com.lansalor.webextension.data.store.remote

import com.lansalor.webextension.data.store.remote.model.GetJwtRequest
import com.lansalor.webextension.data.store.remote.model.GetJwtResponse
import com.lansalor.webextension.data.store.remote.model.IsNewContentAvailableResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

internal interface WebExtensionApi {

    @POST("api/v2/ocGetJWT")
    fun getJwt(
        @Header("accessToken") accessToken: String,
        @Body body: GetJwtRequest
    ): Call<GetJwtResponse>

    @GET("api/v2/ocIsSupportUpdateAvailable_PHP_MFA")
    fun isNewContentAvailable(
        @Header("accessToken") accessToken: String
    ): Call<IsNewContentAvailableResponse>
}
