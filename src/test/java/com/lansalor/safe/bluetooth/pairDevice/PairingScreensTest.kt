package com.lansalor.safe.bluetooth.pairDevice

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.ComponentName
import android.content.Intent
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.lansalor.ble.SimulatedButton
import com.lansalor.ble.service.BluetoothService
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.safe.R
import com.lansalor.safe.bluetooth.firmwareUpdate.CheckingForUpdatesFragment
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.safe.dashboard.DashboardTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.DeviceApi

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingScreensTest {

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    @Test
    fun pickedButtonIsConnectedClaimedAndNamed() {
        val ivy = DashboardTestSupport.signIn("Ivy")
        val app = ApplicationProvider.getApplicationContext<Application>()
        DeviceApi.openSession(AppArchitecture.getAuthToken(), ivy)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val address = "00:11:22:33:44:88"
        // the button the user picked in the system's chooser, bonded
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation(address)
        val device = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(address)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val button = SimulatedButton(device, "SN0088")

        val activity = DashboardTestSupport.launchMainActivity()
        activity.navController.navigate(R.id.provisioning)
        activity.navController.navigate(R.id.connectingToDeviceFragment, bundleOf("device" to device))
        awaitScreen<ConnectingToDeviceFragment>(activity)
        // the screen starts the Bluetooth service on the button; the system would create it
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.getStringExtra(BluetoothService.BLE_ADDRESS) == address }
        val controller = Robolectric.buildService(BluetoothService::class.java, start).create().startCommand(0, 1)
        DashboardTestSupport.onTearDown { controller.destroy() }
        val service = controller.get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), service.onBind(Intent()))
        button.connect()

        val naming = awaitScreen<PairingDeviceNameFragment>(activity)
        assertEquals("SN0088", DeviceApi.devicesOf(ivy).single().asJsonObject["deviceId"].asString)
        naming.view<EditText>(R.id.pairing_device_name_field).setText("Keys")
        naming.view<android.view.View>(R.id.pairing_device_name_save).performClick()
        awaitScreen<CheckingForUpdatesFragment>(activity)
        assertEquals("Keys", PreferencesRepo.instance.bleDeviceName)
        waitFor("the name on the backend") { DeviceApi.devicesOf(ivy)[0].asJsonObject["deviceName"]?.asString == "Keys" }
    }
}
