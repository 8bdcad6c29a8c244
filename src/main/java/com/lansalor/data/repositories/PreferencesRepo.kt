/*
 * Stores app flags, counters and paired BLE device details in two private SharedPreferences files.
 * Each property reads its key directly on get and writes through the private edit helper, which
 * applies asynchronously. The SharedPreferences handles live in the companion, so init(context)
 * must run before any persisted property is read or written, or the lateinit access throws. The
 * Android ID is cached in a separate backup file that neither reset method touches, while
 * planExpiredShownThisSession is held only in memory.
 */
package com.lansalor.data.repositories

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.lansalor.data.configuration.getEnvironmentFor
import com.lansalor.data.datasources.remote.arlobackend.Environment
import com.lansalor.domain.actions.preferences.PreferencesActions
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

/**
 * Callers reach this through the lazy singleton, but a second instance would still read and write
 * the same companion-held preferences, so all instances share persisted state.
 */
class PreferencesRepo : PreferencesActions {

    // Properties.
    override var detectCrashShown: Boolean
        get() = preferences.getBoolean(DETECT_CRASH_SHOWN, false)
        set(detectCrashShown) {
            preferences.edit { putBoolean(DETECT_CRASH_SHOWN, detectCrashShown) }
        }
    override var sevenDayLeftShown: Boolean
        get() = preferences.getBoolean(SEVEN_DAY_LEFT_SHOWN, false)
        set(sevenDayLeftShown) {
            preferences.edit { putBoolean(SEVEN_DAY_LEFT_SHOWN, sevenDayLeftShown) }
        }
    override var threeDayLeftShown: Boolean
        get() = preferences.getBoolean(THREE_DAY_LEFT_SHOWN, false)
        set(threeDayLeftShown) {
            preferences.edit { putBoolean(THREE_DAY_LEFT_SHOWN, threeDayLeftShown) }
        }
    override var oneDayLeftShown: Boolean
        get() = preferences.getBoolean(ONE_DAY_LEFT_SHOWN, false)
        set(oneDayLeftShown) {
            preferences.edit { putBoolean(ONE_DAY_LEFT_SHOWN, oneDayLeftShown) }
        }
    /**
     * Not persisted: it starts as false on each new instance, which in practice means each process
     * start, and resetPreferences also clears it.
     */
    override var planExpiredShownThisSession: Boolean = false
    /**
     * getString is declared nullable, so the elvis keeps the public type non-null; a missing key
     * and a stored empty string both read as "".
     */
    override var furthestAddOnId: String
        get() = preferences.getString(FURTHEST_ADDON_ID, "") ?: ""
        set(furthestAddOnId) {
            preferences.edit { putString(FURTHEST_ADDON_ID, furthestAddOnId) }
        }
    override var allSetShown: Boolean
        get() = preferences.getBoolean(ALL_SET_SHOWN, false)
        set(allSetShown) {
            preferences.edit { putBoolean(ALL_SET_SHOWN, allSetShown) }
        }
    override var pinCreated: Boolean
        get() = preferences.getBoolean(PIN_CREATED, false)
        set(pinCreated) {
            preferences.edit { putBoolean(PIN_CREATED, pinCreated) }
        }
    override var contactWritePermissionCount: Int
        get() = preferences.getInt(PERMISSION_CONTACT_WRITE_REQUEST_COUNT, 0)
        set(contactWritePermissionCount) {
            preferences.edit { putInt(PERMISSION_CONTACT_WRITE_REQUEST_COUNT, contactWritePermissionCount) }
        }
    override var selectedMapType: Int
        get() = preferences.getInt(SELECTED_MAP_TYPE, 0)
        set(mapTypeNormal) {
            preferences.edit { putInt(SELECTED_MAP_TYPE, mapTypeNormal) }
        }
    /**
     * Unlike the other flags this defaults to true when the key is absent, and resetPreferences
     * does not rewrite it.
     */
    override var shownSafetyHint: Boolean
        get() = preferences.getBoolean(SHOWN_SAFETY_HINT, true)
        set(shownSafetyHint) {
            preferences.edit { putBoolean(SHOWN_SAFETY_HINT, shownSafetyHint) }
        }
    override var workerRunning: Boolean
        get() = preferences.getBoolean(WORKER_RUNNING, false)
        set(workerRunning) {
            preferences.edit { putBoolean(WORKER_RUNNING, workerRunning) }
        }
    override var appUsageCount: Int
        get() = preferences.getInt(APP_USAGE_COUNT, 0)
        set(appUsageCount) {
            preferences.edit { putInt(APP_USAGE_COUNT, appUsageCount) }
        }
    /**
     * Not part of PreferencesActions. The getter maps the stored name back through
     * getEnvironmentFor. Setting null passes a null string to putString, which removes the key, so
     * the next read hands "" to getEnvironmentFor.
     */
    var selectedEnvironment: Environment?
        get() = getEnvironmentFor(preferences.getString(SELECTED_ENVIRONMENT, "") ?: "")
        set(environment) {
            preferences.edit { putString(SELECTED_ENVIRONMENT, environment?.environmentName) }
        }
    override var bleDeviceAddress: String
        get() = preferences.getString(BLE_DEVICE_ADDRESS, "") ?: ""
        set(address) {
            preferences.edit { putString(BLE_DEVICE_ADDRESS, address) }
        }
    override var bleDeviceName: String
        get() = preferences.getString(BLE_DEVICE_NAME, "") ?: ""
        set(name) {
            preferences.edit { putString(BLE_DEVICE_NAME, name) }
        }
    override val androidUUID: String
        @Synchronized get() = backupPreferences.getString(ANDROID_UUID, null) ?: getAndroidID().also {
            backupPreferences.edit { putString(ANDROID_UUID, it) }
        }
    override var bleDeviceFw: String
        get() = preferences.getString(BLE_DEVICE_FW, "") ?: ""
        set(fw) {
            preferences.edit { putString(BLE_DEVICE_FW, fw) }
        }
    override var bleDeviceSn: String
        get() = preferences.getString(BLE_DEVICE_SN, "") ?: ""
        set(sn) {
            preferences.edit { putString(BLE_DEVICE_SN, sn) }
        }
    /**
     * Not cleared by resetBlePreferences, and neither are training mode, birth key id, model id or
     * firmware location.
     */
    override var bleBatteryLevel: Int
        get() = preferences.getInt(BLE_BATTERY_LEVEL, 0)
        set(level) {
            preferences.edit { putInt(BLE_BATTERY_LEVEL, level) }
        }
    override var bleDeviceClaimed: Boolean
        get() = preferences.getBoolean(BLE_DEVICE_CLAIMED, false)
        set(claim) {
            preferences.edit { putBoolean(BLE_DEVICE_CLAIMED, claim) }
        }
    override var isGeofenceAdded: Boolean
        get() = preferences.getBoolean(GEOFENCE_ADDED, false)
        set(geofence) {
            preferences.edit { putBoolean(GEOFENCE_ADDED, geofence) }
        }
    override var ranGeofenceCleanUp: Boolean
        get() = preferences.getBoolean(GEOFENCE_CLEANUP_RUN, false)
        set(geofence) {
            preferences.edit { putBoolean(GEOFENCE_CLEANUP_RUN, geofence) }
        }
    override var bleTrainingMode: Boolean
        get() = preferences.getBoolean(BLE_TRAINING_MODE, false)
        set(inTrainingMode) {
            preferences.edit { putBoolean(BLE_TRAINING_MODE, inTrainingMode) }
        }
    override var bleBirthKeyId: String
        get() = preferences.getString(BLE_BKEY_ID, "") ?: ""
        set(birthKeyId) {
            preferences.edit { putString(BLE_BKEY_ID, birthKeyId) }
        }
    override var bleModelId: String
        get() = preferences.getString(BLE_MODEL_ID, "") ?: ""
        set(modelId) {
            preferences.edit { putString(BLE_MODEL_ID, modelId) }
        }

