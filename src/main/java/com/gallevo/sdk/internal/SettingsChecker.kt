/*
 * Runs a background check of device settings that affect drive detection, collects errors and
 * warnings, and reports them when they differ from what was last stored.
 * maybeExecuteCompleteSettingsCheck decides whether to launch a SettingsCheckTask on the
 * TaskScheduler. The task's accept gathers errors through getSettingErrors, drops ignored Google
 * Play codes, and gathers warnings through getSettingWarnings. It passes both to
 * maybeSendSettingsBroadcast before any application callback, and that method compares them
 * against GallevoSharedPreferences, dispatches a state change and stores the new lists. State
 * across calls is the current task, the broadcastSent flag cleared by resetBroadcastFlag, and
 * lastCheckTime, which lives in the companion object and so is shared by all instances.
 */
package com.gallevo.sdk.internal

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.core.content.PermissionChecker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.gallevo.sdk.GooglePlayConnectionError
import com.gallevo.sdk.GooglePlaySettingsError
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.GallevoIssueType
import com.gallevo.sdk.GallevoResolvableError
import com.gallevo.sdk.GallevoSettingError
import com.gallevo.sdk.GallevoSettingWarning
import com.gallevo.sdk.GallevoSettings
import com.gallevo.sdk.GallevoSettingsCallback
import com.gallevo.sdk.database.GallevoSharedPreferences
import kotlinx.coroutines.Job
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * With a null scheduler no check is ever started, because maybeExecuteCompleteSettingsCheck
 * returns at once.
 */
