package com.gallevo.sdk.internal

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoRegion
import com.gallevo.sdk.data.GPS
import com.microsoft.thrifty.protocol.BinaryProtocol
import com.microsoft.thrifty.transport.BufferTransport
import kotlinx.coroutines.Job
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.CrashSdkApi
import stubserver.StubServer
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SqsUploaderTest {
    @Test
    fun gpsPointsReachTheQueueOfTheKeyAsOneThriftRecord() {
        StubServer.start()
        // The stub must accept the key before authenticate; otherwise the status is
        // INVALID_SDK_KEY and there is no config to parse.
        CrashSdkApi.acceptKey("app-key-2")
        val context = ApplicationProvider.getApplicationContext<Context>()
        val auth = SdkApiClient.authenticate(context, "app-key-2", "driver-2", "install-2",
            GallevoDriverAttributes.ServiceLevel.DEFAULT, GallevoRegion.US)
        // The binary config's sdkKey string holds the AWS credentials and the queue URL used
        // below.
        val key = SdkConfigUtil.parseSdkKey(SdkConfigUtil.fromBinary(auth.body)!!.sdkKey)!!
        val uploader = SqsUploader.createFromConfig("install-2", "driver-2", "app-2", key,
            BasicAWSCredentials(key.awsAccessKey, key.awsSecretKey))!!
        val points = (1..3).map { i -> GPS().apply { timestamp = 1_000L * i; latitude = 37.0; longitude = -122.0 } }

        // The timestamps are 1_000, 2_000 and 3_000; the returned value is the last one uploaded.
        assertEquals(3_000L, uploader.uploadDataPoints(points, Job()))

        val sent = CrashSdkApi.receivedAt("/sqs/").last()
        assertTrue(key.sqsUrl.endsWith(sent.path))
        // The record is sent as a form field: URL-decode it, then Base64-decode it, then read it
        // as a Thrift binary struct.
        val body = URLDecoder.decode(sent.bodyText().substringAfter("MessageBody="), "UTF-8")
        val transport = BufferTransport(Buffer().write(Base64.decode(body, Base64.DEFAULT)))
        val record = DataRecord.ADAPTER.read(BinaryProtocol(transport))
        assertEquals(DataType.GPS, record.dataType)
        assertEquals("driver-2", record.driverId)
        // Points 1_000 ms apart give a sensed frequency of 1.0.
        assertEquals(1.0, record.payloadSensedFrequency, 0.0)
        assertTrue(record.payload.size > 0)
    }
}
