/*
 * Builds the navigation directions for the three actions that leave the device info screen. The
 * companion functions are the only way to get them, because the constructor is private. The
 * regulatory action has no arguments and uses the plain action-only type. The other two use
 * private data classes that put their constructor values into a Bundle under fixed string keys
 * whenever `arguments` is read.
 */
package com.lansalor.safe.deviceInfo

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

public class DeviceInfoFragmentDirections private constructor() {
  private data class ActionDeviceInfoFragmentToDeviceHowItWorks(
    public val fromDeviceInfo: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_deviceInfoFragment_to_device_how_it_works

    /**
     * Each read creates a new Bundle, so a caller that changes the returned Bundle does not change
     * this object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        return result
      }
  }

  private data class ActionDeviceInfoFragmentToFirmwareUpdateGraph(
    public val fromPairingScreen: Boolean,
    public val updateFilePath: String,
    public val md5Sum: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_deviceInfoFragment_to_firmware_update_graph

    /**
     * The path and checksum strings go into the Bundle as given, and an empty string is stored as
     * empty.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("fromPairingScreen", this.fromPairingScreen)
        result.putString("updateFilePath", this.updateFilePath)
        result.putString("md5Sum", this.md5Sum)
        return result
      }
  }

  public companion object {
    /**
     * Takes no arguments, so the directions carry only the action id.
     */
    public fun actionDeviceInfoFragmentToRegulatoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceInfoFragment_to_regulatoryFragment)

    public fun actionDeviceInfoFragmentToDeviceHowItWorks(fromDeviceInfo: Boolean): NavDirections =
        ActionDeviceInfoFragmentToDeviceHowItWorks(fromDeviceInfo)

    public fun actionDeviceInfoFragmentToFirmwareUpdateGraph(
      fromPairingScreen: Boolean,
      updateFilePath: String,
      md5Sum: String
    ): NavDirections = ActionDeviceInfoFragmentToFirmwareUpdateGraph(fromPairingScreen,
        updateFilePath, md5Sum)
  }
}
