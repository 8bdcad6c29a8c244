/*
 * Builds the navigation request that moves from the getting-help screen to the PIN creation
 * screen. The companion factory wraps its arguments in a private data class. The navigation
 * component then reads that class's action id and argument bundle. Each argument is stored under a
 * key equal to its parameter name, so the receiving screen must read those same keys.
 */
package com.lansalor.safe.pinTraining.gettingHelp

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.safe.R
import java.io.Serializable

class TrainingGettingHelpFragmentDirections private constructor() {
    private data class ActionGettingHelpFragmentToCreatePinFragment(
        val isCreateMode: Boolean = false,
        val alarmId: String = "",
        val alarmForUserId: String = "",
        val name: String = "",
        val isButtonSetupMode: Boolean = false,
        val oneTapMode: Boolean = false,
        val alarmServiceType: Int = -1,
        val alarmSource: AlarmTrigger? = null
    ) : NavDirections {
        /**
         * Fixed for every instance, so all directions built here target the same navigation
         * action.
         */
        override val actionId: Int = R.id.action_gettingHelpFragment_to_createPinFragment

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                // A new Bundle is built on each read of arguments, so changing the returned bundle
                // does not affect this object or later reads.
                val result = Bundle()
                result.putBoolean("isCreateMode", this.isCreateMode)
                result.putString("alarmId", this.alarmId)
                result.putString("alarmForUserId", this.alarmForUserId)
                result.putString("name", this.name)
                result.putBoolean("isButtonSetupMode", this.isButtonSetupMode)
                result.putBoolean("oneTapMode", this.oneTapMode)
                result.putInt("alarmServiceType", this.alarmServiceType)
                // The storage type of alarmSource depends on which interface AlarmTrigger
                // implements: Parcelable is checked first, then Serializable. If it implements
                // neither, the alarmSource key is not written at all. A null alarmSource is still
                // written under its key as a null value.
                if (Parcelable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    result.putParcelable("alarmSource", this.alarmSource as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(AlarmTrigger::class.java)) {
                    result.putSerializable("alarmSource", this.alarmSource as Serializable?)
                }
                return result
            }
    }

    companion object {
        /**
         * The defaults match the data class, so calling with no arguments gives create mode off,
         * empty strings and alarmServiceType -1. The return type is NavDirections, so callers
         * never depend on the private class.
         */
        fun actionGettingHelpFragmentToCreatePinFragment(
            isCreateMode: Boolean = false,
            alarmId: String = "",
            alarmForUserId: String = "",
            name: String = "",
            isButtonSetupMode: Boolean = false,
            oneTapMode: Boolean = false,
            alarmServiceType: Int = -1,
            alarmSource: AlarmTrigger? = null
        ): NavDirections = ActionGettingHelpFragmentToCreatePinFragment(
            isCreateMode,
            alarmId,
            alarmForUserId,
            name,
            isButtonSetupMode,
            oneTapMode,
            alarmServiceType,
            alarmSource
        )
    }
}
