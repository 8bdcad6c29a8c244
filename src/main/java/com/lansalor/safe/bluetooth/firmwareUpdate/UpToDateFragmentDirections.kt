/*
 * Builds the navigation request from the up-to-date screen to the how-it-works screen, carrying
 * fromDeviceInfo, which defaults to false.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class UpToDateFragmentDirections private constructor() {
  companion object {
    fun actionUpToDateFragmentToDeviceHowItWorks(fromDeviceInfo: Boolean = false): NavDirections =
        ActionUpToDateFragmentToDeviceHowItWorks(fromDeviceInfo)
  }

  private data class ActionUpToDateFragmentToDeviceHowItWorks(
    val fromDeviceInfo: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_upToDateFragment_to_device_how_it_works

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Always writes the key, even when false, so the destination never falls back to a default
        // of its own.
        result.putBoolean("fromDeviceInfo", this.fromDeviceInfo)
        return result
      }
  }
}