class SettingsChecker(private val database: GallevoSharedPreferences,
                      private val scheduler: TaskScheduler?) {
    /**
     * The most recently launched check. It is kept after completion so that the next call can see
     * whether it finished and whether it carried a callback.
     */
    private var checkTask: SettingsCheckTask? = null
    /**
     * Set once the partial-trip broadcast in maybeSendSettingsBroadcast has been sent. This stops
     * that broadcast from repeating on unchanged settings until resetBroadcastFlag clears it.
     */
    private var broadcastSent = false

    /**
     * Play services connection results with these codes are dropped from the reported errors in
     * SettingsCheckTask.accept.
     */
    private val ignoredConnectionErrors = listOf(
            ConnectionResult.CANCELED,
            ConnectionResult.INTERRUPTED,
            ConnectionResult.TIMEOUT,
            ConnectionResult.DEVELOPER_ERROR,
            ConnectionResult.INTERNAL_ERROR)

    // location settings status codes that are not reported as errors
    private val ignoredPlayErrors = listOf(8, 16, 14, 10, 17, 15, 13)

    /**
     * Cancels the job of the current task, if it has one, and forgets the task, so the next
     * maybeExecuteCompleteSettingsCheck call always starts a new check.
     */
    fun cancelCheck() {
        checkTask?.cancelJob()
        checkTask = null
    }

    /**
     * Re-arms the partial-trip broadcast, so that the next unchanged check in AUTO_OFF mode can
     * send it again.
     */
    fun resetBroadcastFlag() {
        broadcastSent = false
    }

    fun maybeExecuteCompleteSettingsCheck(context: Context, callback: GallevoSettingsCallback?) {
        if (scheduler == null) {
            return
        }
        val currentTask = checkTask
        // Because && binds tighter than ||, a new check starts in three cases: there is no task;
        // the last task completed and either a callback is given or more than 60 seconds have
        // passed since lastCheckTime; or the existing task has no callback and this call brings
        // one. For example, a completed check 30 seconds ago with a null callback starts nothing,
        // while the same call at 61 seconds does. A callback passed while a task that already has
        // a callback is still running is never invoked.
        if (currentTask == null
                || currentTask.isJobCompleted &&
                (callback != null || Clock.currentTimeMillis() - lastCheckTime > 60000)
                || currentTask.callback == null && callback != null) {
            GallevoLogger.debugTagged(TAG, "maybeExecuteCompleteSettingsCheck", "creating a completeSettingsCheckTask")
            checkTask = SettingsCheckTask(context, callback)
            scheduler.launch(checkTask!!)
            // Stored in the companion object, so the 60-second window covers checks started by any
            // SettingsChecker instance.
            lastCheckTime = Clock.currentTimeMillis()
        }
    }

    /**
     * A single settings check. Its callback is null for periodic checks and set when the
     * application requested the result.
     */
    private inner class SettingsCheckTask internal constructor(
            internal val context: Context, internal val callback: GallevoSettingsCallback?) :
            Callback<Job> {
        internal var job: Job? = null

        /**
         * Stores the job first, so that isJobCompleted and cancelJob work. The broadcast decision
         * and the callback both receive the filtered errors, not the raw ones.
         */
        override fun accept(job: Job) {
            this.job = job
            //get all the settings errors
            val errors = getSettingErrors(context)
            // Each Play services settings error or connection error is kept only if its code is
            // not in the matching ignore list; other error types are always kept.
            val filteredErrors = ArrayList<GallevoSettingError>(errors.size);
            for (settingError in errors) {
                when (settingError.type){
                    GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR -> {
                        // The cast depends on the type field agreeing with the object's class for
                        // GOOGLE_PLAY_SETTINGS_ERROR; the same holds for the connection error
                        // below.
                        val error = settingError as GooglePlaySettingsError
                        if (!ignoredPlayErrors.contains(
                                        error.googlePlaySettingsResult.status.statusCode)) {
                            filteredErrors.add(settingError)
                        }
                    }
                    GallevoIssueType.GOOGLE_PLAY_CONNECTION_ERROR -> {
                        val error = settingError as GooglePlayConnectionError
                        val errorCode = error.connectionResult.errorCode
                        if (!ignoredConnectionErrors.contains(errorCode)) {
                            filteredErrors.add(settingError)
                        }
                    }
                    else -> filteredErrors.add(settingError)
                }
            }

            //get all the settings warnings
            val warnings = getSettingWarnings(context)

            //compile a list of the settings errors and warnings obtained
            val settings = GallevoSettings(filteredErrors, warnings)

            // Runs before the callback, so the stored lists and any state broadcast are already
            // updated when the application receives the settings.
            maybeSendSettingsBroadcast(context, settings)

            //only print fetched settings if application callback is involved
            if (callback != null) {
                GallevoLogger.debugTagged(TAG + "\$SettingsCheckRunnable", "run",
                        "Gallevo settings fetched by application.")
                SettingsLogger.logSettings(settings)
                // Invoked on whatever thread the scheduler runs accept on.
                callback.onComplete(settings)
            }
        }

        /**
         * False until accept has stored a job, so a launched task that has not started yet counts
         * as running.
         */
        val isJobCompleted: Boolean
            get() = job != null && job!!.isCompleted

        fun cancelJob() {
            job?.cancel()
        }
    }

    /**
     * Compares the new lists with the stored ones as sets. The method broadcasts and stores when
     * they differ, and otherwise may send a one-time partial-trip broadcast.
     */
    private fun maybeSendSettingsBroadcast(context: Context, newSettings: GallevoSettings) {
        val oldErrors = database.getSettingsErrors()
        val oldWarnings = database.getSettingsWarnings()
        // Two lists count as changed only if at least one is non-empty and each does not contain
        // every element of the other, using equals. For example, stored [A, B] and new [B, A] are
        // unchanged, as are [A] and [A, A], while [A] and [A, C] are changed.
        var errorChanged = !(newSettings.errors.isEmpty() && oldErrors.isEmpty()) && (
                !newSettings.errors.containsAll(oldErrors) || !oldErrors.containsAll(newSettings.errors))

        val warningChanged = !(newSettings.warnings.isEmpty() && oldWarnings.isEmpty()) && (
                !newSettings.warnings.containsAll(oldWarnings) || !oldWarnings.containsAll(newSettings.warnings))

        // Analytics are collected only when errors change, but the state change is dispatched and
        // both lists are written whenever either list changed.
        if (errorChanged || warningChanged) {
            //new settings issues are found
            if (errorChanged) {
                //Send analytics only if there is a change in error settings
                AnalyticsSender.collectSdkHealthData(context, TriggerType.PermissionUpdate)
            }
            GallevoLogger.debugTagged(TAG, "maybeSendSettingsBroadcast", "sending settings broadcast.")
            SettingsLogger.logSettings(newSettings)
            SdkDispatcher.dispatchStateChange(context, newSettings.errors.isNotEmpty(),
                    newSettings.warnings.isNotEmpty())
            // Stored only on change, so the next comparison is against the last reported settings,
            // not the last checked ones.
            database.setSettingsErrors(newSettings.errors)
            database.setSettingsWarnings(newSettings.warnings)
        } else if (!broadcastSent) {
            // Reached only when nothing changed and the partial-trip broadcast has not been sent
            // since the last resetBroadcastFlag.
            if (database.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_OFF) {
                //apply special logic for specific issuetype when drive detection mode is auto_off.
                for (issue in newSettings.errors) {
                    // Compares by enum name. The loop does not stop after a match, so each
                    // matching error dispatches once in the same pass.
                    if (issue.type.name ==
                            GallevoIssueType.LOCATION_UNAVAILABLE_WHILE_DRIVE_RESUME.name) {
                        //send updated state broadcast for the partial trip.
                        GallevoLogger.debugTagged(TAG, "maybeSendSettingsBroadcast",
                                "sending settings broadcast for partial trip")
                        // Set before dispatching, so later checks with the same unchanged settings
                        // skip this branch.
                        broadcastSent = true
                        SdkDispatcher.dispatchStateChange(context, newSettings.errors.isNotEmpty(),
                                newSettings.warnings.isNotEmpty())
                        AnalyticsSender.collectSdkHealthData(context, TriggerType.PermissionUpdate)
                    }
                }
            }
        }
    }

    /**
     * Builds the error list by running every check in turn. Several checks call into Play services
     * or read system settings, and the Play services settings check can block for up to about 10
     * seconds, so this must run off the main thread.
     */
    private fun getSettingErrors(context: Context): List<GallevoSettingError> {
        val settingErrors = ArrayList<GallevoSettingError>()

        //check for power save mode on and location power save on.
        if (PowerStateUtil.isPowerSaveEnabled(context) &&
                PowerStateUtil.isLocationPowerSaveOn(context)) {
            // Reported as an error only when location power saving is also on. Power saving
            // without it becomes a warning in getSettingWarnings instead.
            val issue = GallevoSettingError(GallevoIssueType.POWER_SAVER_MODE_ENABLED)
            settingErrors.add(issue)
        }

        if (PowerStateUtil.isBackgroundRestricted(context)) {
            settingErrors.add(
                GallevoSettingError(GallevoIssueType.BACKGROUND_RESTRICTION_ENABLED)
            )
        }

        // The result is compared with PermissionChecker constants, so an app-op denial is told
        // apart from a plain permission denial.
        val fineLocationResult = PermissionUtil.checkPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
        // A PERMISSION_DENIED_APP_OP result from checkPermission is handled apart from a plain denial. It is reported
        // only while a partial trip exists, and then as LOCATION_UNAVAILABLE_WHILE_DRIVE_RESUME
        // rather than a permission error.
        if (fineLocationResult == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            // Without a partial trip, an app-op denial adds no error at all.
            if (database.isPartialTripExists()) {
                settingErrors.add(GallevoSettingError(
                        GallevoIssueType.LOCATION_UNAVAILABLE_WHILE_DRIVE_RESUME))
            }
        } else if (!AndroidApiHelper.hasDetectionPermissions(context)) {
            // Coarse access without fine access is reported as a precise location denial.
            if (AndroidApiHelper.isApi31OrLater &&
                AndroidApiHelper.hasPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) &&
                !AndroidApiHelper.hasPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                settingErrors.add(
                    GallevoSettingError(GallevoIssueType.PRECISE_LOCATION_DENIED)
                )
            } else {
                // Below API 31, and whenever fine access is also granted, any missing detection
                // permission is reported with this single type.
                settingErrors.add(
                    GallevoSettingError(GallevoIssueType.LOCATION_PERMISSION_DENIED)
                )
            }
        }

        //check for the battery optimization setting only for samsung
        if (DeviceManufacturerUtil.isSamsung &&
                PowerStateUtil.isBatteryOptimized(context)) {
            // This check applies only on Samsung devices.
            settingErrors.add(
                    GallevoSettingError(GallevoIssueType.BATTERY_OPTIMIZATION_ENABLED)
            )
        }

        //check for one plus deep optimization
        if (DeviceManufacturerUtil.isOnePlus
                && !AndroidApiHelper.isApi29OrLater
                && isDeepOptimizationEnabledForOnePlus(context)) {
            // The error is reported only if the settings screen that toggles the option resolves
            // on this device; otherwise it is only logged.
            val gallevoSettingError = createResolvableError(GallevoIssueType.ONE_PLUS_DEEP_OPTIMIZATION, context)
            if (gallevoSettingError != null) {
                settingErrors.add(gallevoSettingError)
            } else {
                GallevoLogger.debugTagged(TAG, "getSettingErrors",
                        "OnePlus Deep Optimization is enabled but couldn't fetch " +
                                "navigable activity")
            }
        }

        //Checking for Activity Recognition permission if drive detection mode is auto_on.
        if (database.getDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON
                && SdkConfigUtil.containsSource(database.getSdkConfig(), DetectionSetting.Default)
                && !AndroidApiHelper.hasActivityRecognitionPermission(context)) {
            // This permission is required only in AUTO_ON mode, and only when the SDK config lists
            // the Default detection source.
            settingErrors.add(GallevoSettingError(
                    GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED))
        }

        // With airplane mode on, the Play services check is skipped, so at most one of these two
        // issue kinds is reported.
        if (AirplaneModeUtil.isAirplaneModeEnabled(context)) {
            settingErrors.add(GallevoSettingError(GallevoIssueType.AIRPLANE_MODE_ENABLED))
        } else if (MobileServicesUtil.areMobileServicesAvailable(context)
            && (AndroidApiHelper.isApi28OrLater
                    || !AirplaneModeUtil.isAirplaneModeSupported(context))) {
            // Check the high accuracy location settings through Google Play services.
            val fingerPrintTask =
                    createFingerPrintSettingsError(context)
            // A null result means the high-accuracy location settings are satisfied.
            if (fingerPrintTask != null) {
                settingErrors.add(fingerPrintTask)
            }
        }

        // The overlay check runs only while a phone tap event is pending under the current SDK
        // config.
        if (PhoneScreenTapDetector.hasPendingPhoneTapEvent(context, database.getSdkConfig())) {
            if (isPermissionInManifest(context,
                            Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // OVERLAY_PERMISSION_DENIED is added only when the manifest declares
                // SYSTEM_ALERT_WINDOW and the tap detector reports that it is unsupported on the
                // device.
                if (!PhoneScreenTapDetector.isSupportedOnDevice(context)) {
                    settingErrors.add(
                            GallevoSettingError(GallevoIssueType.OVERLAY_PERMISSION_DENIED))
                }
            } else {
                GallevoLogger.debugTagged(TAG, "getSettingErrors",
                        "No overlay permission in the manifest but PhoneTap enabled in config.")
            }
        }
        return settingErrors
    }

    /**
     * Builds the warnings list; each rule adds at most one warning of its type.
     */
    private fun getSettingWarnings(context: Context): List<GallevoSettingWarning> {
        val settingWarnings = ArrayList<GallevoSettingWarning>()

        //check for power save mode on and location power save on.
        if (PowerStateUtil.isPowerSaveEnabled(context) &&
                !PowerStateUtil.isLocationPowerSaveOn(context)) {
            // This is the counterpart of the power saver error: power saving on with location
            // power saving off.
            val issue = GallevoSettingWarning(GallevoIssueType.POWER_SAVER_MODE_ENABLED)
            settingWarnings.add(issue)
        }

        // This local value shadows the constructor's database for the vehicle check below; the
        // Bluetooth-disabled check reads the field through this.database.
        val database = GallevoSharedPreferences.getInstance(context)

        //Checks for BT permissions, if BLE is available on phome
        if (BleUtil.hasBluetoothLe(context) &&
                (!AndroidApiHelper.isActivityAccessAllowed(context) ||
                        !AndroidApiHelper.isBackgroundAccessAllowed(context))) {
            // Added when the device has Bluetooth LE and either activity access or background
            // access is missing.
            settingWarnings.add(GallevoSettingWarning(GallevoIssueType.BLE_PERMISSION_DENIED))
        }


        // Added when vehicles are registered but background access is missing.
        if (!database.getVehicleInfoList().isEmpty()
                && !AndroidApiHelper.isBackgroundAccessAllowed(context)) {

            // Checks for BT permissions. We treat this setting as a warning.
            settingWarnings.add(GallevoSettingWarning(GallevoIssueType.BLUETOOTH_PERMISSION_DENIED))
        }

        //Checks for bluetooth permissions or bluetooth vehicle ids, and BT adapter status disabled
        if ((AndroidApiHelper.isBackgroundAccessAllowed(context) &&
                        !this.database.getVehicleInfoList().isEmpty()) ||
                (AndroidApiHelper.isActivityAccessAllowed(context) &&
                        AndroidApiHelper.isBackgroundAccessAllowed(context) && BleUtil.hasBluetoothLe(context))) {
            // A null adapter means the device has no Bluetooth, so no warning is added.
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled) {
                settingWarnings.add(GallevoSettingWarning(GallevoIssueType.BLUETOOTH_DISABLED))
            }
        }

        //Check that location is set to high accuracy on older Android versions
        if (!AndroidApiHelper.isApi28OrLater) {
            try {
                // Read only below API 28, where the location mode setting is still used.
                val mLocationMode = Settings.Secure.getInt(
                        context.contentResolver, Settings.Secure.LOCATION_MODE)
                // Only the sensors-only and battery-saving modes fall strictly between off and
                // high accuracy; location turned off gives no warning here.
                if (mLocationMode > Settings.Secure.LOCATION_MODE_OFF &&
                        mLocationMode < Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    settingWarnings.add(GallevoSettingWarning(
                            GallevoIssueType.LOCATION_MODE_HIGH_ACCURACY_DENIED))
                }
            } catch (e: Settings.SettingNotFoundException) {
                // Setting not found
            }

        }

        return settingWarnings
    }

    companion object {

        private val TAG = "GallevoSettingsManager"

        /**
         * Epoch milliseconds of the last launched check, taken from Clock and initially 0. Because
         * it starts at 0, the first completed check is already outside the 60-second window.
         */
        private var lastCheckTime: Long = 0

        private fun isDeepOptimizationEnabledForOnePlus(context: Context): Boolean {
            if (!DeviceManufacturerUtil.isOnePlus) {
                return false
            }
            return try {
                val policy = Settings.System.getString(context.contentResolver, "doze_mode_policy")
                // Only the exact string "1" counts as enabled; a missing value, any other string
                // or any exception gives false.
                policy != null && policy == "1"
            } catch (e: Exception) {
                GallevoLogger.debugWithException("PowerManagementUtil", "isDeepOptimizationEnabledForOnePlus", e,
                        "Error in fetching Deep Optimization system string: %s", "doze_mode_policy")
                false
            }
        }

        /**
         * Scans the permissions the app's own manifest requests. A null array or a package that
         * cannot be found returns false.
         */
        private fun isPermissionInManifest(context: Context, permission: String): Boolean {
            try {
                val requestedPermissions = context.packageManager
                        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                        .requestedPermissions
                if (requestedPermissions != null) {
                    for (requested in requestedPermissions) {
                        if (permission == requested) {
                            return true
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                GallevoLogger.debugTagged("AndroidApiHelper", "isPermissionInManifest",
                        "Could not find package: %s", context.packageName)
            }
            return false
        }

        /**
         * Connects a GoogleApiClient for up to 5 seconds and asks whether a high-accuracy location
         * request is satisfied. It returns null when it is, a GooglePlaySettingsError when it is
         * not, and a GooglePlayConnectionError when the connection fails.
         */
        private fun createFingerPrintSettingsError(context: Context): GallevoSettingError? {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // the exception is created but not thrown
                IllegalStateException(
                        "GooglePlayApiHelper#checkIsHighAccuracyLocationEnabledSync called on main " +
                                "thread")
            }

            val googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .build()
            // blockingConnect must not run on the main thread. It returns a failed result on
            // timeout rather than throwing.
            val connectionResult = googleApiClient.blockingConnect(5, TimeUnit.SECONDS)

            if (!connectionResult.isSuccess || !googleApiClient.isConnected) {
                GallevoLogger.debugTagged("GooglePlayApiHelper",
                        "checkIsHighAccuracyLocationEnabledSync",
                        GooglePlayApiHelper::class.java.toString() + ":Play services connection failed " +
                                "- " + connectionResult.errorCode)
                googleApiClient.disconnect()
                // The client is disconnected before returning. The resulting connection error may
                // still be dropped by ignoredConnectionErrors in accept.
                return GooglePlayConnectionError(connectionResult)
            }

            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))

            // The settings query waits up to another 5 seconds, so this call can block for about
            // 10 seconds in total. The client is disconnected once the result is read.
            val locationSettingsResult = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build())
                    .await(5, TimeUnit.SECONDS)
            val locationSettingsStatus = locationSettingsResult.status
            // Disconnects only after the status has been read from the result.
            googleApiClient.disconnect()

            return if (locationSettingsStatus.isSuccess) {
                null
            } else {
                GooglePlaySettingsError(locationSettingsResult)
            }
        }

        /**
         * Returns null for every type except ONE_PLUS_DEEP_OPTIMIZATION, and for that type when no
         * activity resolves the settings intent.
         */
        private fun createResolvableError(
            type: GallevoIssueType,
            context: Context
        ) : GallevoResolvableError? {
            // The intent names an explicit settings component and action and is checked with
            // resolveActivity, so only an intent that can be started is attached.
            val action: Intent? = when (type) {
                GallevoIssueType.ONE_PLUS_DEEP_OPTIMIZATION -> {
                    // Action intent that navigates the user to the Deep Optimization toggle
                    // on OnePlus phones.
                    Intent().apply {
                        component = ComponentName("com.android.settings",
                                "com.android.settings.Settings\$BgOptimizeSwitchActivity")
                        action = "com.android.settings.action.BACKGROUND_OPTIMIZE_SWITCH"
                    }.run {
                        // checking if the intent is resolvable
                        if (context.packageManager.resolveActivity(this, 0) == null) null
                        else this
                    }
                }
                else -> null
            }
            // The resolved intent is attached so that the application can send the user to fix the
            // setting.
            return if (action != null)
                GallevoResolvableError(type, action)
            else null
        }
    }

}