    override var appLoaderAddress: String
        get() = preferences.getString(APP_LOADER_ADDRESS, "") ?: ""
        set(appLoaderAddress) {
            preferences.edit { putString(APP_LOADER_ADDRESS, appLoaderAddress) }
        }

    override var firmwareFileLocation: String
        get() = preferences.getString(FIRMWARE_FILE_LOCATION, "") ?: ""
        set(firmwareFileLocation) {
            preferences.edit { putString(FIRMWARE_FILE_LOCATION, firmwareFileLocation) }
        }

    override var mutedUntil: Long
        get() = preferences.getLong(MUTED_UNTIL, 0L)
        set(mutedUntil) {
            preferences.edit { putLong(MUTED_UNTIL, mutedUntil) }
        }

    override var widgetTrigger: Boolean
        get() = preferences.getBoolean(WIDGET_TRIGGER, false)
        set(value) {
            preferences.edit { putBoolean(WIDGET_TRIGGER, value) }
        }

    override var userAlreadyLogInBefore: Boolean
        get() = preferences.getBoolean(USER_ALREADY_LOG_IN_BEFORE, false)
        set(value) {
            preferences.edit { putBoolean(USER_ALREADY_LOG_IN_BEFORE, value) }
        }

    // Preferences.
    fun init(context: Context) {
        // Calling init again rebinds both handles. Both files use the same MODE, so only the file
        // name separates the backup data from the main data.
        preferences = context.getSharedPreferences(APP_PREFERENCES_NAME, MODE)
        backupPreferences = context.getSharedPreferences(BACK_UP_NAME, MODE)
    }

