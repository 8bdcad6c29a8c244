/*
 * Builds the navigation actions out of the device management screen: each function wraps one
 * action id from the navigation resources in an ActionOnlyNavDirections, which carries no
 * arguments.
 */
package com.lansalor.safe.dashboard.deviceManagement

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class DeviceManagementFragmentDirections private constructor() {
  companion object {
    public fun actionDeviceManagementFragmentToDeviceInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceManagementFragment_to_deviceInfoFragment)

    public fun actionDeviceManagementFragmentToResetDeviceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceManagementFragment_to_resetDeviceFragment)

    public fun actionDeviceManagementFragmentToDeviceNameFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_deviceManagementFragment_to_deviceNameFragment)
  }
}
