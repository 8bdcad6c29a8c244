/*
 * Carries the PIN entry screen's navigation arguments, converting them to and from a Bundle or a
 * SavedStateHandle under fixed string keys that match the property names. toBundle and
 * toSavedStateHandle write every field, and fromBundle and fromSavedStateHandle read each key
 * back, falling back to the constructor default whenever a key is absent. The key strings must
 * stay identical across all four methods, or a round trip silently yields defaults instead of the
 * passed values. How alarmSource is stored depends on whether AlarmTrigger implements Parcelable
 * or Serializable, checked by reflection on every call.
 */
package com.lansalor.safe.pinTraining.createEnterPin

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import java.io.Serializable

/**
 * Every parameter has a default, so args built from an empty bundle have cancel mode and one-tap
 * mode off, empty strings, alarmServiceType -1 and a null alarmSource.
 */
data class EnterPinFragmentArgs(
    val isCancelMode: Boolean = false,
    val alarmId: String = "",
    val alarmForUserId: String = "",
    val name: String = "",
    val oneTapMode: Boolean = false,
    val alarmServiceType: Int = -1, // Default to -1 if not provided
    val alarmSource: com.lansalor.domain.usecases.alarms.AlarmTrigger? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isCancelMode", this.isCancelMode)
        result.putString("alarmId", this.alarmId)
        result.putString("alarmForUserId", this.alarmForUserId)
        result.putString("name", this.name)
        result.putBoolean("oneTapMode", this.oneTapMode)
        result.putInt("alarmServiceType", this.alarmServiceType)
        // Parcelable is tested first, so a type implementing both is stored as Parcelable; if it
        // implements neither, alarmSource is left out of the bundle and fromBundle then reads it
        // back as null.
        if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.putParcelable("alarmSource", this.alarmSource as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
            result.putSerializable("alarmSource", this.alarmSource as Serializable?)
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isCancelMode", this.isCancelMode)
        result.set("alarmId", this.alarmId)
        result.set("alarmForUserId", this.alarmForUserId)
        result.set("name", this.name)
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
        fun fromBundle(bundle: Bundle): EnterPinFragmentArgs {
            // The bundle's class loader is set so that custom Parcelable or Serializable values
            // such as alarmSource can be unmarshalled with this app's classes.
            bundle.setClassLoader(EnterPinFragmentArgs::class.java.classLoader)
            val isCancelMode = if (bundle.containsKey("isCancelMode")) {
                bundle.getBoolean("isCancelMode")
            } else false
            // Only a missing key yields ""; a key that is present but holds null throws, so a
            // caller passing alarmId = null gets IllegalArgumentException rather than an empty id.
            val alarmId = if (bundle.containsKey("alarmId")) {
                bundle.getString("alarmId") ?: throw IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value.")
            } else ""
            val alarmForUserId = if (bundle.containsKey("alarmForUserId")) {
                bundle.getString("alarmForUserId") ?: throw IllegalArgumentException("Argument \"alarmForUserId\" is marked as non-null but was passed a null value.")
            } else ""
            val name = if (bundle.containsKey("name")) {
                bundle.getString("name") ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
            } else ""
            val oneTapMode = if (bundle.containsKey("oneTapMode")) {
                bundle.getBoolean("oneTapMode")
            } else false
            // getInt returns 0 for a missing key, so the containsKey check is what keeps the
            // default at -1 rather than 0.
            val alarmServiceType = if (bundle.containsKey("alarmServiceType")) {
                bundle.getInt("alarmServiceType")
            } else -1
            
            val alarmSource = if (bundle.containsKey("alarmSource")) {
                if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java) || 
                    Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    // Bundle.get is untyped, so the value is cast; a stored null becomes a null
                    // alarmSource, while a value of another type fails with ClassCastException.
                    bundle.get("alarmSource") as com.lansalor.domain.usecases.alarms.AlarmTrigger?
                } else {
                    // Reached only when the key is present but AlarmTrigger implements neither
                    // interface, so such a bundle cannot be read at all.
                    throw UnsupportedOperationException(AlarmTrigger::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else null
            
            return EnterPinFragmentArgs(isCancelMode, alarmId, alarmForUserId, name, oneTapMode, alarmServiceType, alarmSource)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EnterPinFragmentArgs {
            val isCancelMode = if (savedStateHandle.contains("isCancelMode")) {
                // A SavedStateHandle holds boxed values, so unlike the Bundle path, booleans and
                // ints can come back null and are rejected explicitly here.
                savedStateHandle.get<Boolean>("isCancelMode") ?: throw IllegalArgumentException(
                    "Argument \"isCancelMode\" of type boolean does not support null values"
                )
            } else false
            val alarmId = if (savedStateHandle.contains("alarmId")) {
                savedStateHandle.get<String>("alarmId") ?: throw IllegalArgumentException(
                    "Argument \"alarmId\" is marked as non-null but was passed a null value"
                )
            } else ""
            val alarmForUserId = if (savedStateHandle.contains("alarmForUserId")) {
                savedStateHandle.get<String?>("alarmForUserId") ?: throw IllegalArgumentException(
                    "Argument \"alarmForUserId\" is marked as non-null but was passed a null value"
                )
            } else ""
            val name = if (savedStateHandle.contains("name")) {
                savedStateHandle.get<String?>("name") ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value")
            } else ""
            val oneTapMode = if (savedStateHandle.contains("oneTapMode")) {
                savedStateHandle.get<Boolean>("oneTapMode") ?: throw IllegalArgumentException("Argument \"oneTapMode\" of type boolean does not support null values")
            } else false
            val alarmServiceType = if (savedStateHandle.contains("alarmServiceType")) {
                savedStateHandle.get<Int>("alarmServiceType") ?: throw IllegalArgumentException("Argument \"alarmServiceType\" of type integer does not support null values")
            } else -1
            
            // Uses the same interface check as fromBundle, so both read paths behave alike when
            // AlarmTrigger implements neither interface.
            val alarmSource = if (savedStateHandle.contains("alarmSource")) {
                if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java) || 
                    Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    // No null check here: a stored null gives a null alarmSource, matching the
                    // nullable property type.
                    savedStateHandle.get<com.lansalor.domain.usecases.alarms.AlarmTrigger>("alarmSource")
                } else {
                    throw UnsupportedOperationException(AlarmTrigger::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else null
            
            return EnterPinFragmentArgs(isCancelMode, alarmId, alarmForUserId, name, oneTapMode, alarmServiceType, alarmSource)
        }
    }
}
