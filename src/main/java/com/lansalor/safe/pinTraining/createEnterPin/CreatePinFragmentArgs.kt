/*
 * Holds the navigation arguments of one screen and converts them to and from a Bundle or a
 * SavedStateHandle, keyed by the property names. The write functions store every argument, and
 * alarmSource only when AlarmTrigger implements Parcelable or Serializable. The read functions
 * fall back to the constructor defaults (false, empty string, -1, null) for absent keys and reject
 * a present null for a non-null argument. Reading back what was written gives an equal instance.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import java.io.Serializable

/**
 * These defaults are repeated as the fallbacks in fromBundle and fromSavedStateHandle, so a change
 * here must be made there too or a missing key will decode differently from an omitted argument.
 */
data class CreatePinFragmentArgs(
    val isCreateMode: Boolean = false,
    val alarmId: String = "",
    val alarmForUserId: String = "",
    val name: String = "",
    val isButtonSetupMode: Boolean = false,
    val oneTapMode: Boolean = false,
    val alarmServiceType: Int = -1,
    val alarmSource: AlarmTrigger? = null,
) : NavArgs {
    /**
     * Writes every primitive and string argument unconditionally, defaults included, so fromBundle
     * later finds each key present.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isCreateMode", this.isCreateMode)
        result.putString("alarmId", this.alarmId)
        result.putString("alarmForUserId", this.alarmForUserId)
        result.putString("name", this.name)
        result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
        result.putBoolean("oneTapMode", this.oneTapMode)
        result.putInt("alarmServiceType", this.alarmServiceType)
        // The check is on the class, not the value, so a null alarmSource is still stored under
        // its key. If AlarmTrigger implemented both interfaces, the Parcelable branch would win.
        // If it implemented neither, the key would be left out and fromBundle would return null
        // for it.
        if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.putParcelable("alarmSource", this.alarmSource as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.putSerializable("alarmSource", this.alarmSource as Serializable?)
        }
        return result
    }

    /**
     * Stores the same keys as toBundle, but as plain values in the handle, so fromSavedStateHandle
     * reads them back with the same key set.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isCreateMode", this.isCreateMode)
        result.set("alarmId", this.alarmId)
        result.set("alarmForUserId", this.alarmForUserId)
        result.set("name", this.name)
        result.set("isButtonSetupMode", this.isButtonSetupMode)
        result.set("oneTapMode", this.oneTapMode)
        result.set("alarmServiceType", this.alarmServiceType)
        if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.set("alarmSource", this.alarmSource as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.set("alarmSource", this.alarmSource as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreatePinFragmentArgs {
            // Lets the Bundle unmarshal a Parcelable alarmSource with this app's classes rather
            // than the system class loader.
            bundle.classLoader = CreatePinFragmentArgs::class.java.classLoader
            val __isCreateMode : Boolean
            if (bundle.containsKey("isCreateMode")) {
                __isCreateMode = bundle.getBoolean("isCreateMode")
            } else {
                __isCreateMode = false
            }
            val __alarmId : String
            if (bundle.containsKey("alarmId")) {
                // A key that is present with a null value is an error, but an absent key yields
                // "". For example, a bundle without "alarmId" gives an empty alarmId, while
                // putString("alarmId", null) makes this throw.
                __alarmId = bundle.getString("alarmId") ?:
                        throw IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value.")
            } else {
                __alarmId = ""
            }
            val __alarmForUserId : String
            if (bundle.containsKey("alarmForUserId")) {
                __alarmForUserId = bundle.getString("alarmForUserId") ?:
                        throw IllegalArgumentException("Argument \"alarmForUserId\" is marked as non-null but was passed a null value.")
            } else {
                __alarmForUserId = ""
            }
            val __name : String
            if (bundle.containsKey("name")) {
                __name = bundle.getString("name") ?:
                        throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
            } else {
                __name = ""
            }
            val __isButtonSetupMode : Boolean
            if (bundle.containsKey("isButtonSetupMode")) {
                __isButtonSetupMode = bundle.getBoolean("isButtonSetupMode")
            } else {
                __isButtonSetupMode = false
            }
            val __oneTapMode : Boolean
            if (bundle.containsKey("oneTapMode")) {
                __oneTapMode = bundle.getBoolean("oneTapMode")
            } else {
                __oneTapMode = false
            }
            val __alarmServiceType : Int
            if (bundle.containsKey("alarmServiceType")) {
                // An absent key gives -1, the same value as the constructor default.
                __alarmServiceType = bundle.getInt("alarmServiceType")
            } else {
                __alarmServiceType = -1
            }
            val __alarmSource: AlarmTrigger?
            if (bundle.containsKey("alarmSource")) {
                // Only the key's presence is checked before this class test, so the exception
                // below is raised only when a bundle actually carries alarmSource.
                if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java) ||
                    Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    // A stored null gives a null alarmSource, while a value of another type fails
                    // the cast with ClassCastException.
                    __alarmSource = bundle.get("alarmSource") as AlarmTrigger?
                } else {
                    throw UnsupportedOperationException(AlarmTrigger::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __alarmSource = null
            }
            return CreatePinFragmentArgs(__isCreateMode, __alarmId, __alarmForUserId, __name,
                    __isButtonSetupMode, __oneTapMode, __alarmServiceType, __alarmSource)
        }

        /**
         * Mirrors fromBundle, but reads nullable values out of the handle so that a key explicitly
         * set to null can be detected and rejected.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CreatePinFragmentArgs {
            val __isCreateMode : Boolean?
            if (savedStateHandle.contains("isCreateMode")) {
                __isCreateMode = savedStateHandle["isCreateMode"]
                // Booleans and ints have no null form, so a present null is refused here rather
                // than unboxed.
                if (__isCreateMode == null) {
                    throw IllegalArgumentException("Argument \"isCreateMode\" of type boolean does not support null values")
                }
            } else {
                __isCreateMode = false
            }
            val __alarmId : String?
            if (savedStateHandle.contains("alarmId")) {
                __alarmId = savedStateHandle["alarmId"]
                if (__alarmId == null) {
                    throw IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value")
                }
            } else {
                __alarmId = ""
            }
            val __alarmForUserId : String?
            if (savedStateHandle.contains("alarmForUserId")) {
                __alarmForUserId = savedStateHandle["alarmForUserId"]
                if (__alarmForUserId == null) {
                    throw IllegalArgumentException("Argument \"alarmForUserId\" is marked as non-null but was passed a null value")
                }
            } else {
                __alarmForUserId = ""
            }
            val __name : String?
            if (savedStateHandle.contains("name")) {
                __name = savedStateHandle["name"]
                if (__name == null) {
                    throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value")
                }
            } else {
                __name = ""
            }
            val __isButtonSetupMode : Boolean?
            if (savedStateHandle.contains("isButtonSetupMode")) {
                __isButtonSetupMode = savedStateHandle["isButtonSetupMode"]
                if (__isButtonSetupMode == null) {
                    throw IllegalArgumentException("Argument \"isButtonSetupMode\" of type boolean does not support null values")
                }
            } else {
                __isButtonSetupMode = false
            }
            val __oneTapMode : Boolean?
            if (savedStateHandle.contains("oneTapMode")) {
                __oneTapMode = savedStateHandle["oneTapMode"]
                if (__oneTapMode == null) {
                    throw IllegalArgumentException("Argument \"oneTapMode\" of type boolean does not support null values")
                }
            } else {
                __oneTapMode = false
            }
            val __alarmServiceType : Int?
            if (savedStateHandle.contains("alarmServiceType")) {
                __alarmServiceType = savedStateHandle["alarmServiceType"]
                // For example, a handle where "alarmServiceType" is set to null throws, while one
                // without the key yields -1.
                if (__alarmServiceType == null) {
                    throw IllegalArgumentException("Argument \"alarmServiceType\" of type integer does not support null values")
                }
            } else {
                __alarmServiceType = -1
            }
            val __alarmSource: AlarmTrigger?
            if (savedStateHandle.contains("alarmSource")) {
                if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java) ||
                    Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    // Unlike the other arguments, a present null is accepted here, since
                    // alarmSource is nullable.
                    __alarmSource = savedStateHandle["alarmSource"]
                } else {
                    throw UnsupportedOperationException(AlarmTrigger::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __alarmSource = null
            }
            // The arguments are passed in constructor order, so they must be kept aligned with the
            // parameter list if it changes.
            return CreatePinFragmentArgs(__isCreateMode, __alarmId, __alarmForUserId, __name,
                    __isButtonSetupMode, __oneTapMode, __alarmServiceType, __alarmSource)
        }
    }
}
