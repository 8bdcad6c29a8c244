package com.lansalor.safe.bluetooth.pairDevice

import android.Manifest
import android.bluetooth.BluetoothManager
import android.widget.EditText
import com.lansalor.ble.SimulatedButton
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport.topFragment
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.AccountApi
import stubserver.DeviceApi

/**
 * Pairing from the search screen: its video plays out, the user picks the button in the system's
 * chooser, the app connects, claims it with the backend and the user names it.
 */
@RunWith(RobolectricTestRunner::class)
class PairingScreensTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun theButtonFoundIsClaimedAndNamed() {
        val host = Host()
        val userId = AppProcess.signIn(AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.launch()
        host.await("the main screen") { host.top is MainActivity }
        // Granted after sign-in, before the search screen starts scanning.
        shadowOf(AppProcess.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // the button, in range
        val device = AppProcess.app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:44:88")
        // The serial the backend must record for this button is SN0088.
        val button = SimulatedButton(device, "SN0088")
        button.connect()
        // What the search sees in range is whatever the host's nearby list holds.
        host.nearby += button.advertisement

        val main = host.top as MainActivity
        // The provisioning graph first, then its search screen inside it.
        main.navController.navigate(R.id.provisioning)
        main.navController.navigate(R.id.lookingForDeviceFragment)
        // view != null: the naming fragment has created its view and its fields can be found.
        host.await("the naming screen") { topFragment(main) is PairingDeviceNameFragment && topFragment(main).view != null }
        // single(): the claim added exactly one device, under the simulated button's serial.
        assertEquals("SN0088", DeviceApi.devicesOf(userId).single().asJsonObject["deviceId"].asString)

        host.view<EditText>(R.id.pairing_device_name_field).setText("Keys")
        host.view<android.view.View>(R.id.pairing_device_name_save).performClick()
        // The backend entry has no deviceName until the save reaches it, hence the ?.
        host.await("the name on the backend") { DeviceApi.devicesOf(userId)[0].asJsonObject["deviceName"]?.asString == "Keys" }
        assertEquals("Keys", PreferencesRepo.instance.bleDeviceName)
        assertTrue(PreferencesRepo.instance.bleDeviceClaimed)

        // once the pairing has gone on to its firmware check, renamed on the device screen
        host.await("the firmware check") { host.top.findViewById<android.view.View>(R.id.checking_for_updates_title) != null }
        main.navController.navigate(R.id.device_management_graph)
        host.await("the device screen") { host.top.findViewById<android.view.View>(R.id.device_management_name_field) != null }
        host.view<android.view.View>(R.id.device_management_name_field).performClick()
        host.await("the name screen") { host.top.findViewById<EditText>(R.id.device_name_field) != null }
        host.view<EditText>(R.id.device_name_field).setText("Car keys")
        host.view<android.view.View>(R.id.device_name_save).performClick()
        // Both the screen and the backend must show the new name before the saved preference is
        // checked.
        host.await("the new name") {
            host.top.findViewById<android.widget.TextView>(R.id.device_management_name_value)?.text?.toString() == "Car keys" &&
                DeviceApi.devicesOf(userId)[0].asJsonObject["deviceName"]?.asString == "Car keys"
        }
        assertEquals("Car keys", PreferencesRepo.instance.bleDeviceName)
    }
}
