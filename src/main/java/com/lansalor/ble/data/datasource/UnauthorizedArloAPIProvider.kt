/*
 * Builds a Retrofit service for firmware endpoints that send no Authorization header, against a
 * fixed base URL with its own OkHttp client. The constructor calls initializeArloAPIProvider, so
 * the lateinit service is set before any getter can be reached. The companion exposes one lazily
 * created shared instance, and its JVM name avoids a clash with getInstance.
 */
package com.lansalor.ble.data.datasource

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UnauthorizedArloAPIProvider {
    @get:JvmName("unauthorizedArloAPIDataSourceValue")
    lateinit var unauthorizedArloAPIDataSource: UnauthorizedArloSafeAPIDataSource

    fun getUnauthorizedArloAPIDataSource() = unauthorizedArloAPIDataSource

    init {
        initializeArloAPIProvider()
    }

    fun initializeArloAPIProvider() {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://updates.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(getArloAPIClient())
            .build()

        unauthorizedArloAPIDataSource = retrofit.create(UnauthorizedArloSafeAPIDataSource::class.java)
    }

    /**
     * Starts from a fresh builder, so the timeouts below are the only settings applied.
     */
    private fun getArloAPIClient(): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
        addCommonSettingsToHttpClient(
            okHttpClientBuilder = okHttpClientBuilder
        )

        return okHttpClientBuilder.build()
    }

    private fun addCommonSettingsToHttpClient(
        okHttpClientBuilder: OkHttpClient.Builder
    ) {
        // Allows 30 seconds to open a connection and 20 seconds for each read or write once
        // connected. OkHttp applies these per socket operation, not to a whole download.
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(20,TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(20, TimeUnit.SECONDS)
    }

    companion object {
        // Singleton with Lazy initialization
        @get:JvmName("instanceValue")
        val instance: UnauthorizedArloAPIProvider by lazy { UnauthorizedArloAPIProvider() }

        @JvmStatic
        fun getInstance() = instance
    }
}
