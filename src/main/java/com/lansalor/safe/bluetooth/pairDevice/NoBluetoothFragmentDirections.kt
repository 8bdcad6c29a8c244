/*
 * Supplies the argument-free direction from the Bluetooth-off screen to the insert-battery screen
 * through a companion factory.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lansalor.safe.R

class NoBluetoothFragmentDirections private constructor() {
    companion object {
        fun actionNoBluetoothToInsertBatteryFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_noBluetooth_to_insertBatteryFragment)
    }
}
