/*
 * Builds the NavDirections for leaving the searching screen. One direction carries the found
 * device's IntentSender under the key devicePicker, and the other carries no arguments. The class
 * cannot be instantiated, so callers use the factory functions in the companion object.
 */
package com.lansalor.safe.bluetooth.pairDevice

import android.content.IntentSender
import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lansalor.safe.R

import java.io.Serializable

class LookingForDeviceFragmentDirections private constructor() {
    /**
     * Being a data class, two directions holding the same IntentSender compare equal.
     */
    private data class ActionLookingForDeviceFragmentToDeviceFoundFragment(
        val devicePicker: IntentSender
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_lookingForDeviceFragment_to_deviceFoundFragment

        /**
         * A new Bundle is built on each read. IntentSender implements Parcelable, so the first
         * branch is taken; the Serializable and exception branches apply only to types that do
         * not.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(IntentSender::class.java)) {
                    result.putParcelable("devicePicker", this.devicePicker as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(IntentSender::class.java)) {
                    result.putSerializable("devicePicker", this.devicePicker as Serializable)
                } else {
                    throw
                            UnsupportedOperationException(IntentSender::class.java.name +
                                    " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionLookingForDeviceFragmentToDeviceFoundFragment(devicePicker: IntentSender):
                NavDirections = ActionLookingForDeviceFragmentToDeviceFoundFragment(devicePicker)

        /**
         * No arguments; ActionOnlyNavDirections only wraps the action id.
         */
        fun actionLookingForDeviceFragmentToDeviceNotFoundFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_lookingForDeviceFragment_to_deviceNotFoundFragment)
    }
}
