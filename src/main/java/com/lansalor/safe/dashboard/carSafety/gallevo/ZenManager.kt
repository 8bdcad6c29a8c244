/*
 * Wraps the Gallevo SDK for car safety. It builds a GallevoConfiguration from the saved API key
 * and the current user id, then sets the SDK up once for devices that support accident detection.
 * It also reads the SDK's current settings and passes them to ZenErrorAndWarningHandler, which
 * handles errors first and then warnings. The drive lifecycle callbacks only log. Callers are
 * expected to call getGallevoConfigurations first, because it returns null when there is no key or
 * user id. Only a non-null result can be passed to initializeGallevoSDK.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.app.NotificationManager
import android.content.Context

import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import com.gallevo.sdk.AnalyzedDriveInfo
import com.gallevo.sdk.DriveResumeInfo
import com.gallevo.sdk.EstimatedDriveInfo
import com.gallevo.sdk.Gallevo
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult
import com.gallevo.sdk.GallevoVehicleType

/**
 * getInstance uses these default arguments, while other code can construct a ZenManager with its
 * own reporter and onboarding helper.
 */
class ZenManager(private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter(),
                 private val zenOnBoardingUtil: ZenOnBoardingUtil = ZenOnBoardingUtil()) {

    companion object {
        const val gallevoKeyPrintLength = 6

        private val TAG = ZenManager::class.java.simpleName

        private var instance: ZenManager? = null
        /**
         * Builds the shared instance with default dependencies on the first call. Once instance is
         * set, later calls skip creation and return the stored object.
         */
        fun getInstance(): ZenManager {
            if (instance == null)
                synchronized(this) {
                    instance = ZenManager()
                }
            return instance!!
        }
    }

    /**
     * Setup gallevo and gallevo notifications
     */
    fun initializeGallevoSDK(configuration: GallevoConfiguration,
                              context: Context, setupCallback: GallevoOperationCallback) {

        // If Gallevo SDK is already setup, report success and return
        if (Gallevo.isSDKSetup(context.applicationContext)) {
            // Gallevo SDK is already setup.
            setupCallback.onCompletion(GallevoOperationResult.createSuccess())
            // The callback still gets a success result here, so callers handle "already set up"
            // the same way as a setup that has just finished.
            return
        }

        // Devices that cannot detect accidents fail with
        // ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_DEVICE and Gallevo.setup is never reached.
        if (!Gallevo.isAccidentDetectionSupported(context.applicationContext)) {
            // accidents detection is not available on this device.
            setupCallback.onCompletion(
                    GallevoOperationResult.createError(GallevoErrorCode.ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_DEVICE,
                    context.getString(R.string.zen_error_accident_not_supported)))
            ArloLog.d(TAG, "Accident detection not supported")
            // The same message goes to both the local log and the exception reporter, so the
            // unsupported-device case can also be seen in remote reports.
            exceptionReporter.logMessage("Accident detection not supported")
            return
        }

        // Setting up the Gallevo SDK.
        Gallevo.setup(context.applicationContext,
                configuration,
                ZenBroadcastReceiver::class.java,
                ZenNotificationProvider::class.java,
                setupCallback)
    }

    /**
     * Uses the same check as the first step of initializeGallevoSDK.
     */
    fun isSdkInitialized(context: Context) = Gallevo.isSDKSetup(context.applicationContext)

    /**
     * Returns null when either the saved key or AppArchitecture.userId is blank. Otherwise it
     * returns a configuration for that key and user, with the vehicle type set to CAR and
     * implementsMultipleAccidentCallbacks turned on.
     */
    fun getGallevoConfigurations(): GallevoConfiguration? {
        val gallevoKey = getSavedOrDefaultConfiguration().galleVoApiKey
        val driverAttributes = GallevoDriverAttributes()
        driverAttributes.vehicleType = GallevoVehicleType.CAR

        // Check if gallevo key or user id is blank.
        if (gallevoKey.isBlank() || AppArchitecture.userId.isBlank()) { ArloLog.d(TAG, "gallevoKey or userId is null"); return null }

        return GallevoConfiguration(gallevoKey, AppArchitecture.userId).also {
            it.driverAttributes = driverAttributes
            it.implementsMultipleAccidentCallbacks = true
            // Only the last gallevoKeyPrintLength (6) characters are printed, for example
            // "…abc123" from a longer key. A key shorter than 6 characters gives a negative start
            // index and substring throws.
            ArloLog.d(TAG, "Zen Drive setup with Key: ${gallevoKey.substring(gallevoKey.length - gallevoKeyPrintLength)}")
            // The exception reporter gets the same six-character suffix as the local log line, so
            // the full key is sent to neither.
            exceptionReporter.logMessage("Zen Drive setup with Key: ${gallevoKey.substring(gallevoKey.length - gallevoKeyPrintLength)}")
        }
    }

    fun onDriveStart() {
        ArloLog.d(TAG, "onDriveStart")
        exceptionReporter.logMessage("onDriveStart")
    }

    fun onDriveEnd(estimatedDriveInfo: EstimatedDriveInfo?) {
        // Unlike onDriveStart, this method and the drive callbacks below write only to the local
        // log and not to exceptionReporter.
        ArloLog.d(TAG, "onDriveEnd $estimatedDriveInfo")
    }

    @SuppressWarnings("WeakerAccess")
    fun onDriveAnalyzed(analyzedDriveInfo: AnalyzedDriveInfo?) {
        ArloLog.d(TAG, "onDriveAnalyzed $analyzedDriveInfo")
    }

    @SuppressWarnings("WeakerAccess")
    fun onDriveResume(resumeInfo: DriveResumeInfo?) {
        ArloLog.d(TAG, "onDriveResume $resumeInfo")
    }

    fun checkGallevoSettings(context: Context) {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The settings arrive through the callback, which uses the notificationManager captured
        // above. When the settings are null, neither errors nor warnings are handled.
        Gallevo.getGallevoSettings(context) { gallevoSettings ->
            if (gallevoSettings != null) {
                ZenErrorAndWarningHandler.handleGallevoErrors(gallevoSettings, notificationManager, context)
                ZenErrorAndWarningHandler.handleGallevoWarnings(gallevoSettings, notificationManager, context)
            }
        }
    }

    /**
     * Based on the current user status, Drive detection may or may not run.
     */
    fun onBoardIfNeeded(context: Context) = zenOnBoardingUtil.onboardIfNeeded(context)
}
