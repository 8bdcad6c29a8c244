/*
 * Gives the connecting screen its one navigation action, to the pairing device name screen, which
 * takes no arguments and so is built from the action id alone.
 */
package com.lansalor.safe.bluetooth.pairDevice

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class ConnectingToDeviceFragmentDirections private constructor() {
    companion object {
        fun actionConnectingToDeviceFragmentToPairingDeviceNameFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_connectingToDeviceFragment_to_pairingDeviceNameFragment)
    }
}
