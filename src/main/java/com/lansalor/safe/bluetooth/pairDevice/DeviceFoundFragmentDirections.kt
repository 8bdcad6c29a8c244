/*
 * Supplies the navigation directions for leaving the device-found screen: one action carries no
 * arguments, and the other carries the chosen BluetoothDevice. Callers get both from the companion
 * object and hand them to a NavController. The private data class ties the connecting action's id
 * to a Bundle holding the device under the key "device".
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.safe.R
import java.io.Serializable

public class DeviceFoundFragmentDirections private constructor() {
    public companion object {
        public fun actionDeviceFoundFragmentToDeviceNotFoundFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_deviceFoundFragment_to_deviceNotFoundFragment)

        public fun actionDeviceFoundFragmentToConnectingToDeviceFragment(device: BluetoothDevice):
                NavDirections = ActionDeviceFoundFragmentToConnectingToDeviceFragment(device)
    }

    /**
     * Being a data class, two instances wrapping the same device compare equal and share a hash
     * code.
     */
    private data class ActionDeviceFoundFragmentToConnectingToDeviceFragment(
        public val device: BluetoothDevice
    ) : NavDirections {
        public override val actionId: Int =
            R.id.action_deviceFoundFragment_to_connectingToDeviceFragment

        public override val arguments: Bundle
            get() {
                // A fresh Bundle is built each time arguments is read, so callers never share one
                // instance.
                val result = Bundle()
                // On Android, BluetoothDevice implements Parcelable, so this branch stores it. The
                // Serializable and exception branches only matter for a type that is not
                // Parcelable.
                if (Parcelable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
                    result.putParcelable("device", this.device as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(BluetoothDevice::class.java)) {
                    result.putSerializable("device", this.device as Serializable)
                } else {
                    throw UnsupportedOperationException(BluetoothDevice::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }
}
