package com.gallevo.sdk;

import android.content.Context;

import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.EventManager;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.ReportingMode;

import java.util.Map;

/**
 * Interface used from your application to interact with the Gallevo SDK.
 */
public abstract class Gallevo {
    /**
     * The private constructor means no subclass can be created outside this class, so the abstract
     * class serves only as a holder for static entry points.
     */
    private Gallevo() {}

    /**
     * Returns info about the current active drive, if any.
     *
     * @param context {@link Context}
     * @return {@link ActiveDriveInfo}
     */
    public static synchronized ActiveDriveInfo getActiveDriveInfo(Context context) {
        // Every public entry point except setup, teardown, wipeOut and the two static helpers
        // calls restoreTracking first, so that state held by GallevoImpl2 is brought back before
        // it is queried or changed. New entry points should keep this first step.
        GallevoImpl2.restoreTracking(context);
        return GallevoImpl2.getActiveDriveInfo(context);
    }

    /**
     * Returns the reason for which Gallevo's automatic trip detection is paused.
     * Returns {@code null} if the SDK is not set up.
     *
     * @param context {@link Context}
     * @return {@link GallevoPauseAutoTrackingReason}
     */
    public static synchronized GallevoPauseAutoTrackingReason getAutoTrackingPauseReason(Context context) {
        GallevoImpl2.restoreTracking(context);
        if (!GallevoImpl2.isSdkSetup(context)) {
            return null;
        }
        // This is read only once the SDK is known to be set up. Before setup the method returns
        // null rather than SDK_NOT_PAUSED, which lets callers tell "not set up" apart from "not
        // paused".
        ReportingMode pauseReason = GallevoSharedPreferences.getInstance(context).getPauseReason();

        // A missing stored reason counts as not paused.
        if (pauseReason == null) return GallevoPauseAutoTrackingReason.SDK_NOT_PAUSED;

        switch (pauseReason) {
            case User:
                return GallevoPauseAutoTrackingReason.USER;
            case BusinessHours:
                return GallevoPauseAutoTrackingReason.BUSINESS_HOURS;
            // Any pause reason other than User or BusinessHours is reported as SDK_NOT_PAUSED, so
            // a new pause reason added to the enum also needs a case here or it will show as not
            // paused.
            default:
                return GallevoPauseAutoTrackingReason.SDK_NOT_PAUSED;
        }
    }

    /**
     * Returns the version of the Gallevo SDK that's being used.
     *
     * @return the version of this package
     */
    public static String getBuildVersion() {
        return SdkUtils.getSdkVersion();
    }

    /**
     * Returns a {@link Map} of {@link GallevoEventType} to a boolean value denoting if the event
     * type is available on the device.
     *
     * @param context {@link Context}
     * @return {@link Map} of {@link GallevoEventType} to a boolean
     */
    public static Map<GallevoEventType, Boolean> getEventSupportForDevice(Context context) {
        GallevoImpl2.restoreTracking(context);
        // The availability lookup always receives the application context, never the caller's
        // context.
        return EventManager.getEventAvailability(context.getApplicationContext());
    }

    /**
     * Provides an internal drive type prediction for a timestamp. The callback receives
     * {@code null} if the SDK is not set up.
     *
     * @param context   {@link Context}
     * @param timestamp Timestamp at which to get drive type
     * @param callback  {@link GallevoInternalDriveTypePreviewCallback} to receive result
     */
    public static synchronized void getInternalDriveType(
            Context context,
            long timestamp,
            GallevoInternalDriveTypePreviewCallback callback) {
        GallevoImpl2.restoreTracking(context);

        // The set-up check and the fetch both use the application context.
        Context appContext = context.getApplicationContext();
        if (!GallevoImpl2.isSdkSetup(appContext)) {
            // When the SDK is not set up, the callback runs synchronously on the caller's thread
            // with null before the method returns. Otherwise its timing depends on
            // fetchInternalDriveType.
            callback.onCompletion(null);
            return;
        }
        GallevoImpl2.getInternalDriveTypePreview(appContext, timestamp, callback);
    }

