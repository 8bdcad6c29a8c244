package com.lansalor.safe.dashboard.popups

/**
 *  Enum with all possible view types to be displayed as overlaying
 */
enum class ViewType {
    /**
     * Declaration order fixes ordinal values; reordering changes anything that relies on ordinal.
     */
    TrialStarted,
    TrialDaysRemaining,
    SafetyContactsHint,
    SafetyAddContact,
    ConfirmAlarm,
    AlarmGetHelp,
    AlarmCancelled,
    CheckInRequested,
    CheckInReceived,
    MemberOffline,
    LocationDisabled,
    CrashDetectionInfo,
    CrashDetectionAllSet,
    ButtonLowBatteryOverlay,
    FirmwareUpdateOverlay,
    EnableActivityRecognition,
    EnableLocation,
    EnableBluetooth,
    EnableNotifications,
    AddFamilyMemberInfoOverlay;
}
