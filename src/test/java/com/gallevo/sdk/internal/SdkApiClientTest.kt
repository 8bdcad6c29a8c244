package com.gallevo.sdk.internal

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoRegion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.CrashSdkApi
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkApiClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun authenticationGivesTheConfigurationTheSdkRunsOn() {
        StubServer.start()
        val response = SdkApiClient.authenticate(context, "app-key-1", "driver-1", "install-1",
            GallevoDriverAttributes.ServiceLevel.DEFAULT, GallevoRegion.US)

        assertEquals(SdkInitStatus.OK, response.status)
        val config = SdkConfigUtil.fromBinary(response.body)!!
        assertTrue(SdkConfigUtil.meetsMinVersion(config))
        assertEquals("driver-1", SdkConfigUtil.parseSdkKey(config.sdkKey)!!.driverId)
        assertEquals(listOf(InternalEventType.Accident, InternalEventType.NearAccident),
            config.eventDetection.v4Config.detectors.map { it.eventType })
        val request = CrashSdkApi.receivedAt("/v6/authenticate_sdk").last()
        assertEquals("SDKKEY app-key-1", request.authorization)
        assertTrue(request.path.contains("user_id=driver-1"))
    }

    @Test
    fun aRequestWithoutKeyIsAnInvalidKey() {
        StubServer.start()
        val response = SdkApiClient.authenticate(context, "", "driver-1", "install-1",
            GallevoDriverAttributes.ServiceLevel.DEFAULT, GallevoRegion.US)
        assertEquals(SdkInitStatus.INVALID_SDK_KEY, response.status)
    }
}