    /**
     * Returns the Gallevo settings on the current device through the
     * {@link GallevoSettingsCallback}. The result is {@code null} if the SDK is not set up.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoSettingsCallback} to receive the result
     */
    public static synchronized void getGallevoSettings(
            Context context,
            GallevoSettingsCallback callback) {
        GallevoImpl2.restoreTracking(context);

        Context appContext = context.getApplicationContext();
        if (!GallevoImpl2.isSdkSetup(appContext)) {
            // When the SDK is not set up, the callback runs synchronously with null while the
            // class lock is still held.
            callback.onComplete(null);
            return;
        }
        GallevoImpl2.getGallevoSettingsAsync(appContext, callback);
    }

    /**
     * Returns the state of the Gallevo SDK through the {@link GallevoStateCallback}. The result
     * is {@code null} if the SDK is not set up.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoStateCallback} to receive the result
     */
    public static synchronized void getGallevoState(
            Context context,
            GallevoStateCallback callback) {
        GallevoImpl2.restoreTracking(context);

        Context appContext = context.getApplicationContext();
        if (!GallevoImpl2.isSdkSetup(appContext)) {
            // When the SDK is not set up, the callback runs synchronously with null while the
            // class lock is still held.
            callback.onComplete(null);
            return;
        }
        GallevoImpl2.getGallevoStateAsync(appContext, callback);
    }

    /**
     * Checks if collision detection is supported on the device.
     *
     * @param context {@link Context}
     * @return true if {@link GallevoEventType#COLLISION} is supported on the device.
     */
    public static boolean isAccidentDetectionSupported(Context context) {
        GallevoImpl2.restoreTracking(context);
        // The map value is a Boolean that gets unboxed into the primitive return. If the map has
        // no COLLISION entry, get returns null and this line throws NullPointerException. This
        // method is not synchronized, so it does not wait on the class lock that the other calls
        // hold.
        return getEventSupportForDevice(context.getApplicationContext())
                .get(GallevoEventType.COLLISION);
    }

    /**
     * Checks if automatic trip tracking is paused.
     *
     * @param context {@link Context}
     * @return true if automatic trip tracking is paused.
     */
    public static synchronized boolean isAutoTripTrackingPaused(Context context) {
        GallevoImpl2.restoreTracking(context);
        return GallevoImpl2.isAutoTrackingPaused(context);
    }

    /**
     * Check if the SDK has been setup.
     *
     * @param context {@link Context}
     * @return boolean indicating if the Gallevo SDK was properly set up
     */
    public static boolean isSDKSetup(Context context) {
        GallevoImpl2.restoreTracking(context);
        // Not synchronized, so it can run at the same time as a synchronized setup or teardown
        // call.
        return GallevoImpl2.isSdkSetup(context.getApplicationContext());
    }

    /**
     * Checks if a parameter provided for setting up the Gallevo SDK is valid.
     *
     * @param parameter the parameter to check
     * @return true if the provided parameter is as expected by the SDK.
     */
    public static boolean isValidInputParameter(String parameter) {
        // A pure check with no Context, so it neither restores tracking nor needs the SDK to be
        // set up.
        return SdkUtils.isValidKey(parameter);
    }

    /**
     * Pause automatic trip tracking until {@link #resumeAutoTracking(Context)} is called.
     *
     * @param context                    {@link Context}
     * @param nextBusinessHoursFetchTime time at which business hours must be fetched, or null
     * @return {@link GallevoPauseAutoTrackingResult}
     */
    public static synchronized GallevoPauseAutoTrackingResult pauseAutoTracking(
            Context context,
            Long nextBusinessHoursFetchTime) {
        GallevoImpl2.restoreTracking(context);
        // A null nextBusinessHoursFetchTime is passed through unchanged.
        return GallevoImpl2.pauseAutoTracking(context, nextBusinessHoursFetchTime);
    }

