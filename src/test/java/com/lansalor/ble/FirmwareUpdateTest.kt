package com.lansalor.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lansalor.ble.data.BleDeviceAPIRepo
import com.lansalor.ble.domain.usecases.DownloadFirmwareUseCase
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.start.Host
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountApi
import stubserver.FirmwareApi

/**
 * Firmware update: the rules and image come from the firmware host; the update screen binds the app's
 * OTAService, which writes the image to the button in app loader mode.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val repo = BleDeviceAPIRepo.getInstance()
    /**
     * A fixed seed gives the same 1000-byte image on every run.
     */
    private val image = Random(7).nextBytes(1000)

    @After
    fun tearDown() = AppProcess.end()

    @Test
    fun fromTheDeviceScreenTheNewImageIsWrittenToTheButtonWhichIsThenUpToDate() {
        val host = Host()
        val app = AppProcess.app
        AppProcess.signIn(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // the user's button, paired before and in range, at 1.0.9; 1.1.0 is published for its model
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        SimulatedButton(adapter.getRemoteDevice("00:11:22:33:44:55"), "SN0042").connect()
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation("00:11:22:33:44:55")
        PreferencesRepo.instance.bleDeviceAddress = "00:11:22:33:44:55"
        PreferencesRepo.instance.bleDeviceClaimed = true
        FirmwareApi.publish("production", "BTN-1", "1.1.0", "application_1.1.0.gbl", image)
        // told to update, the button restarts into its app loader, which the system's chooser then offers
        val loader = SimulatedButton(adapter.getRemoteDevice("00:11:22:33:44:56"), "SN0042", appLoader = true)
        loader.connect()
        // The loader is in the scan results so the system chooser can offer it.
        host.nearby += loader.advertisement
        host.launch()
        // The model id is read from the button; it must be known before firmware can be matched to
        // a model.
        host.await("the button read") { host.top is MainActivity && PreferencesRepo.instance.bleModelId == "BTN-1" }

        (host.top as MainActivity).navController.navigate(R.id.device_management_graph)
        host.await("the device screen") { host.top.findViewById<View>(R.id.device_management_device_info) != null }
        host.view<View>(R.id.device_management_device_info).performClick()
        // Shown once the firmware host publishes a version newer than the button's.
        host.await("the update offered") { host.top.findViewById<View>(R.id.device_info_firmware_error_container)?.isShown == true }
        host.view<View>(R.id.device_info_firmware).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        host.await("up to date") { host.top.findViewById<View>(R.id.up_to_date_title)?.isShown == true }
        assertEquals(app.getString(R.string.bluetooth_firmware_update_success), host.view<TextView>(R.id.up_to_date_title).text.toString())
        // The whole image reached the loader, in order.
        assertArrayEquals(image, synchronized(loader.firmware) { loader.firmware.toByteArray() })
        // The loader received exactly two one-byte commands, in this order.
        assertEquals(listOf(listOf<Byte>(0), listOf<Byte>(3)), synchronized(loader.commands) { loader.commands.map { it.toList() } })
    }

    @Test
    fun aButtonPairedAndNamedIsUpdatedInThatConnectionByThePairingsOwnCheck() {
        val host = Host()
        val app = AppProcess.app
        AppProcess.signIn(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.launch()
        host.await("the main screen") { host.top is MainActivity }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // a new button at 1.0.9, in range; 1.1.0 is published for its model
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val button = SimulatedButton(adapter.getRemoteDevice("00:11:22:33:44:88"), "SN0088")
        button.connect()
        host.nearby += button.advertisement
        FirmwareApi.publish("production", "BTN-1", "1.1.0", "application_1.1.0.gbl", image)
        val loader = SimulatedButton(adapter.getRemoteDevice("00:11:22:33:44:89"), "SN0088", appLoader = true)
        loader.connect()

        val main = host.top as MainActivity
        main.navController.navigate(R.id.provisioning)
        main.navController.navigate(R.id.lookingForDeviceFragment)
        host.await("the naming screen") { host.top.findViewById<View>(R.id.pairing_device_name_field)?.isShown == true }
        // From now on, scans find only the loader, so the update run after naming connects to it
        // and not to the button.
        host.nearby.clear()
        host.nearby += loader.advertisement
        host.view<EditText>(R.id.pairing_device_name_field).setText("Keys")
        host.view<View>(R.id.pairing_device_name_save).performClick()

        host.await("up to date") { host.top.findViewById<View>(R.id.up_to_date_title)?.isShown == true }
        assertArrayEquals(image, synchronized(loader.firmware) { loader.firmware.toByteArray() })
        assertEquals("Keys", PreferencesRepo.instance.bleDeviceName)
    }

    @Test
    fun imageWhoseChecksumDiffersIsRefused() {
        // Started without signing in.
        AppProcess.start()
        // a button with no serial number yet takes its firmware from the "dev" rules
        FirmwareApi.publish("dev", "BTN-1", "1.0.9", "application_1.0.9.gbl", image)
        val path = runBlocking {
            // A checksum that the image does not match.
            DownloadFirmwareUseCase(repo)(DownloadFirmwareUseCase.Params("application_1.0.9.gbl", "0".repeat(32)))
        }
        // A refused image gives an empty path, not an exception.
        assertEquals("", path)
    }
}
