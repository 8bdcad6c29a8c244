/*
 * Builds and holds one authorized Retrofit implementation of the device API, reached through a
 * lazily created companion singleton. Construction runs initializeBluetoothAPIProvider, which
 * reads the saved or default configuration for the base URL and takes the HTTP client from the
 * inherited getArloAPIClient. Calling it again rebuilds the service from whatever configuration is
 * current.
 */
package com.lansalor.ble.data.datasource

import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ArloBluetoothAPIProvider : AuthorizedArloAPIProvider() {
    /**
     * The JVM name stops the generated property getter from clashing with
     * getArloBluetoothAPIDataSource below, which has the same JVM signature.
     */
    @get:JvmName("arloBluetoothAPIDataSourceValue")
    lateinit var arloBluetoothAPIDataSource: ArloBluetoothAPIDataSource

    fun getArloBluetoothAPIDataSource() = arloBluetoothAPIDataSource

    init {
        initializeBluetoothAPIProvider()
    }

    fun initializeBluetoothAPIProvider() {
        val arloConfiguration = getSavedOrDefaultConfiguration()
        val retrofit = Retrofit.Builder()
            .baseUrl(arloConfiguration.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(getArloAPIClient(configuration = arloConfiguration))
            .build()

        arloBluetoothAPIDataSource = retrofit.create(ArloBluetoothAPIDataSource::class.java)
    }

    companion object {
        // Singleton with Lazy initialization
        @get:JvmName("instanceValue")
        val instance: ArloBluetoothAPIProvider by lazy { ArloBluetoothAPIProvider() }

        @JvmStatic
        fun getInstance() = instance
    }
}
