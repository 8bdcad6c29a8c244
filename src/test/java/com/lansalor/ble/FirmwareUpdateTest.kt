package com.lansalor.ble

import android.app.Application
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.domain.usecases.DownloadFirmwareUseCase
import com.lansalor.ble.domain.usecases.GetFirmwareMetadataUseCase
import com.lansalor.ble.service.OTAManager
import com.lansalor.ble.service.OTAService
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.AppProcess
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.FirmwareApi
import testsupport.Await

/** Firmware update: the rules and image come from the firmware host, OTAService writes the image to the button. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo = BleDeviceAPIRepo.getInstance()
    private val image = Random(7).nextBytes(1000)

    @Before
    fun setUp() {
        AppProcess.start()
        // a button with no serial number yet takes its firmware from the "dev" rules
        FirmwareApi.publish("dev", "BTN-1", "1.0.9", "application_1.0.9.gbl", image)
    }

    @After
    fun tearDown() = AppProcess.end()

    @Test
    fun downloadedImageIsWrittenToTheButtonInAppLoaderMode() {
        val path = runBlocking {
            val fw = GetFirmwareMetadataUseCase(repo)("BTN-1")!!.models[0].defaultPath[0]
            DownloadFirmwareUseCase(repo)(DownloadFirmwareUseCase.Params(fw.file, fw.md5sum))
        }
        assertArrayEquals(image, File(path).readBytes())

        // the button after rebooting into its app loader, found and associated by the update screen
        val address = "00:11:22:33:44:55"
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation(address)
        PreferencesRepo.instance.appLoaderAddress = address
        PreferencesRepo.instance.firmwareFileLocation = path
        val events = mutableListOf<String>()
        OTAService.otaManager.addConnectionListener(object : OTAManager.OTAConnectionListener {
            override fun onOTAConnectionStateChanged(connectionState: Int) { events += "state $connectionState" }
            override fun onUpdateCompleted() { events += "completed" }
            override fun onFirmwareProgressUpdate(progress: Int) { if (progress == 100) events += "100%" }
        })

        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(address)
        val button = SimulatedButton(device, "SN0042", appLoader = true)
        val service = Robolectric.buildService(OTAService::class.java).create().startCommand(0, 1).get()
        button.connect()
        Await.until("the update") { "completed" in events }

        assertArrayEquals(image, synchronized(button.firmware) { button.firmware.toByteArray() })
        assertEquals(listOf(listOf<Byte>(0), listOf<Byte>(3)), synchronized(button.commands) { button.commands.map { it.toList() } })
        assertEquals("state 2", events.first())
        assertEquals(listOf("100%", "completed"), events.filter { it == "100%" || it == "completed" })
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun imageWhoseChecksumDiffersIsRefused() {
        val path = runBlocking {
            DownloadFirmwareUseCase(repo)(DownloadFirmwareUseCase.Params("application_1.0.9.gbl", "0".repeat(32)))
        }
        assertEquals("", path)
    }
}