    /**
     * Refresh business hours. The callback receives
     * {@link GallevoBusinessHoursOperationResult#SDK_NOT_SETUP} if the SDK is not set up.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoRefreshBusinessHoursCallback} to receive the result
     */
    public static synchronized void refreshBusinessHours(
            Context context,
            GallevoRefreshBusinessHoursCallback callback) {
        GallevoImpl2.restoreTracking(context);

        // Unlike most methods here, the set-up check and the refresh receive the caller's context
        // rather than the application context.
        if (!GallevoImpl2.isSdkSetup(context)) {
            // When not set up, the callback gets a null first argument together with
            // SDK_NOT_SETUP, and it runs synchronously.
            callback.onCompletion(null, GallevoBusinessHoursOperationResult.SDK_NOT_SETUP);
            return;
        }

        GallevoImpl2.refreshBusinessHours(context, callback);
    }

    /**
     * Resume automatic trip tracking. See {@link #pauseAutoTracking(Context, Long)}.
     *
     * @param context {@link Context}
     * @return {@link GallevoResumeAutoTrackingResult}
     */
    public static synchronized GallevoResumeAutoTrackingResult resumeAutoTracking(Context context) {
        GallevoImpl2.restoreTracking(context);
        return GallevoImpl2.resumeAutoTracking(context);
    }

    /**
     * Set Gallevo drive detection mode.
     *
     * @param context  {@link Context}
     * @param mode     Drive detection mode
     * @param callback {@link GallevoOperationCallback} which will be called with {@link GallevoOperationResult}
     */
    public static synchronized void setGallevoDriveDetectionMode(
            Context context,
            GallevoDriveDetectionMode mode,
            GallevoOperationCallback callback) {
        GallevoImpl2.restoreTracking(context);
        GallevoImpl2.setGallevoDriveDetectionMode(context.getApplicationContext(), mode, callback);
    }

    /**
     * Initialize the Gallevo SDK.
     *
     * @param context                     {@link Context}
     * @param gallevoConfiguration       {@link GallevoConfiguration} used to initialize the SDK
     * @param gallevoBroadcastReceiver   {@link GallevoBroadcastReceiver}
     * @param gallevoNotificationProviderClass {@link GallevoNotificationProvider}
     * @param callback                    {@link GallevoOperationCallback} which will be called with {@link GallevoOperationResult}
     */
    public static synchronized void setup(
            Context context,
            GallevoConfiguration gallevoConfiguration,
            Class<? extends GallevoBroadcastReceiver> gallevoBroadcastReceiver,
            Class<? extends GallevoNotificationProvider> gallevoNotificationProviderClass,
            GallevoOperationCallback callback) {
        // setup does not call restoreTracking first. It goes straight to GallevoImpl2.setup with
        // the application context.
        GallevoImpl2.setup(context.getApplicationContext(), gallevoConfiguration, gallevoBroadcastReceiver, gallevoNotificationProviderClass, callback);
    }

    /**
     * Starts a manual drive with the given id.
     *
     * @param context  {@link Context}
     * @param driveId  String that can be used to distinguish drives from each other.
     * @param callback {@link GallevoOperationCallback} which will be called with the status of the
     *                 operation.
     */
    public static synchronized void startDrive(Context context, String driveId, GallevoOperationCallback callback) {
        GallevoImpl2.restoreTracking(context);
        GallevoImpl2.startDrive(context.getApplicationContext(), driveId, callback);
    }

    /**
     * Start a session with the given id.
     *
     * @param context  {@link Context}
     * @param driveId  identifier of the session
     * @return {@link GallevoOperationResult} - an error with
     * {@code GallevoErrorCode#SDK_NOT_SETUP} if the SDK is not set up.
     */
    public static synchronized GallevoOperationResult startSession(Context context, String driveId) {
        GallevoImpl2.restoreTracking(context);
        Context appContext = context.getApplicationContext();

        if (!GallevoImpl2.isSdkSetup(appContext)) {
            // The error is logged through logResultIfFailed and also returned, so callers receive
            // it without an exception being thrown.
            final GallevoOperationResult gallevoOperationResult =
                    GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startSession before setup.");
            SdkUtils.logResultIfFailed(gallevoOperationResult);
            return gallevoOperationResult;
        }
        return GallevoImpl2.startSession(appContext, driveId);
    }

