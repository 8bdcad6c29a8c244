/*
 * Turns the check-in overlay's two required arguments into a typed value and back: a check-in
 * action string and an alert payload. fromBundle and fromSavedStateHandle read the keys
 * "checkInAction" and "payload" and throw IllegalArgumentException when either key is absent or
 * holds null. toBundle and toSavedStateHandle write the same two keys, so a value survives a round
 * trip only while all four methods use identical key strings. The payload is stored as a
 * Parcelable when its class implements Parcelable, otherwise as a Serializable; if it implements
 * neither, the payload branch throws UnsupportedOperationException. Each call builds a new object
 * and shares no state.
 */
package com.lansalor.safe.dashboard.checkIn.overlay

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.notifications.AlertPayload
import java.io.Serializable

data class CheckInOverlayFragmentArgs(val checkInAction: String, val payload: AlertPayload) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CheckInOverlayFragmentArgs {
            // Sets the class loader before any read so that unparcelling the payload resolves its
            // class with the loader that defined this class.
            bundle.classLoader = CheckInOverlayFragmentArgs::class.java.classLoader
            val __checkInAction : String?
            if (bundle.containsKey("checkInAction")) {
                __checkInAction = bundle.getString("checkInAction")
                // A key that is present but holds null is rejected here with its own message,
                // apart from the missing-key case below, so the two faults can be told apart.
                if (__checkInAction == null) {
                    throw IllegalArgumentException("Argument \"checkInAction\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"checkInAction\" is missing and does not have an android:defaultValue")
            }
            val __payload : com.lansalor.domain.usecases.notifications.AlertPayload?
            if (bundle.containsKey("payload")) {
                // The test is made on the declared class, not on the stored value, so its outcome
                // is the same on every call; the cast below then applies to whatever object is
                // under "payload", and an object of another type fails with ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java) ||
                        Serializable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
                    __payload = bundle.get("payload") as com.lansalor.domain.usecases.notifications.AlertPayload?
                } else {
                    throw UnsupportedOperationException(com.lansalor.domain.usecases.notifications.AlertPayload::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__payload == null) {
                    throw IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"payload\" is missing and does not have an android:defaultValue")
            }
            return CheckInOverlayFragmentArgs(__checkInAction, __payload)
        }
        
        /**
         * Applies the same rules as fromBundle in the same order, checkInAction first, so a handle
         * missing both keys reports checkInAction.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CheckInOverlayFragmentArgs {
            val __checkInAction : String?
            if (savedStateHandle.contains("checkInAction")) {
                __checkInAction = savedStateHandle["checkInAction"]
                if (__checkInAction == null) {
                    throw IllegalArgumentException("Argument \"checkInAction\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"checkInAction\" is missing and does not have an android:defaultValue")
            }
            val __payload : com.lansalor.domain.usecases.notifications.AlertPayload?
            if (savedStateHandle.contains("payload")) {
                if (Parcelable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java) ||
                        Serializable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
                    // The handle's generic getter takes its type from __payload, so no explicit
                    // cast is written here.
                    __payload = savedStateHandle["payload"]
                } else {
                    throw UnsupportedOperationException(com.lansalor.domain.usecases.notifications.AlertPayload::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__payload == null) {
                    throw IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"payload\" is missing and does not have an android:defaultValue")
            }
            return CheckInOverlayFragmentArgs(__checkInAction, __payload)
        }
    }

    /**
     * The Bundle it returns is what fromBundle expects to read back.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("checkInAction", this.checkInAction)
        // Parcelable is tested first, so a payload class implementing both Parcelable and
        // Serializable is always stored with putParcelable.
        if (Parcelable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
            __result.putParcelable("payload", this.payload as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
            __result.putSerializable("payload", this.payload as Serializable)
        } else {
            throw UnsupportedOperationException(com.lansalor.domain.usecases.notifications.AlertPayload::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    /**
     * Mirrors toBundle for a SavedStateHandle, with the same key names and the same
     * Parcelable-first choice, so fromSavedStateHandle can read the result back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result["checkInAction"] = this.checkInAction
        if (Parcelable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
            __result["payload"] = this.payload as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(com.lansalor.domain.usecases.notifications.AlertPayload::class.java)) {
            __result["payload"] = this.payload as Serializable
        } else {
            throw UnsupportedOperationException(com.lansalor.domain.usecases.notifications.AlertPayload::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }
}
