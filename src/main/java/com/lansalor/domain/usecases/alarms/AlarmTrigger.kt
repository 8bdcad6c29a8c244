/*
 * Lists the sources an alarm can be started from, as parcelable singletons.
 */
package com.lansalor.domain.usecases.alarms

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Being sealed, this lets a when over triggers be exhaustive with these four objects.
 */
sealed interface AlarmTrigger : Parcelable {
    @Parcelize
    object AppButton : AlarmTrigger

    @Parcelize
    object BleButton : AlarmTrigger

    @Parcelize
    object SendHelp : AlarmTrigger

    @Parcelize
    object Widget : AlarmTrigger
}