    /**
     * Stops the manual drive in progress.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoOperationCallback} which will be called when this operation is
     *                 completed
     */
    public static synchronized void stopManualDrive(Context context, GallevoOperationCallback callback) {
        GallevoImpl2.restoreTracking(context);
        GallevoImpl2.stopDrive(context.getApplicationContext(), callback);
    }

    /**
     * Ends the current session.
     *
     * @param context {@link Context}
     * @return {@link GallevoOperationResult} - an error with
     * {@code GallevoErrorCode#SDK_NOT_SETUP} if the SDK is not set up.
     */
    public static synchronized GallevoOperationResult stopSession(Context context) {
        GallevoImpl2.restoreTracking(context);
        Context appContext = context.getApplicationContext();

        if (!GallevoImpl2.isSdkSetup(appContext)) {
            final GallevoOperationResult gallevoOperationResult =
                    GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopSession before setup.");
            SdkUtils.logResultIfFailed(gallevoOperationResult);
            return gallevoOperationResult;
        }
        return GallevoImpl2.stopSession(appContext);
    }

    /**
     * Tears down the Gallevo SDK.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoOperationCallback} which will be called with the status of the
     *                 operation.
     */
    public static synchronized void teardown(Context context, GallevoOperationCallback callback) {
        // teardown skips restoreTracking.
        GallevoImpl2.teardownAsync(context.getApplicationContext(), callback);
    }

    /**
     * Trigger a mock accident with the given final callback confidence.
     *
     * @param context  {@link Context}
     * @param confidence {@link GallevoAccidentConfidence} the confidence for a mock accident
     * @param callback {@link GallevoOperationCallback} which will be called with the status of the
     *                 operation.
     */
    public static synchronized void triggerMockAccident(
            Context context,
            GallevoAccidentConfidence confidence,
            GallevoOperationCallback callback) {
        GallevoImpl2.restoreTracking(context);
        final GallevoMockAccidentConfiguration mockAccidentConfiguration =
                new GallevoMockAccidentConfiguration();
        mockAccidentConfiguration.setFinalCallbackConfidence(confidence);
        // This forwards to the configuration overload, which calls restoreTracking again. The call
        // is safe to repeat here because both methods hold the same class lock, which is
        // reentrant.
        triggerMockAccident(context, mockAccidentConfiguration, callback);
    }

    /**
     * Sends a debug report with logs and data.
     *
     * @param context {@link Context}
     * @return {@link GallevoOperationResult} - an error with
     * {@code GallevoErrorCode#SDK_NOT_SETUP} if the SDK is not set up.
     */
    public static synchronized GallevoOperationResult uploadAllDebugDataAndLogs(Context context) {
        GallevoImpl2.restoreTracking(context);
        Context appContext = context.getApplicationContext();

        if (!GallevoImpl2.isSdkSetup(appContext)) {
            // Unlike startSession and stopSession, this not-set-up error is returned without being
            // logged.
            return GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call send debug report before setup.");
        }
        return GallevoImpl2.sendDebugReport(appContext);
    }

    /**
     * Removes all saved credentials and data.
     *
     * @param context  {@link Context}
     * @param callback {@link GallevoOperationCallback} which will be called with the status of the
     *                 operation.
     */
    public static synchronized void wipeOut(Context context, GallevoOperationCallback callback) {
        // wipeOut skips restoreTracking and does not check whether the SDK is set up first.
        GallevoImpl2.wipeOut(context.getApplicationContext(), callback);
    }

    /**
     * Trigger a mock accident.
     *
     * @param context  {@link Context}
     * @param gallevoMockAccidentConfiguration {@link GallevoMockAccidentConfiguration} used by
     *                                          Gallevo to simulate the accident
     * @param callback {@link GallevoOperationCallback} which will be called with the status of
     *                 the operation.
     */
    public static synchronized void triggerMockAccident(
            Context context,
            GallevoMockAccidentConfiguration gallevoMockAccidentConfiguration,
            GallevoOperationCallback callback) {
        GallevoImpl2.restoreTracking(context);
        // The caller's context is passed on as is, not converted to the application context.
        GallevoImpl2.triggerMockAccident(context, gallevoMockAccidentConfiguration, callback);
    }
}
