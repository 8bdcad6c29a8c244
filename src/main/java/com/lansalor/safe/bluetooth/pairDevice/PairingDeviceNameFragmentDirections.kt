/*
 * Describes the two navigation actions available from the device-name screen, each pairing an
 * action id with a Bundle holding one boolean argument. The data classes are private, so the
 * companion factories are the only way to create them, and they hand them out as NavDirections.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class PairingDeviceNameFragmentDirections private constructor() {
  private data class ActionPairingDeviceNameFragmentToFirmwareUpdateGraph(
    public val fromPairingScreen: Boolean
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_pairingDeviceNameFragment_to_firmware_update_graph

    /**
     * A fresh Bundle is built on every read, keyed "fromPairingScreen", so no caller shares or
     * alters another's arguments.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("fromPairingScreen", this.fromPairingScreen)
        return result
      }
  }

  /**
   * fromDeviceInfo defaults to false both here and in its factory method.
   */
  private data class ActionPairingDeviceNameFragmentToDeviceHowItWorks(
    public val fromDeviceInfo: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_pairingDeviceNameFragment_to_device_how_it_works

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        return result
      }
  }

  public companion object {
    /**
     * The device-name fragment calls this factory with true when pairing moves on to the firmware
     * update.
     */
    public fun actionPairingDeviceNameFragmentToFirmwareUpdateGraph(fromPairingScreen: Boolean):
        NavDirections = ActionPairingDeviceNameFragmentToFirmwareUpdateGraph(fromPairingScreen)

    public
        fun actionPairingDeviceNameFragmentToDeviceHowItWorks(fromDeviceInfo: Boolean = false):
        NavDirections = ActionPairingDeviceNameFragmentToDeviceHowItWorks(fromDeviceInfo)
  }
}