    /**
     * This uses AppArchitecture's application context, not the context passed to init, so it
     * depends on that context being ready when androidUUID is first read.
     */
    private fun getAndroidID(): String = Settings.Secure.getString(AppArchitecture.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    /**
     * Each assignment runs its own setter, so this queues one apply per key instead of one batched
     * edit. shownSafetyHint, contactWritePermissionCount, appUsageCount, selectedEnvironment,
     * ranGeofenceCleanUp, userAlreadyLogInBefore, the BLE values and the backup Android ID keep
     * their stored values.
     */
    fun resetPreferences() {
        // Writing false stores the key explicitly instead of removing it; the getter returns false
        // either way.
        detectCrashShown = false
        sevenDayLeftShown = false
        threeDayLeftShown = false
        oneDayLeftShown = false
        planExpiredShownThisSession = false
        furthestAddOnId = ""
        allSetShown = false
        pinCreated = false
        // Writes 0, which matches the getter's default for an absent key.
        selectedMapType = 0
        workerRunning = false
        isGeofenceAdded = false
        widgetTrigger = false
    }

    /**
     * This clears only the device link fields and the mute time, and logs the reset first. Each
     * line is a separate apply, so a reader on another thread can briefly see a mix of old and new
     * values.
     */
    fun resetBlePreferences() {
        ArloLog.d(TAG, "BLE values reset")
        bleDeviceAddress = ""
        bleDeviceName = ""
        bleDeviceFw = ""
        bleDeviceSn = ""
        bleDeviceClaimed = false
        appLoaderAddress = ""
        // mutedUntil goes back to 0L, the same default its getter returns when the key is absent.
        mutedUntil = 0L
    }

    // Shared preferences extensions.
    private fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        // Inside this extension, edit() with no arguments resolves to the SharedPreferences
        // member, because members win over extensions. So this calls the platform editor and does
        // not recurse.
        val editor = edit()
        operation(editor)
        // apply updates the in-memory map at once and writes to disk in the background, so callers
        // get no success result. A process killed right after the write may lose it.
        editor.apply()
    }

    // Companion definitions.
    companion object {
        /**
         * These file names and the key strings below are what is stored on disk. Renaming any of
         * them leaves the old values unreachable, and getters then fall back to their defaults.
         */
        private const val APP_PREFERENCES_NAME = "ArloSafe"
        private const val BACK_UP_NAME = "BackupArloSafe"
        private const val MODE = Context.MODE_PRIVATE
        private const val DETECT_CRASH_SHOWN = "detectCrashShown"
        private const val SEVEN_DAY_LEFT_SHOWN = "sevenDayLeftShown"
        private const val THREE_DAY_LEFT_SHOWN = "threeDayLeftShown"
        private const val ONE_DAY_LEFT_SHOWN = "oneDayLeftShown"
        private const val FURTHEST_ADDON_ID = "furthestAddOnId"
        private const val ALL_SET_SHOWN = "allSetShown"
        private const val PIN_CREATED = "pinCreated"
        private const val SHOWN_SAFETY_HINT = "shownSafetyHint"
        private const val SELECTED_MAP_TYPE = "selectedMapType"
        private const val PERMISSION_CONTACT_WRITE_REQUEST_COUNT = "contactWriteRequestCount"
        private const val WORKER_RUNNING = "workerRunning"
        private const val APP_USAGE_COUNT = "appUsageCount"
        private const val SELECTED_ENVIRONMENT = "selectedEnvironment"
        private const val BLE_DEVICE_ADDRESS = "bleDeviceAddress"
        private const val BLE_DEVICE_NAME = "bleDeviceName"
        private const val ANDROID_UUID = "androidUUID"
        private const val BLE_DEVICE_FW = "bleDeviceFW"
        private const val BLE_DEVICE_SN = "bleDeviceSN"
        private const val BLE_BATTERY_LEVEL = "bleBatteryLevel"
        private const val BLE_DEVICE_CLAIMED = "bleDeviceClaimed"
        private const val GEOFENCE_ADDED = "geofenceAdded"
        private const val GEOFENCE_CLEANUP_RUN = "geofenceCleanupRun"
        private const val BLE_TRAINING_MODE = "bleTrainingMode"
        private const val BLE_BKEY_ID = "bleBKeyId"
        private const val BLE_MODEL_ID = "bleModelId"
        private const val APP_LOADER_ADDRESS = "appLoaderAddress"
        private const val FIRMWARE_FILE_LOCATION = "firmwareFileLocation"
        private const val MUTED_UNTIL = "mutedUntil"
        /**
         * These last two keys use snake_case while the rest use camelCase. Stored data depends on
         * the exact string, so neither style can be changed without losing existing values.
         */
        private const val WIDGET_TRIGGER = "widget_trigger"
        private const val USER_ALREADY_LOG_IN_BEFORE="user_already_log_in_before"
        /**
         * These are held in the companion, not the instance, so they are process-wide and are set
         * only by init.
         */
        private lateinit var preferences: SharedPreferences
        private lateinit var backupPreferences: SharedPreferences

        // Singleton instance.
        @get:JvmName("instanceValue")
        val instance: PreferencesRepo by lazy { PreferencesRepo() }

        @JvmStatic
        fun getInstance() = instance
    }
}
