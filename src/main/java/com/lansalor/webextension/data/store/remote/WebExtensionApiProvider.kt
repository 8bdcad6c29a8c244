/*
 * Builds one Retrofit WebExtensionApi and keeps it, rebuilding only when the configuration's base
 * URL differs from the one last used. Changing only the API key or user agent therefore keeps the
 * old client and its captured headers. Every request gets the key and user-agent headers, plus a
 * device id header when one is available. Bodies are parsed with lenient Gson.
 */
package com.lansalor.webextension.data.store.remote

import android.os.Handler
import android.os.Looper
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.commondi.component.app.ApplicationComponentHolder
import com.lansalor.webextension.data.device.AndroidIdUserDeviceIdentifier
import com.lansalor.webextension.domain.WebExtensionConfiguration
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object WebExtensionApiProvider {

    /**
     * Assigned on the first call, because currentBaseUrl is still null then.
     */
    private lateinit var api: WebExtensionApi
    private var currentBaseUrl: String? = null

    /**
     * Created lazily, on the first request that goes through the interceptor, so the application
     * component must be set up by then.
     */
    private val userDeviceIdentifierProvider: AndroidIdUserDeviceIdentifier by lazy {
        val context = ApplicationComponentHolder.get().applicationContext()
        AndroidIdUserDeviceIdentifier(context)
    }

    internal fun getWebExtensionApi(configuration: WebExtensionConfiguration): WebExtensionApi {
        if (currentBaseUrl == null || configuration.baseUrl != currentBaseUrl) {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val requestBuilder = chain.request().newBuilder()
                        .header("X-DreamFactory-Api-Key", configuration.apiKey)
                        .header("User-Agent", configuration.userAgent)
                    // A null id leaves the header off and only logs a warning; the request still
                    // proceeds.
                    userDeviceIdentifierProvider.invoke()?.let { deviceId ->
                        requestBuilder.addHeader("X-USER-DEVICE-ID", deviceId)
                    } ?: ArloLog.w(TAG, "User device id is null, can't set it to header.")

                    chain.proceed(requestBuilder.build())
                }
                .build()

            val gson = GsonBuilder().setLenient().create()

            api = Retrofit.Builder()
                .baseUrl(configuration.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                // Results reach the presenters on the main thread, where they update their views.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(WebExtensionApi::class.java)

            // Recorded only after the API is built, so a failing build leaves the next call to
            // retry.
            currentBaseUrl = configuration.baseUrl
        }

        return api
    }
}
