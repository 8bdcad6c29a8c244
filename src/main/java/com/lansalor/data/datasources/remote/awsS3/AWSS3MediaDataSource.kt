/*
 * Retrofit interface that PUTs a request body to a caller-supplied absolute URL and returns the
 * raw response.
 */
package com.lansalor.data.datasources.remote.awsS3

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface AWSS3MediaDataSource {
    @PUT
    suspend fun uploadFile(@Url uploadUrl: String, @Body file: RequestBody): Response<Unit>
}
