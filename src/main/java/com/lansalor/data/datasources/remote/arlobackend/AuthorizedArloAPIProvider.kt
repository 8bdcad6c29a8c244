/*
 * Builds the Retrofit service for the backend, using the base URL from the saved or default
 * configuration. The OkHttp client beneath it pins certificates for that host through TrustKit and
 * disables redirects. An interceptor stamps every request with fixed JSON and auth-version
 * headers, a fresh transaction ID and a device user agent. A lazily created shared instance builds
 * the service at construction, and initializeArloAPIProvider can be called again to rebuild it.
 */
package com.lansalor.data.datasources.remote.arlobackend

import android.net.Uri
import android.os.Build
import com.lansalor.data.configuration.SafeConfiguration
import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.datatheorem.android.trustkit.TrustKit
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class AuthorizedArloAPIProvider {

    /**
     * The lateinit field below has no initializer, so the value set here is not reset by later
     * property initialization.
     */
    init {
        initializeArloAPIProvider()
    }

    /**
     * The user agent is recomputed on every request from the system agent, app version,
     * manufacturer and model.
     */
    private val userAgentData: String
        get() = System.getProperty("http.agent") +
                " (Android Arlo Safe " + DataUtils.getAPPVersion() +
                ") MANUFACTURER:" + Build.MANUFACTURER +
                " MODEL:" + Build.MODEL + " "

    /**
     * The JVM getter is renamed so it does not clash with the explicit
     * getAuthorizedArloAPIDataSource below.
     */
    @get:JvmName("authorizedArloAPIDataSourceValue")
    lateinit var authorizedArloAPIDataSource: ArloSafeAPIDataSource

    fun getAuthorizedArloAPIDataSource() = authorizedArloAPIDataSource

    /**
     * Rereads the configuration each time it is called and replaces the service. Callers that kept
     * an earlier reference still use the old client and base URL.
     */
    fun initializeArloAPIProvider() {
        val configuration = getSavedOrDefaultConfiguration()
        authorizedArloAPIDataSource = Retrofit.Builder()
                .baseUrl(configuration.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getArloAPIClient(configuration))
                .build()
                .create(ArloSafeAPIDataSource::class.java)
    }

    protected fun getArloAPIClient(configuration: SafeConfiguration): OkHttpClient {
        ArloLog.d(TAG, "Create Arlo API provider with environment ${configuration.name}")
        val builder = OkHttpClient.Builder()

        addCommonSettingsToHttpClient(builder, configuration)

        // The interceptor runs once per request, so each call gets a new UUID. addHeader appends
        // to a request's headers rather than replacing any with the same name.
        builder.addInterceptor { chain ->
            val newRequest = chain.request()
                    .newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Auth-version", "2")
                    .addHeader("X-Transaction-ID", UUID.randomUUID().toString())
                    .addHeader("User-Agent", userAgentData)
                    .build()

            chain.proceed(newRequest)
        }

        return builder.build()
    }

    private fun addCommonSettingsToHttpClient(okHttpClientBuilder: OkHttpClient.Builder, configuration: SafeConfiguration) {
        // Pinning is applied only when a host can be parsed from the base URL; otherwise the
        // client keeps OkHttp's default TLS settings.
        Uri.parse(configuration.baseUrl).host?.let {
            val sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(it)
            val trustManager = TrustKit.getInstance().getTrustManager(it)
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        }
        // With redirects off, 3xx responses reach the caller as they are.
        okHttpClientBuilder.followRedirects(false)
        okHttpClientBuilder.followSslRedirects(false)
        okHttpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(20L, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(20L, TimeUnit.SECONDS)
    }

    companion object {

        /**
         * The lazy delegate creates one instance on first access, synchronized by default, and
         * that construction builds the service.
         */
        @get:JvmName("instanceValue")
        val instance: AuthorizedArloAPIProvider by lazy {
            AuthorizedArloAPIProvider()
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
