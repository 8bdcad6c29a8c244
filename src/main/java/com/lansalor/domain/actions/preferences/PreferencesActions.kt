/*
 * Declares the preference values the app reads and writes as properties, including the Bluetooth
 * device fields inherited from BleDevicePreferenceActions, so one implementation serves both
 * interfaces.
 */
package com.lansalor.domain.actions.preferences

import com.lansalor.domain.usecases.preferences.BleDevicePreferenceActions

interface PreferencesActions: BleDevicePreferenceActions {
    /**
     * This is the only read-only property here, so callers can read it but never replace it.
     */
    val androidUUID : String
    var userAlreadyLogInBefore: Boolean
    var workerRunning: Boolean
    var isGeofenceAdded : Boolean
    var appLoaderAddress: String
    var ranGeofenceCleanUp: Boolean
    var oneDayLeftShown: Boolean
    var threeDayLeftShown: Boolean
    var sevenDayLeftShown: Boolean
    var planExpiredShownThisSession: Boolean
    /**
     * Counters are plain Int properties, so callers must read, increment and write them back
     * themselves.
     */
    var appUsageCount : Int
    var detectCrashShown: Boolean
    var selectedMapType: Int
    var pinCreated : Boolean
    var contactWritePermissionCount : Int
    //Flag used to check if Widget Trigger is enabled or not
    var widgetTrigger : Boolean
    var mutedUntil : Long
    //To track the furthest completed addon so far
    var furthestAddOnId: String
    var allSetShown : Boolean
    var shownSafetyHint : Boolean
    /**
     * These redeclare the inherited Bluetooth properties with override, so an implementer supplies
     * a single set of them for both interfaces.
     */
    override var bleBatteryLevel: Int
    override var bleBirthKeyId: String
    override var bleDeviceAddress: String
    override var bleDeviceClaimed: Boolean
    override var bleDeviceFw: String
    override var bleDeviceName: String
    override var bleDeviceSn: String
    override var bleModelId: String
    override var bleTrainingMode: Boolean
    override var firmwareFileLocation: String
}
