/*
 * Defines the closed set of payloads that describe a dashboard popup, each pairing a ViewType with
 * a DisplayPriority and a string id. Singleton objects cover popups that carry no data. Data
 * classes cover popups built from runtime values such as an alarm, a member or a payload. In each
 * data class, id is built at construction by appending one chosen property to this.TAG, so two
 * instances with the same value in that property share an id.
 */
package com.lansalor.safe.dashboard.popups

import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.logger.utils.TAG

/**
 * Because the interface is sealed, a `when` over it can list every variant without an else branch.
 */
sealed interface ViewTypeData {
    val viewType: ViewType
    val id: String
    val priority: DisplayPriority

    /**
     * As an object there is only one instance, so its id is the bare TAG and never changes.
     */
    object SafetyAddContactData : ViewTypeData {
        override val id = this.TAG
        override val viewType = ViewType.SafetyAddContact
        override val priority = DisplayPriority.LOW
    }

    object SafetyContactsHintData : ViewTypeData {
        override val id = this.TAG
        override val viewType = ViewType.SafetyContactsHint
        override val priority = DisplayPriority.LOW
    }

    data class TrialStartedData(val title: String? = null,
                                val description: String? = null,
                                val trialStartType: String? = null,
    ) : ViewTypeData {
        /**
         * Only trialStartType enters the id; title and description do not. A null trialStartType
         * is appended as the text "null".
         */
        override val id = this.TAG + trialStartType
        override val viewType = ViewType.TrialStarted
        override val priority = DisplayPriority.NORMAL
    }

    data class TrialDaysRemainingData(val days: Int,
                                      override val viewType: ViewType = ViewType.TrialDaysRemaining,
    ) : ViewTypeData {
        /**
         * With days = 3 the id is TAG followed by "3", so each remaining-day count yields a
         * distinct id.
         */
        override val id = this.TAG + days
        override val priority = DisplayPriority.NORMAL
    }

    object AddFamilyMemberInfoData : ViewTypeData {
        override val id = this.TAG
        override val viewType = ViewType.AddFamilyMemberInfoOverlay
        override val priority = DisplayPriority.LOW
    }

    data class AlarmGetHelpData(val activeAlarm: ActiveAlarmEntity,
                                override val viewType: ViewType = ViewType.AlarmGetHelp,
    ) : ViewTypeData {
        /**
         * The id is keyed by the active alarm's alarmId; it does not depend on the other fields of
         * activeAlarm.
         */
        override val id = this.TAG + activeAlarm.alarmId
        override val priority = DisplayPriority.HIGHEST
    }

    data class AlarmCancelledData(val personName: String? = null,
                                  override val viewType: ViewType = ViewType.AlarmCancelled,
    ) : ViewTypeData {
        /**
         * A null personName is appended as the text "null", so every nameless cancellation shares
         * a single id.
         */
        override val id = this.TAG + personName
        override val priority = DisplayPriority.HIGH
    }

    /**
     * This class defaults to the same AlarmGetHelp view type and HIGHEST priority as
     * AlarmGetHelpData. Its id comes only from alertId, so userId and userName do not change it.
     */
    data class AlarmPersonalGetHelpData(
        val alertId: String,
        val userId: String?,
        val userName: String?,
        override val viewType: ViewType = ViewType.AlarmGetHelp,
    ) : ViewTypeData {
        override val id = this.TAG + alertId
        override val priority = DisplayPriority.HIGHEST
    }

    data class CheckInRequestedData (val payload: AlertPayload,
                                     override val viewType: ViewType = ViewType.CheckInRequested,
    ) : ViewTypeData {
        /**
         * The string form of payload.args is appended here, while CheckInReceivedData below uses
         * payload.userId instead.
         */
        override val id = this.TAG + payload.args
        override val priority = DisplayPriority.NORMAL
    }

    data class CheckInReceivedData (val payload: AlertPayload,
                                    override val viewType: ViewType = ViewType.CheckInReceived,
    ) : ViewTypeData {
        override val id = this.TAG + payload.userId
        override val priority = DisplayPriority.NORMAL
    }

    data class LocationDisabledData (val memberId: String,
                                     override val viewType: ViewType = ViewType.LocationDisabled,
    ) : ViewTypeData {
        /**
         * The same memberId gives the same id here and in MemberOfflineData, and only the TAG part
         * separates the two.
         */
        override val id = this.TAG + memberId
        override val priority = DisplayPriority.LOW
    }

    data class MemberOfflineData (val memberId: String,
                                  override val viewType: ViewType = ViewType.MemberOffline,
    ) : ViewTypeData {
        override val id = this.TAG + memberId
        override val priority = DisplayPriority.LOW
    }

    object CrashDetectionInfoData : ViewTypeData {
        override val id = this.TAG
        override val viewType = ViewType.CrashDetectionInfo
        override val priority = DisplayPriority.LOW
    }

    object CrashDetectionAllSetData : ViewTypeData {
        override val id: String = this.TAG
        override val viewType = ViewType.CrashDetectionAllSet
        override val priority = DisplayPriority.LOW
    }

    data class EnableActivityRecognitionData(
        val settingsAccessRequired: Boolean,
        val requestCode: Int = 0
    ) : ViewTypeData {
        override val viewType = ViewType.EnableActivityRecognition
        /**
         * The Boolean is appended as "true" or "false". Because requestCode is left out, instances
         * that differ only in requestCode share an id even though data-class equality treats them
         * as different.
         */
        override val id:String = this.TAG + settingsAccessRequired
        override val priority = DisplayPriority.NORMAL
    }

    object EnableNotificationsData : ViewTypeData {
        override val viewType = ViewType.EnableNotifications
        override val id:String = this.TAG
        override val priority = DisplayPriority.NORMAL
    }

    object EnableLocationData : ViewTypeData {
        override val viewType = ViewType.EnableLocation
        override val id:String = this.TAG
        override val priority = DisplayPriority.NORMAL
    }

    object EnableBluetoothData : ViewTypeData {
        override val viewType = ViewType.EnableBluetooth
        override val id:String = this.TAG
        override val priority = DisplayPriority.NORMAL
    }

    data class ConfirmAlarmData(val serviceType: Int,
                                override val viewType: ViewType = ViewType.ConfirmAlarm,
    ) : ViewTypeData {
        /**
         * The id is keyed by the integer serviceType alone.
         */
        override val id: String = this.TAG + serviceType
        override val priority = DisplayPriority.NORMAL
    }

    data class FirmwareUpdateOverlayData(val updateFilePath: String, val md5Sum: String,
                                         override val viewType: ViewType = ViewType.FirmwareUpdateOverlay
    ) : ViewTypeData {
        /**
         * The id uses md5Sum but not updateFilePath, so the same checksum at two different paths
         * gives the same id.
         */
        override val id: String = this.TAG + md5Sum
        override val priority = DisplayPriority.NORMAL
    }

    object ButtonLowBatteryOverlayData : ViewTypeData {
        override val viewType = ViewType.ButtonLowBatteryOverlay
        override val id:String = this.TAG
        /**
         * This is the only object with HIGH priority; every other object here is LOW or NORMAL.
         */
        override val priority = DisplayPriority.HIGH
    }
}
