/*
 * A process-wide singleton that stores debug tuning values for location polling in one private
 * SharedPreferences file. When a value was never saved, it returns a fixed default. Most settings
 * pair a save method, which writes through the saveInteger or saveBoolean extension, with a
 * read-only property that reads the same key again on every access. Nothing is cached, so a read
 * after a save reflects the preferences contents rather than a copy held here. Callers must obtain
 * the object through getInstance because the constructor is private.
 */
package com.lansalor.data.datasources.local

import android.content.Context
import android.content.SharedPreferences
import com.lansalor.data.ext.saveBoolean
import com.lansalor.data.ext.saveInteger

/**
 * The Context is used only to open the preferences file during construction and is not kept as a
 * field.
 */
class DebugPreferenceManager private constructor(context: Context) {

    /**
     * MODE_PRIVATE limits the file to this app; every getter and save method in the class goes
     * through this one handle.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(DEBUG_MENU_SETTINGS_NAME, Context.MODE_PRIVATE)

    /**
     * Stores the value as given, with no range check, so zero or negative values are persisted and
     * returned as they are.
     */
    fun saveVehiclePollingInterval(progress: Int) {
        preferences.saveInteger(VEHICLE_POLLING_INTERVAL_KEY, progress)
    }

    /**
     * Returns 10 until saveVehiclePollingInterval has stored a value under this key.
     */
    val vehiclePollingInterval: Int
        get() = preferences.getInt(VEHICLE_POLLING_INTERVAL_KEY, VEHICLE_DEFAULT_POLLING_INTERVAL)

    fun saveBicyclePollingInterval(progress: Int) {
        preferences.saveInteger(BICYCLE_POLLING_INTERVAL_KEY, progress)
    }

    val bicyclePollingInterval: Int
        get() = preferences.getInt(BICYCLE_POLLING_INTERVAL_KEY, BICYCLE_DEFAULT_POLLING_INTERVAL)

    fun saveFootPollingInterval(progress: Int) {
        preferences.saveInteger(FOOT_POLLING_INTERVAL_KEY, progress)
    }

    val footPollingInterval: Int
        get() = preferences.getInt(FOOT_POLLING_INTERVAL_KEY, FOOT_DEFAULT_POLLING_INTERVAL)

    fun saveStillPollingInterval(progress: Int) {
        preferences.saveInteger(STILL_POLLING_INTERVAL_KEY, progress)
    }

    /**
     * Falls back to 30 * 60 = 1800, far larger than the other per-activity defaults of 10 to 30.
     */
    val stillPollingInterval: Int
        get() = preferences.getInt(STILL_POLLING_INTERVAL_KEY, STILL_DEFAULT_POLLING_INTERVAL)

    fun saveWalkingPollingInterval(progress: Int) {
        preferences.saveInteger(WALKING_POLLING_INTERVAL_KEY, progress)
    }

    val walkingPollingInterval: Int
        get() = preferences.getInt(WALKING_POLLING_INTERVAL_KEY, WALKING_DEFAULT_POLLING_INTERVAL)

    fun saveRunningPollingInterval(progress: Int) {
        preferences.saveInteger(RUNNING_POLLING_INTERVAL_KEY, progress)
    }

    val runningPollingInterval: Int
        get() = preferences.getInt(RUNNING_POLLING_INTERVAL_KEY, RUNNING_DEFAULT_POLLING_INTERVAL)

    fun saveMinUpdateDistanceMeters(progress: Int) {
        preferences.saveInteger(MIN_UPDATE_DISTANCE_METERS_KEY, progress)
    }

    /**
     * Defaults to 20 when no distance was saved.
     */
    val minUpdateDistanceMeters: Int
        get() = preferences.getInt(MIN_UPDATE_DISTANCE_METERS_KEY, MIN_UPDATE_DISTANCE_METERS)

    fun savePriorityOfLocationRequest(progress: Int) {
        preferences.saveInteger(PRIORITY_LOCATION_REQUEST_KEY, progress)
    }

    /**
     * Returns the stored integer code, or 102 when none was saved; nothing here checks that a
     * saved code is meaningful.
     */
    val priorityOfLocationRequest: Int
        get() = preferences.getInt(PRIORITY_LOCATION_REQUEST_KEY, PRIORITY_LOCATION_REQUEST)

    fun saveAccuracyValue(progress: Int) {
        preferences.saveInteger(LOCATION_ACCURACY_METERS_KEY, progress)
    }

