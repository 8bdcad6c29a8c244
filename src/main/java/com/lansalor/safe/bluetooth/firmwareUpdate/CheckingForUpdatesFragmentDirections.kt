/*
 * Builds the NavDirections for the two moves out of the checking-for-updates screen. The move to
 * the up-to-date screen carries only the pairing flag. The move to the device-updating screen
 * carries the flag, the update file path and its md5Sum. Callers must use the companion factories,
 * because both action classes and the outer constructor are private.
 */
package com.lansalor.safe.bluetooth.firmwareUpdate

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lansalor.safe.R

class CheckingForUpdatesFragmentDirections private constructor() {
    private data class ActionCheckingForUpdatesFragmentToUpToDateFragment(
        val fromPairingScreen: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_checkingForUpdatesFragment_to_upToDateFragment

        /**
         * Builds a new Bundle on each read. Its key must match the one the destination looks up.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromPairingScreen", this.fromPairingScreen)
                return result
            }
    }

    private data class ActionCheckingForUpdatesFragmentToDeviceUpdatingFragment(
        val fromPairingScreen: Boolean,
        val updateFilePath: String,
        val md5Sum: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_checkingForUpdatesFragment_to_deviceUpdatingFragment

        /**
         * All three values are written, because DeviceUpdatingFragmentArgs.fromBundle throws if
         * any of these keys is absent.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromPairingScreen", this.fromPairingScreen)
                result.putString("updateFilePath", this.updateFilePath)
                result.putString("md5Sum", this.md5Sum)
                return result
            }
    }

    companion object {
        /**
         * Returns the result typed as NavDirections, so callers depend only on actionId and
         * arguments.
         */
        fun actionCheckingForUpdatesFragmentToUpToDateFragment(fromPairingScreen: Boolean): NavDirections {
            return ActionCheckingForUpdatesFragmentToUpToDateFragment(fromPairingScreen)
        }

        fun actionCheckingForUpdatesFragmentToDeviceUpdatingFragment(
            fromPairingScreen: Boolean,
            updateFilePath: String,
            md5Sum: String
        ): NavDirections {
            return ActionCheckingForUpdatesFragmentToDeviceUpdatingFragment(fromPairingScreen, updateFilePath, md5Sum)
        }
    }
}
