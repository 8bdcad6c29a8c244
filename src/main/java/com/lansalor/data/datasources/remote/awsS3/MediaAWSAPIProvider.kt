/*
 * Builds one Retrofit client for the upload interface and shares it through a lazily created
 * instance.
 */
package com.lansalor.data.datasources.remote.awsS3

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MediaAWSAPIProvider {
    var awsS3MediaDataSource: AWSS3MediaDataSource = Retrofit.Builder()
        .baseUrl("https://media-uploads.storage.example")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AWSS3MediaDataSource::class.java)


    companion object {
        val instance: MediaAWSAPIProvider by lazy {
            MediaAWSAPIProvider()
        }
    }
}