    val accuracyValue: Int
        get() = preferences.getInt(LOCATION_ACCURACY_METERS_KEY, LOCATION_ACCURACY_METERS)


    fun saveIsAccuracyFilterEnabled(isEnabled: Boolean) {
        preferences.saveBoolean(ACCURACY_FILTER_ENABLED_KEY, isEnabled)
    }

    /**
     * Reads false when the flag was never saved, so the accuracy filter starts out disabled.
     */
    val isAccuracyFilterEnabled: Boolean
        get() = preferences.getBoolean(ACCURACY_FILTER_ENABLED_KEY, false)


    fun saveIsDistanceFilterEnabled(isEnabled: Boolean) {
        preferences.saveBoolean(DISTANCE_FILTER_ENABLED_KEY, isEnabled)
    }

    /**
     * Like the accuracy flag, this reads false until it has been saved.
     */
    val isDistanceFilterEnabled: Boolean
        get() = preferences.getBoolean(DISTANCE_FILTER_ENABLED_KEY, false)

    /**
     * This class has no save method for this key, so it yields 60 unless other code writes
     * DEFAULT_POLLING_INTERVAL into the same file.
     */
    val defaultPollingInterval: Int
        get() = preferences.getInt(DEFAULT_POLLING_INTERVAL_KEY, DEFAULT_POLLING_INTERVAL)

    /**
     * This is also read-only here, with a fallback of 60.
     */
    val alarmPollingInterval: Int
        get() = preferences.getInt(ALARM_POLLING_INTERVAL_KEY, ALARM_DEFAULT_POLLING_INTERVAL)
    companion object {

        private const val DEBUG_MENU_SETTINGS_NAME = "debug_menu_settings"

        private const val ACCURACY_FILTER_ENABLED_KEY = "ACCURACY_FILTER_ENABLED"
        private const val DISTANCE_FILTER_ENABLED_KEY = "DISTANCE_FILTER_ENABLED"

        private const val DEFAULT_POLLING_INTERVAL_KEY = "DEFAULT_POLLING_INTERVAL"
        private const val DEFAULT_POLLING_INTERVAL = 60
        private const val ALARM_POLLING_INTERVAL_KEY = "ALARM_POLLING_INTERVAL"
        private const val ALARM_DEFAULT_POLLING_INTERVAL = 60

        private const val VEHICLE_POLLING_INTERVAL_KEY = "VEHICLE_POLLING_INTERVAL"
        private const val VEHICLE_DEFAULT_POLLING_INTERVAL = 10
        private const val BICYCLE_POLLING_INTERVAL_KEY = "BICYCLE_POLLING_INTERVAL"
        private const val BICYCLE_DEFAULT_POLLING_INTERVAL = 10
        private const val FOOT_POLLING_INTERVAL_KEY = "FOOT_POLLING_INTERVAL"
        private const val FOOT_DEFAULT_POLLING_INTERVAL = 30
        private const val STILL_POLLING_INTERVAL_KEY = "STILL_POLLING_INTERVAL"
        private const val STILL_DEFAULT_POLLING_INTERVAL = 30 * 60
        private const val WALKING_POLLING_INTERVAL_KEY = "WALKING_POLLING_INTERVAL"
        private const val WALKING_DEFAULT_POLLING_INTERVAL = 30
        private const val RUNNING_POLLING_INTERVAL_KEY = "RUNNING_POLLING_INTERVAL"
        private const val RUNNING_DEFAULT_POLLING_INTERVAL = 15

        private const val MIN_UPDATE_DISTANCE_METERS_KEY = "MIN_UPDATE_DISTANCE_METERS"
        private const val MIN_UPDATE_DISTANCE_METERS = 20

        private const val PRIORITY_LOCATION_REQUEST_KEY = "PRIORITY_LOCATION_REQUEST"
        private const val PRIORITY_LOCATION_REQUEST = 102

        private const val LOCATION_ACCURACY_METERS_KEY = "LOCATION_ACCURACY_METERS"
        private const val LOCATION_ACCURACY_METERS = 80

        // Holds the single lazily created instance for the whole process.
        private var instance: DebugPreferenceManager? = null

        // @Synchronized makes the null check and the creation one atomic step, so two threads
        // cannot each build an instance. Only the first caller's context is used; later context
        // arguments are ignored.
        @Synchronized
        fun getInstance(context: Context): DebugPreferenceManager {
            if (instance == null) {
                instance = DebugPreferenceManager(context)
            }

            // The value is non-null here because it was assigned above while the same lock was
            // held.
            return instance!!
        }
    }
}
