/*
 * Builds the navigation request from the device-updating screen to the up-to-date screen, carrying
 * the pairing flag as a bundle argument.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class DeviceUpdatingFragmentDirections private constructor() {
  companion object {
    fun actionDeviceUpdatingFragmentToUpToDateFragment(fromPairingScreen: Boolean): NavDirections =
        ActionDeviceUpdatingFragmentToUpToDateFragment(fromPairingScreen)
  }

  private data class ActionDeviceUpdatingFragmentToUpToDateFragment(
    val fromPairingScreen: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_deviceUpdatingFragment_to_upToDateFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key must equal the one UpToDateFragmentArgs.fromBundle looks up, or that call throws
        // for a missing argument.
        result.putBoolean("fromPairingScreen", this.fromPairingScreen)
        return result
      }
  }
}
