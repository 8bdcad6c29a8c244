package com.gallevo.sdk.internal

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoRegion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkApiClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aRequestWithoutKeyIsAnInvalidKey() {
        // authenticate calls the stub server, so it must be running first.
        StubServer.start()
        val response = SdkApiClient.authenticate(context, "", "driver-1", "install-1",
            GallevoDriverAttributes.ServiceLevel.DEFAULT, GallevoRegion.US)
        // The result comes back as a status, not as an exception.
        assertEquals(SdkInitStatus.INVALID_SDK_KEY, response.status)
    }
}
